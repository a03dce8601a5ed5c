package com.veltatra.client.ads.internals.utils;

import android.content.Context;

public class DensityUtil {

    /**
     * dp 转 px, rounded to the nearest pixel; 33dp at density 2.0 gives 66.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
