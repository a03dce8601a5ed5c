/*
 * Forwards each VideoAdCallback call to the host's listener map as an event id plus data. All
 * calls go through send, which chooses between delivering at once and posting to the handler. The
 * ids 1 to 10 are public so the host side can decode them.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.veltatra.client.ads.internals.utils.MapEventSender;

import java.util.Map;

/**
 * Turns video ad callbacks into numbered events in the host's listener map. Calls made off the
 * main thread are posted through the handler so the host always hears on the main thread.
 */
public class ListenerBridge implements VideoAdCallback {

    /**
     * Numbered in callback order; the receiver depends on these values, so they must not be
     * renumbered.
     */
    public static final int EVENT_ERROR = 1;
    public static final int EVENT_AD_RESULT = 2;
    public static final int EVENT_CACHE_RESULT = 3;
    public static final int EVENT_FIRST_FRAME = 4;
    public static final int EVENT_NO_NETWORK = 5;
    public static final int EVENT_START = 6;
    public static final int EVENT_VIDEO_COMPLETION = 7;
    public static final int EVENT_VIDEO_CLOSE = 8;
    public static final int EVENT_FINISH = 9;
    public static final int EVENT_AD_CLICK = 10;

    private final MapEventSender sender;
    private final Handler handler;

    public ListenerBridge(Map<String, Object> listenerMap, Handler handler) {
        this.sender = new MapEventSender(listenerMap);
        this.handler = handler;
    }

    private void send(final int event, final Object data) {
        // On the main thread the event is delivered at once, without posting; from any other
        // thread it is queued on the handler and arrives later.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sender.send(event, data);
                }
            });
        } else {
            sender.send(event, data);
        }
    }

    @Override
    public void onError(String errMsg) {
        send(EVENT_ERROR, errMsg);
    }

    @Override
    public void onAdResult(boolean isSuccess, long code) {
        // Two values are packed as Object[]{Boolean, Long}, in that order.
        send(EVENT_AD_RESULT, new Object[]{isSuccess, code});
    }

    @Override
    public void onCacheResult(boolean isCached) {
        send(EVENT_CACHE_RESULT, isCached);
    }

    @Override
    public void onFirstFrame(Bitmap frame) {
        send(EVENT_FIRST_FRAME, frame);
    }

    @Override
    public void onNoNetwork(String errMsg) {
        send(EVENT_NO_NETWORK, errMsg);
    }

    @Override
    public void onStart() {
        // Events without a payload send null data.
        send(EVENT_START, null);
    }

    @Override
    public void onVideoCompletion(boolean isLookBack) {
        send(EVENT_VIDEO_COMPLETION, isLookBack);
    }

    @Override
    public void onVideoClose(int msec) {
        // The millisecond count is boxed as an Integer.
        send(EVENT_VIDEO_CLOSE, msec);
    }

    @Override
    public void onFinish(boolean byDownload) {
        send(EVENT_FINISH, byDownload);
    }

    @Override
    public void onAdClick() {
        send(EVENT_AD_CLICK, null);
    }
}
