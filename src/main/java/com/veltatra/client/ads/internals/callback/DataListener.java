/*
 * Callback pair reporting a loaded item list and a changed index.
 */
package com.veltatra.client.ads.internals.callback;

import java.util.List;

/**
 * Notify data updates
 */

public interface DataListener {

    void onItemsLoaded(List<Object> pics);

    void onIndexChanged(int index);
}
