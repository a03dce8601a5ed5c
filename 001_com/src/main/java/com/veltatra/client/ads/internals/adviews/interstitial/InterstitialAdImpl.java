package com.veltatra.client.ads.internals.adviews.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltatra.client.ads.internals.AdConfig;
import com.veltatra.client.ads.internals.constants.Colors;
import com.veltatra.client.ads.internals.constants.Config;
import com.veltatra.client.ads.internals.entity.AdBeanNormal;
import com.veltatra.client.ads.internals.entity.AdInfo;
import com.veltatra.client.ads.internals.protocol.RequestBuilder;
import com.veltatra.client.ads.internals.protocol.ResponseParser;
import com.veltatra.client.ads.internals.sdkbridge.AdEventForwarder;
import com.veltatra.client.ads.internals.sdkbridge.InterstitialAd;
import com.veltatra.client.ads.internals.utils.DensityUtil;
import com.veltatra.client.ads.internals.utils.LogUtils;
import com.veltatra.client.http.ErrorInfo;
import com.veltatra.client.http.HttpExecutor;
import com.veltatra.client.http.HttpRequest;
import com.veltatra.client.http.HttpResponse;

import java.util.Map;

/**
 * 插屏：从广告服务器取广告和图片，show 时全屏盖在 activity 内容上，带关闭按钮
 */
public class InterstitialAdImpl implements InterstitialAd {
    private Activity activity;
    private String slotId;
    private AdEventForwarder listener;
    private AdBeanNormal adBean;
    private Bitmap adBitmap;
    private FrameLayout overlay;
    private boolean loaded = false;

    public InterstitialAdImpl() {
    }

    @Override
    public void load(Activity activity, Map params) {
        this.activity = activity;
        this.slotId = (String) params.get("adSlotId");
        this.listener = new AdEventForwarder((Map) params.get("sdkListener"));
        loaded = false;
        listener.onPrepare();
        HttpRequest request = new HttpRequest(AdConfig.getInstance().adServerUrl, 1);
        request.setContentType("application/json");
        request.setBody(RequestBuilder.getInstance().build(activity, slotId, 2));
        HttpExecutor.submitRequestWithHandler(request, this::onAdResponse, this::onRequestError,
                new Handler(Looper.getMainLooper()));
    }

    final void onAdResponse(HttpResponse response) {
        AdInfo info = new AdInfo();
        ResponseParser.getInstance().parse(info, response.getBody(), slotId);
        if (info.getErrorCode() != 0) {
            LogUtils.info("slotId " + slotId + " interstitial ad error code " + info.getErrorCode());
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
            listener.onError("interstitial image decode failed: " + bean.getImageUrl());
            return;
        }
        adBean = bean;
        adBitmap = bitmap;
        loaded = true;
        listener.onSuccess();
    }

    final void onRequestError(ErrorInfo errorInfo) {
        LogUtils.error("slotId " + slotId + " interstitial request error " + errorInfo.getErrorType() + ": " + errorInfo.getMessage());
        listener.onError(errorInfo.getErrorType() + ": " + errorInfo.getMessage());
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    @Override
    public void show() {
        if (!loaded || overlay != null) {
            return;
        }
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Colors.parseColor("#B3000000"));
        // 吃掉遮罩上的点击，不传给下面的游戏界面
        overlay.setClickable(true);

        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(adBitmap);
        imageView.setOnClickListener(this::onAdClick);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        overlay.addView(imageView, imageParams);

        AdConfig cfg = AdConfig.getInstance();
        cfg.loadCloseButton(activity);
        ImageView closeView = new ImageView(activity);
        closeView.setImageBitmap(cfg.closeButtonBitmap);
        closeView.setOnClickListener(this::onCloseClick);
        int closeSize = DensityUtil.dp2px(activity, 33);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(closeSize, closeSize,
                Gravity.TOP | Gravity.RIGHT);
        closeParams.setMargins(0, 30, 30, 0);
        overlay.addView(closeView, closeParams);

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // 展示后这条广告已用掉，需重新 load
        loaded = false;
    }

    final void onCloseClick(View v) {
        removeOverlay();
        listener.onCancel();
    }

    private void removeOverlay() {
        if (overlay != null) {
            ViewParent parent = overlay.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(overlay);
            }
            overlay = null;
        }
    }

    final void onAdClick(View v) {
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

    @Override
    public void pause() {
        LogUtils.debug("slotId " + slotId + " interstitial pause, showing " + (overlay != null));
    }

    @Override
    public void resume() {
        listener.onResume();
    }

    @Override
    public void destroy() {
        removeOverlay();
        loaded = false;
        adBitmap = null;
        adBean = null;
    }
}
