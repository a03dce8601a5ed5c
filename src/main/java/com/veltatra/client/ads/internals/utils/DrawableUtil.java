package com.veltatra.client.ads.internals.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.veltatra.client.ads.internals.AdConfig;

public class DrawableUtil {
    private static final String CLOSE_ASSET = "afk_ctrl_circle_close.png";

    /**
     * Close button drawable from the close asset, dimmed while pressed; null when the asset cannot
     * be loaded, so the caller falls back to the close bitmap.
     */
    public static StateListDrawable getStateDrawable(Context context) {
        AdConfig config = AdConfig.getInstance();
        Drawable normal = config.loadDrawable(context, CLOSE_ASSET);
        if (normal == null) {
            return null;
        }
        // 按下状态单独加载一份, 避免 setAlpha 影响普通状态
        Drawable pressed = config.loadDrawable(context, CLOSE_ASSET);
        pressed.setAlpha(128);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
