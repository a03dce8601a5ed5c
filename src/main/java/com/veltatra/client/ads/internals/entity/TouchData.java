package com.veltatra.client.ads.internals.entity;

import android.content.Context;

import com.veltatra.client.ads.internals.utils.ScreenUtils;

/**
 * Touch coordinates of a click in pixels, reported together with the screen size they refer to.
 */
public class TouchData {
    public int downX;
    public int downY;
    public int upX;
    public int upY;
    public int screenWidth;
    public int screenHeight;

    public TouchData(Context context) {
        this.screenWidth = ScreenUtils.getScreenWidth(context);
        this.screenHeight = ScreenUtils.getScreenHeight(context);
    }
}
