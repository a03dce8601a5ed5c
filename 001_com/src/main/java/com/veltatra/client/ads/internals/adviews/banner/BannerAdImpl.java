package com.veltatra.client.ads.internals.adviews.banner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.veltatra.client.ads.internals.AdConfig;
import com.veltatra.client.ads.internals.constants.Config;
import com.veltatra.client.ads.internals.entity.AdBeanNormal;
import com.veltatra.client.ads.internals.entity.AdInfo;
import com.veltatra.client.ads.internals.protocol.RequestBuilder;
import com.veltatra.client.ads.internals.protocol.ResponseParser;
import com.veltatra.client.ads.internals.sdkbridge.AdEventForwarder;
import com.veltatra.client.ads.internals.sdkbridge.BannerAd;
import com.veltatra.client.ads.internals.utils.LogUtils;
import com.veltatra.client.http.ErrorInfo;
import com.veltatra.client.http.HttpExecutor;
import com.veltatra.client.http.HttpRequest;
import com.veltatra.client.http.HttpResponse;

import java.util.Map;

/**
 * 图片 banner：从广告服务器取广告和图片，开始后每 pollIntervalMs 刷新一次
 */
public class BannerAdImpl implements BannerAd {
    private Activity activity;
    private String slotId;
    private AdEventForwarder listener;
    private ImageView bannerView;
    private AdBeanNormal adBean;
    private boolean started = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refreshTask = this::refresh;

    public BannerAdImpl() {
    }

    @Override
    public void load(Activity activity, Map params) {
        this.activity = activity;
        this.slotId = (String) params.get("adSlotId");
        this.listener = new AdEventForwarder((Map) params.get("sdkListener"));
        if (bannerView == null) {
            bannerView = new ImageView(activity);
            bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
            bannerView.setOnClickListener(this::onAdClick);
        }
        requestAd();
    }

    private void requestAd() {
        listener.onPrepare();
        HttpRequest request = new HttpRequest(AdConfig.getInstance().adServerUrl, 1);
        request.setContentType("application/json");
        request.setBody(RequestBuilder.getInstance().build(activity, slotId, 1));
        HttpExecutor.submitRequestWithHandler(request, this::onAdResponse, this::onRequestError,
                new Handler(Looper.getMainLooper()));
    }

    final void onAdResponse(HttpResponse response) {
        AdInfo info = new AdInfo();
        ResponseParser.getInstance().parse(info, response.getBody(), slotId);
        if (info.getErrorCode() != 0) {
            LogUtils.info("slotId " + slotId + " banner ad error code " + info.getErrorCode());
            listener.onError(String.valueOf(info.getErrorCode()));
            return;
        }
        final AdBeanNormal bean = new AdBeanNormal(info);
        HttpExecutor.submitRequestWithHandler(new HttpRequest(info.getImageUrl()),
                imageResponse -> onImageResponse(bean, imageResponse), this::onRequestError,
                new Handler(Looper.getMainLooper()));
    }

    final void onImageResponse(AdBeanNormal bean, HttpResponse response) {
        byte[] body = response.getBody();
        Bitmap bitmap = body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
        if (bitmap == null) {
            listener.onError("banner image decode failed: " + bean.getImageUrl());
            return;
        }
        adBean = bean;
        bannerView.setImageBitmap(bitmap);
        listener.onSuccess();
    }

    final void onRequestError(ErrorInfo errorInfo) {
        LogUtils.error("slotId " + slotId + " banner request error " + errorInfo.getErrorType() + ": " + errorInfo.getMessage());
        listener.onError(errorInfo.getErrorType() + ": " + errorInfo.getMessage());
    }

    final void onAdClick(View v) {
        if (adBean == null) {
            return;
        }
        AdConfig cfg = AdConfig.getInstance();
        Bundle bundle = new Bundle();
        if (adBean.getDownloadType() == 0) {
            // 打开落地页
            Intent intent = new Intent(activity, cfg.activityClass);
            bundle.putString(Config.INTENT_WEB_URL, adBean.getLandingPageUrl());
            intent.putExtra(Config.INTENT_BUNDLE, bundle);
            intent.putExtra(Config.INTENT_ADDATA, adBean);
            activity.startActivity(intent);
        } else {
            // 交给下载服务
            Intent intent = new Intent(activity, cfg.serviceClass);
            intent.putExtra("downloadUrl", adBean.getDownloadUrl());
            intent.putExtra("downloadPackageName", adBean.getPackageName());
            intent.putExtra("downloadAppName", adBean.getAppName());
            intent.putExtra("downloadAdKey", adBean.getAdKey());
            intent.putExtra("normal", true);
            bundle.putParcelable("addata", adBean);
            intent.putExtra(Config.INTENT_BUNDLE, bundle);
            activity.startService(intent);
        }
    }

    private void refresh() {
        requestAd();
        handler.postDelayed(refreshTask, AdConfig.getInstance().pollIntervalMs);
    }

    @Override
    public void start() {
        started = true;
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, AdConfig.getInstance().pollIntervalMs);
    }

    @Override
    public void resume() {
        listener.onResume();
        if (started) {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, AdConfig.getInstance().pollIntervalMs);
        }
    }

    @Override
    public void pause() {
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void destroy() {
        started = false;
        handler.removeCallbacks(refreshTask);
        if (bannerView != null) {
            ViewParent parent = bannerView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(bannerView);
            }
            bannerView.setImageBitmap(null);
        }
        adBean = null;
    }

    @Override
    public View getView() {
        return bannerView;
    }
}
