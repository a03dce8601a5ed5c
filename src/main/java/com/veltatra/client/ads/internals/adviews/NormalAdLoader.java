/*
 * Shared loading and click handling for the banner and interstitial image ads. setParams must run
 * before requestAd, which posts a JSON ad request, parses the reply and then fetches the ad image;
 * every callback runs on the main thread. A decoded image replaces adBean, is handed to the
 * subclass through onImageReady, and then success is reported. A nonzero server error code, a
 * failed request or an image that won't decode reports onError instead. A click either opens the
 * landing page activity or starts the download service, depending on the ad's download type.
 */
package com.veltatra.client.ads.internals.adviews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.veltatra.client.ads.internals.AdConfig;
import com.veltatra.client.ads.internals.constants.Config;
import com.veltatra.client.ads.internals.entity.AdBeanNormal;
import com.veltatra.client.ads.internals.entity.AdInfo;
import com.veltatra.client.ads.internals.protocol.RequestBuilder;
import com.veltatra.client.ads.internals.protocol.ResponseParser;
import com.veltatra.client.ads.internals.sdkbridge.AdEventForwarder;
import com.veltatra.client.ads.internals.utils.LogUtils;
import com.veltatra.client.http.ErrorInfo;
import com.veltatra.client.http.HttpExecutor;
import com.veltatra.client.http.HttpRequest;
import com.veltatra.client.http.HttpResponse;

import java.util.Map;

/**
 * banner 和插屏共用：从广告服务器取广告和图片，点击时打开落地页或交给下载服务
 */
public abstract class NormalAdLoader {
    protected Activity activity;
    protected String slotId;
    protected AdEventForwarder listener;
    protected AdBeanNormal adBean;
    /**
     * A label used in log lines, in error messages and in the download click id.
     */
    private final String kind;

    protected NormalAdLoader(String kind) {
        this.kind = kind;
    }

    /** 图片解码成功，adBean 已换成新广告；返回后通知 onSuccess */
    protected abstract void onImageReady(Bitmap bitmap);

    protected final void setParams(Activity activity, Map params) {
        this.activity = activity;
        // A missing "adSlotId" leaves slotId null; a value that is not a String throws
        // ClassCastException.
        this.slotId = (String) params.get("adSlotId");
        this.listener = new AdEventForwarder((Map) params.get("sdkListener"));
    }

    protected final void requestAd(int adType) {
        // onPrepare is sent before the request goes out, so the listener gets it even when the
        // request later fails.
        listener.onPrepare();
        HttpRequest request = new HttpRequest(AdConfig.getInstance().adServerUrl, 1);
        request.setContentType("application/json");
        request.setBody(RequestBuilder.getInstance().build(activity, slotId, adType));
        // The main-looper Handler makes the response and error callbacks run on the UI thread,
        // where the subclasses touch their views.
        HttpExecutor.submitRequestWithHandler(request, this::onAdResponse, this::onRequestError,
                new Handler(Looper.getMainLooper()));
    }

    private void onAdResponse(HttpResponse response) {
        AdInfo info = new AdInfo();
        ResponseParser.getInstance().parse(info, response.getBody(), slotId);
        // Any nonzero code stops here and reaches the listener as its decimal string. No image is
        // fetched.
        if (info.getErrorCode() != 0) {
            LogUtils.info("slotId " + slotId + " " + kind + " ad error code " + info.getErrorCode());
            listener.onError(String.valueOf(info.getErrorCode()));
            return;
        }
        // The bean is built before the image fetch but only stored in adBean once the image
        // decodes. A failed image therefore leaves the previous ad as the one a click acts on.
        final AdBeanNormal bean = new AdBeanNormal(info);
        HttpExecutor.submitRequestWithHandler(new HttpRequest(info.getImageUrl()),
                imageResponse -> onImageResponse(bean, imageResponse), this::onRequestError,
                new Handler(Looper.getMainLooper()));
    }

    private void onImageResponse(AdBeanNormal bean, HttpResponse response) {
        byte[] body = response.getBody();
        // A null body and bytes that can't be decoded both end as a null bitmap and take the error
        // branch.
        Bitmap bitmap = body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
        if (bitmap == null) {
            listener.onError(kind + " image decode failed: " + bean.getImageUrl());
            return;
        }
        // adBean is set before onImageReady, so a click on the newly shown image acts on the
        // matching ad. onSuccess comes only after the subclass has stored the bitmap.
        adBean = bean;
        onImageReady(bitmap);
        listener.onSuccess();
    }

    private void onRequestError(ErrorInfo errorInfo) {
        LogUtils.error("slotId " + slotId + " " + kind + " request error " + errorInfo.getErrorType() + ": " + errorInfo.getMessage());
        listener.onError(errorInfo.getErrorType() + ": " + errorInfo.getMessage());
    }

    protected final void onAdClick(View v) {
        // Before any ad has loaded, or after destroy, a click does nothing.
        if (adBean == null) {
            return;
        }
        AdConfig cfg = AdConfig.getInstance();
        Bundle bundle = new Bundle();
        // A download type of 0 opens the landing page; any other value goes to the download
        // service.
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
            // The id joins the ad key, kind and current milliseconds with underscores, for example
            // "k1_banner_" followed by the time.
            intent.putExtra("click_id", adBean.getAdKey() + "_" + kind + "_" + System.currentTimeMillis());
            intent.putExtra("normal", true);
            bundle.putParcelable(Config.INTENT_ADDATA, adBean);
            intent.putExtra(Config.INTENT_BUNDLE, bundle);
            activity.startService(intent);
        }
    }
}
