/*
 * Keeps the landing page's progress bar and close button exclusive. While items are being
 * selected, the bar shows the progress and the close button is hidden, and clearing swaps them
 * back.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.view.View;

import com.veltatra.client.ads.internals.callback.IndexListener;

class ProgressStateListener implements IndexListener {

    final LandingPagePresenter host;

    ProgressStateListener(LandingPagePresenter host) {
        this.host = host;
    }

    @Override
    public void onClear() {
        // The swap happens only when the bar is visible, so a clear while the bar is hidden leaves
        // the close button as it is.
        if (host.progressBar.getVisibility() == View.VISIBLE) {
            host.progressBar.setVisibility(View.GONE);
            host.closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSelect(int index) {
        // The close button is hidden and the bar shown with the progress value on every select.
        host.closeButton.setVisibility(View.GONE);
        if (host.progressBar.getVisibility() == View.GONE) {
            host.progressBar.setVisibility(View.VISIBLE);
        }
        host.progressBar.setProgress(index);
    }

    @Override
    public void onRangeChanged(int from, int size) {
        // This only reveals the bar and leaves the progress value and the close button unchanged.
        if (host.progressBar.getVisibility() == View.GONE)
            host.progressBar.setVisibility(View.VISIBLE);
    }
}
