/*
 * An image banner ad. load creates the ImageView once and requests an ad; after start, a
 * main-thread handler requests again every pollIntervalMs. Each refresh requests and then re-posts
 * itself. pause cancels the pending refresh, resume re-posts it only if start was called, and
 * destroy stops refreshing, detaches the view and clears the ad.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.veltatra.client.ads.internals.AdConfig;
import com.veltatra.client.ads.internals.adviews.NormalAdLoader;
import com.veltatra.client.ads.internals.sdkbridge.BannerAd;

import java.util.Map;

/**
 * 图片 banner：从广告服务器取广告和图片，开始后每 pollIntervalMs 刷新一次
 */
public class BannerAdImpl extends NormalAdLoader implements BannerAd {
    private ImageView bannerView;
    private boolean started = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keeping one Runnable instance lets removeCallbacks find and cancel the posted refresh.
     */
    private final Runnable refreshTask = this::refresh;

    public BannerAdImpl() {
        super("banner");
    }

    @Override
    public void load(Activity activity, Map params) {
        setParams(activity, params);
        // The view is reused across loads, so a banner already attached to the layout keeps its
        // place and simply gets the new image.
        if (bannerView == null) {
            bannerView = new ImageView(activity);
            bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
            bannerView.setOnClickListener(this::onAdClick);
        }
        // The banner asks for ad type 1; the interstitial asks for type 2.
        requestAd(1);
    }

    @Override
    protected void onImageReady(Bitmap bitmap) {
        bannerView.setImageBitmap(bitmap);
    }

    private void refresh() {
        requestAd(1);
        handler.postDelayed(refreshTask, AdConfig.getInstance().pollIntervalMs);
    }

    @Override
    public void start() {
        started = true;
        // Removing first means repeated start calls leave exactly one pending refresh, not
        // several.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, AdConfig.getInstance().pollIntervalMs);
    }

    @Override
    public void resume() {
        // onResume reaches the listener even when start was never called; only the refresh depends
        // on started.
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
            // Clearing the image drops the view's reference to the bitmap once it is detached.
            bannerView.setImageBitmap(null);
        }
        // With adBean null, a later click on the view is ignored.
        adBean = null;
    }

    @Override
    public View getView() {
        return bannerView;
    }
}
