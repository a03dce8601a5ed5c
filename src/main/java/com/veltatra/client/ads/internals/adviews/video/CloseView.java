/*
 * A countdown-and-close label. setCloseState and setVideoLength update it to show the remaining
 * seconds, then the seconds with a close label, then close alone. A click reaches the close
 * listener only while the view is closable; otherwise it is swallowed.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.veltatra.client.ads.internals.constants.Colors;
import com.veltatra.client.ads.internals.utils.DensityUtil;

/**
 * 播放时显示倒计时，允许关闭后变成关闭按钮
 */
public class CloseView extends TextView implements View.OnClickListener {
    private GradientDrawable background;
    private View.OnClickListener closeClickListener;
    private int currentLength;
    private boolean closable;
    private boolean isEnd;

    public CloseView(Context context) {
        super(context);
        setOnClickListener(this);
        setGravity(Gravity.CENTER);
        setTextSize(14);
        setTextColor(Color.WHITE);
        int padH = DensityUtil.dp2px(context, 10);
        int padV = DensityUtil.dp2px(context, 5);
        setPadding(padH, padV, padH, padV);
        background = new GradientDrawable();
        background.setCornerRadius(DensityUtil.dp2px(context, 15));
        setBackground(background);
        // Fields start at 0 and false, so a new view shows "0s" on a translucent dark background
        // until setVideoLength runs.
        refresh();
    }

    /**
     * @param canClose     已到可关闭的时机
     * @param isEnd        只显示关闭，不再显示倒计时
     * @param closeEnabled 播放途中允许关闭；不允许时只有 isEnd 才能关闭
     */
    public void setCloseState(boolean canClose, boolean isEnd, boolean closeEnabled) {
        // For example, canClose true, isEnd false and closeEnabled false make it not closable, so
        // the countdown stays. With canClose and isEnd both true, it is closable whatever
        // closeEnabled is.
        this.closable = canClose && (isEnd || closeEnabled);
        this.isEnd = isEnd;
        refresh();
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        this.closeClickListener = listener;
    }

    public void setVideoLength(int seconds) {
        this.currentLength = seconds;
        refresh();
    }

    public int getCurrentLength() {
        return currentLength;
    }

    /**
     * closable is checked before isEnd, so isEnd without closable still shows the countdown.
     */
    private void refresh() {
        if (!closable) {
            setText(currentLength + "s");
            background.setColor(Colors.parseColor("#99000000"));
        } else if (isEnd) {
            setText("关闭");
            background.setColor(Colors.parseColor("#FF424242"));
        } else {
            setText(currentLength + "s | 关闭");
            background.setColor(Colors.parseColor("#FF424242"));
        }
    }

    @Override
    public void onClick(View view) {
        // If no listener has been set, a closable view ignores the click.
        if (closable && closeClickListener != null) {
            closeClickListener.onClick(view);
        }
    }
}
