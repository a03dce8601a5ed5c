package com.veltatra.client.ads.internals.callback;

/**
 * StateListener with an additional resume callback
 */
public interface ExtendedStateListener extends StateListener {

    void onResume();
}
