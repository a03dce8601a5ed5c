package com.veltatra.client.ads.internals.sdkbridge;

import android.graphics.Bitmap;

/**
 * What a video ad reports while it loads, caches and plays; ListenerBridge passes each call on to
 * the host's listener map.
 */
public interface VideoAdCallback {

    void onError(String errMsg);

    void onAdResult(boolean isSuccess, long code);

    void onCacheResult(boolean isCached);

    void onFirstFrame(Bitmap frame);

    void onNoNetwork(String errMsg);

    void onStart();

    void onVideoCompletion(boolean isLookBack);

    void onVideoClose(int msec);

    void onFinish(boolean byDownload);

    void onAdClick();
}
