/*
 * Callbacks for an ad view bound to its AdBeanNormal item, and clicked.
 */
package com.veltatra.client.ads.internals.callback;

import android.view.View;

import com.veltatra.client.ads.internals.entity.AdBeanNormal;

public interface ViewListener {

    void onViewBound(View adView, AdBeanNormal item);

    void onViewClick(View adView);
}
