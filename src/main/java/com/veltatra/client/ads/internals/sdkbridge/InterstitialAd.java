/*
 * Interstitial ad contract: it loads with parameters, reports whether it is loaded and ready,
 * shows itself and follows lifecycle calls.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;

import java.util.Map;

public interface InterstitialAd {

    boolean isLoaded();

    void show();

    void load(Activity activity, Map params);

    boolean isReady();

    void destroy();

    void pause();

    void resume();

}
