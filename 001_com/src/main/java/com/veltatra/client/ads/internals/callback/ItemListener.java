package com.veltatra.client.ads.internals.callback;

import com.veltatra.client.ads.internals.entity.AdItem;

public interface ItemListener {

    void onItemResult(AdItem item);

    void onStart();

    void onFinish();
}
