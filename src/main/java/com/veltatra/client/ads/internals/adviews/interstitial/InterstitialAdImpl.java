/*
 * A full-screen image interstitial ad. load clears loaded and requests ad type 2; onImageReady
 * keeps the bitmap and sets loaded. show covers the activity content with a dimmed overlay holding
 * the centered image and a close button. One show uses up the ad, so load must run again before
 * the next show. The close button removes the overlay and reports onCancel; destroy removes it and
 * drops the bitmap and the ad.
 */
package com.veltatra.client.ads.internals.adviews.interstitial;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltatra.client.ads.internals.AdConfig;
import com.veltatra.client.ads.internals.adviews.NormalAdLoader;
import com.veltatra.client.ads.internals.constants.Colors;
import com.veltatra.client.ads.internals.sdkbridge.InterstitialAd;
import com.veltatra.client.ads.internals.utils.DensityUtil;
import com.veltatra.client.ads.internals.utils.LogUtils;

import java.util.Map;

/**
 * 插屏：从广告服务器取广告和图片，show 时全屏盖在 activity 内容上，带关闭按钮
 */
public class InterstitialAdImpl extends NormalAdLoader implements InterstitialAd {
    private Bitmap adBitmap;
    private FrameLayout overlay;
    /**
     * This is true only between a decoded image and the next show, load or destroy.
     */
    private boolean loaded = false;

    public InterstitialAdImpl() {
        super("interstitial");
    }

    @Override
    public void load(Activity activity, Map params) {
        setParams(activity, params);
        // It is cleared before the request, so isLoaded reports false while a new ad is loading.
        loaded = false;
        requestAd(2);
    }

    @Override
    protected void onImageReady(Bitmap bitmap) {
        adBitmap = bitmap;
        loaded = true;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isReady() {
        // isReady and isLoaded report the same flag.
        return loaded;
    }

    @Override
    public void show() {
        // There is nothing to show until an image has loaded, and an overlay still on screen
        // blocks a second one.
        if (!loaded || overlay != null) {
            return;
        }
        overlay = new FrameLayout(activity);
        // In ARGB, #B3000000 is black at alpha 0xB3 (179 of 255, about 70%), so the game stays
        // faintly visible behind the ad.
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
        // This runs before closeButtonBitmap is read below.
        cfg.loadCloseButton(activity);
        ImageView closeView = new ImageView(activity);
        closeView.setImageBitmap(cfg.closeButtonBitmap);
        closeView.setOnClickListener(this::onCloseClick);
        // The button is a 33 dp square, but the margins set next are raw pixels, not dp.
        int closeSize = DensityUtil.dp2px(activity, 33);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(closeSize, closeSize,
                Gravity.TOP | Gravity.RIGHT);
        closeParams.setMargins(0, 30, 30, 0);
        overlay.addView(closeView, closeParams);

        // The overlay goes into the activity's content frame at full size, so it covers the whole
        // content area.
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
            // Nulling the field lets show add a fresh overlay next time.
            overlay = null;
        }
    }

    @Override
    public void pause() {
        // Only logs here; the overlay stays on screen while paused.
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
