package com.veltatra.client.ads.internals.cloud;

import com.veltatra.client.ads.internals.sdkbridge.AdTracker;

/**
 * Reports an SDK error message to the tracking server.
 */
public class TrackingLogger {

    public void log(String msg) {
        AdTracker.trackError(msg);
    }
}
