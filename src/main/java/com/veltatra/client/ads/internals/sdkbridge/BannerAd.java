/*
 * Banner ad contract: it loads into an activity with parameters, follows lifecycle calls and
 * exposes its view.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;
import android.view.View;

import java.util.Map;

public interface BannerAd {

    void load(Activity activity, Map params);

    void destroy();

    void start();

    void resume();

    void pause();

    View getView();
}
