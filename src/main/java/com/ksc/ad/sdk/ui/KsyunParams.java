/*
 * Builds the parameter map that configures a video ad slot. Chained setters store the slot id and
 * the close-button flag, set the process-wide log switch directly, and wrap the game's
 * VideoEventListener in a map stored under "sdkListener". The SDK reports an event by putting a
 * value into that map, keyed by the event id as a decimal string. The wrapper turns each put into
 * the matching listener call.
 */
package com.ksc.ad.sdk.ui;

import com.veltatra.client.ads.internals.sdkbridge.ListenerBridge;
import com.veltatra.client.ads.internals.utils.LogUtils;

import java.util.HashMap;

/**
 * The parameters of a video ad slot, read by the SDK's VideoAd: "adSlotId", "closeShow" and
 * "sdkListener".
 */
public class KsyunParams extends HashMap<String, Object> {

    /**
     * Returns this so calls chain, as in new KsyunParams().setmAdSlotId(id).setCloseShow(true).
     */
    public KsyunParams setmAdSlotId(String adSlotId) {
        put("adSlotId", adSlotId);
        return this;
    }

    public KsyunParams setCloseShow(boolean closeShow) {
        put("closeShow", closeShow);
        return this;
    }

    /**
     * Nothing goes into the map here. It flips LogUtils.enabled for the whole process at once.
     */
    public KsyunParams setLogSwitch(boolean logSwitch) {
        LogUtils.enabled = logSwitch;
        return this;
    }

    public KsyunParams setVideoEventListener(VideoEventListener listener) {
        // Each call replaces the previous wrapper, so only the last listener set gets events.
        put("sdkListener", new ListenerMap(listener));
        return this;
    }

    /**
     * The SDK puts each event under its ListenerBridge id; put calls the matching listener method
     * instead of storing it.
     */
    private static class ListenerMap extends HashMap<String, Object> {

        private final VideoEventListener listener;

        ListenerMap(VideoEventListener listener) {
            this.listener = listener;
        }

        @Override
        public Object put(String key, Object value) {
            // The key must parse as a decimal int, or NumberFormatException is thrown. Each value
            // must match its case's cast, or ClassCastException is thrown.
            switch (Integer.parseInt(key)) {
                case ListenerBridge.EVENT_ERROR:
                    listener.onVideoError((String) value);
                    break;
                case ListenerBridge.EVENT_AD_RESULT:
                    // The value is a two-element array: result[0] is whether an ad exists as a
                    // Boolean, and result[1] is the code as a Long.
                    Object[] result = (Object[]) value;
                    listener.onAdExist((Boolean) result[0], (Long) result[1]);
                    break;
                case ListenerBridge.EVENT_CACHE_RESULT:
                    listener.onVideoCached((Boolean) value);
                    break;
                case ListenerBridge.EVENT_NO_NETWORK:
                    listener.onNetRequestError((String) value);
                    break;
                case ListenerBridge.EVENT_START:
                    listener.onVideoStart();
                    break;
                case ListenerBridge.EVENT_VIDEO_COMPLETION:
                    listener.onVideoCompletion((Boolean) value);
                    break;
                case ListenerBridge.EVENT_VIDEO_CLOSE:
                    listener.onVideoClose((Integer) value);
                    break;
                case ListenerBridge.EVENT_FINISH:
                    listener.onLandingPageClose((Boolean) value);
                    break;
                case ListenerBridge.EVENT_AD_CLICK:
                    listener.onDownloadStart();
                    break;
                default:
                    // EVENT_FIRST_FRAME has no listener method.
                    break;
            }
            // put never stores anything and returns null, so the map stays empty and get finds
            // nothing.
            return null;
        }
    }
}
