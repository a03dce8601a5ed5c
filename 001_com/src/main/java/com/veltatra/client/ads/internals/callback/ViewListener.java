package com.veltatra.client.ads.internals.callback;

import android.view.View;

import com.veltatra.client.ads.internals.entity.AdItem;

public interface ViewListener {

    void onViewBound(View adView, AdItem item);

    void onViewClick(View adView);
}
