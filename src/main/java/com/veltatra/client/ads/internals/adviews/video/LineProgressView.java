package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar that fills a solid rectangle from the left edge, in proportion to
 * current out of max, in a single paint colour.
 */
public class LineProgressView extends View {
    private Paint paint;
    private int progressColor;
    private int max;
    private int current;

    public LineProgressView(Context context) {
        this(context, null);
    }

    public LineProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        initStyle();
    }

    /**
     * Defaults are white paint, max 100 and current 0, so the bar is empty until setCurrent is
     * called.
     */
    private void initPaint() {
        paint = new Paint();
        progressColor = 0xffffffff;
        paint.setColor(progressColor);
        max = 100;
        current = 0;
    }

    private void initStyle() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * 根据Visible 的width
     * height绘制进度条
     *
     * @see # getMeasuredWidth()
     * @see # getMeasuredHeight()
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Example: current 30, max 100, measured width 600 gives a ratio of 0.3 and a 180 px wide
        // bar across the full height. The values are not clamped, so callers keep current between
        // 0 and max.
        float progressRatio = current / (float) max;
        float w = progressRatio * getMeasuredWidth();
        float h = getMeasuredHeight();
        canvas.drawRect(0, 0, w, h, paint);
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        paint.setColor(progressColor);
        invalidate();
    }

    /**
     * Unlike the other setters this does not call invalidate, so a new max shows only on the next
     * redraw, for example the next setCurrent.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }
}
