package com.veltatra.client.ads.internals.utils;

import android.view.View;

public class ViewIdHelper {

    /**
     * A view id not used by any resource id, for views built in code.
     */
    public static int generateViewId() {
        return View.generateViewId();
    }
}
