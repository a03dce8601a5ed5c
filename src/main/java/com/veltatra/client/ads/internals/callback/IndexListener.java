/*
 * Callbacks for a changed range, a selected position, and clearing.
 */
package com.veltatra.client.ads.internals.callback;

public interface IndexListener {

    void onRangeChanged(int from, int size);

    void onSelect(int position);

    void onClear();
}
