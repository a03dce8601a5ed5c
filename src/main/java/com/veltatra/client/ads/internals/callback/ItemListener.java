/*
 * Callbacks for load start, an AdBeanNormal item result, and load finish.
 */
package com.veltatra.client.ads.internals.callback;

import com.veltatra.client.ads.internals.entity.AdBeanNormal;

public interface ItemListener {

    void onItemResult(AdBeanNormal item);

    void onStart();

    void onFinish();
}
