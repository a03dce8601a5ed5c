package com.veltatra.client.ads.internals.constants;

import android.graphics.Color;

public class Colors {

    /**
     * "#RRGGBB" or "#AARRGGBB" to a colour int.
     */
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
