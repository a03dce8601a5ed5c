/*
 * Handles a click on the landing page's close button by reporting the close to the presenter's
 * report object, if one is set, and then finishing the presenter's activity if its reference still
 * holds one.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;
import android.view.View;

class CloseButtonListener implements View.OnClickListener {

    final LandingPagePresenter host;

    CloseButtonListener(LandingPagePresenter host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (host.report != null)
            host.report.onClose();

        if (host.activityRef != null && host.activityRef.get() != null) {
            Activity activity = host.activityRef.get();
            activity.finish();
        }
    }
}
