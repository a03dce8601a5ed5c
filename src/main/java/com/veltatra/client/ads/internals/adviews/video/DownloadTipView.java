/*
 * A rounded, centred text button that reports the touch coordinates of the gesture that clicked
 * it. onTouch stores the local positions of the press and the release. The click handler then
 * passes those four values to the DownloadClickListener, if one is set. On Android the touch
 * listener runs before the view's own touch handling turns the release into a click, so the
 * release coordinates are already up to date when the listener fires.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.veltatra.client.ads.internals.constants.Colors;
import com.veltatra.client.ads.internals.utils.DensityUtil;

/**
 * 下载提示
 */

public class DownloadTipView extends TextView implements View.OnClickListener,View.OnTouchListener {
    /**
     * Pixel coordinates relative to this view's top-left corner, truncated to int. They start at 0
     * and keep the last gesture's values until a new press or release replaces them.
     */
    int downX,downY,upX,upY;
    private DownloadClickListener downloadListener;

    public DownloadTipView(Context context) {
        this(context,null);
    }

    public DownloadTipView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The view registers itself as both its click and touch listener, so callers who replace
     * either listener lose the coordinate reporting. Text size 18 is in sp, the default unit of
     * setTextSize(float).
     */
    public DownloadTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
        setOnTouchListener(this);
        setGravity(Gravity.CENTER);
        setTextSize(18);
        setTextColor(Color.WHITE);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Colors.parseColor("#FFFD8822"));
        gradientDrawable.setCornerRadius(DensityUtil.dp2px(context, 5));
        // setBackground exists only from API 16; older devices fall back to the deprecated
        // setBackgroundDrawable with the same rounded drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(gradientDrawable);
        } else {
            setBackgroundDrawable(gradientDrawable);
        }
    }

    public void setDownloadListener(DownloadClickListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * A click not caused by a touch, such as performClick from accessibility, still reports the
     * coordinates stored by the last gesture, or zeros if there has been none.
     */
    @Override
    public void onClick(View view) {
        if(downloadListener != null) {
            downloadListener.onDownloadClick(downX,downY,upX,upY);
        }
    }

    public interface DownloadClickListener {
        void onDownloadClick(int downX,int downY,int upX,int upY);
    }

    /**
     * Only press and release are recorded; moves, cancels and other actions leave the fields
     * unchanged.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) motionEvent.getX();
                downY = (int) motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) motionEvent.getX();
                upY = (int) motionEvent.getY();
                break;
        }
        // Returning false leaves the event unconsumed, so TextView still processes it and raises
        // onClick on release.
        return false;
    }
}
