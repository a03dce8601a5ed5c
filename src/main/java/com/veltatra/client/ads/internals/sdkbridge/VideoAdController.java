package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;

/**
 * A video ad for one slot as the host drives it: load, check, show and release.
 */
public interface VideoAdController {

    void loadAd(Activity activity);

    /**
     * 0 no usable ad, 1 ad known but video not cached, 2 ad and video ready.
     */
    int checkAdState(Activity activity);

    void release();

    void showVideo(Activity activity);

    void onPause();

    void onResume();
}
