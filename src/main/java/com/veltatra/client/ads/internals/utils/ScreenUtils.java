/*
 * Gives the screen width and height in pixels, and converts dp to px through DensityUtil.
 */
package com.veltatra.client.ads.internals.utils;

import android.content.Context;

/**
 * Screen size in pixels from the context's display metrics.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        // The sizes follow the current configuration, so width and height swap when the screen
        // rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }
}
