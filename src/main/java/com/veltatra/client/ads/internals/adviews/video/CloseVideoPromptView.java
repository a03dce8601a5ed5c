/*
 * The prompt shown when a video is closed before it ends. It is a vertical layout with a message
 * TextView that takes the leftover height, above a row of two equal-width buttons on rounded
 * backgrounds: grey for close, orange for continue. The constructor sets no texts or click
 * listeners, so the buttons stay blank and do nothing until the setters supply them.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltatra.client.ads.internals.constants.Colors;
import com.veltatra.client.ads.internals.utils.DensityUtil;

/**
 * 中途关闭视频时的确认提示：提示文字 + 关闭/继续观看两个按钮
 */
public class CloseVideoPromptView extends LinearLayout {
    private TextView textView;
    private TextView closeButton;
    private TextView continueButton;

    public CloseVideoPromptView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The padding is 15 dp on every side. Half of it becomes the margin on each button's inner
        // side, so the gap between the buttons equals the padding.
        int padding = DensityUtil.dp2px(context, 15);
        setPadding(padding, padding, padding, padding);
        setBackground(createBackground(context, "#FFFFFFFF"));

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        textView.setTextColor(Color.BLACK);
        // Height 0 with weight 1 lets the message fill whatever height the button row leaves.
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        closeButton = createButton(context, "#FF9E9E9E");
        continueButton = createButton(context, "#FFFD8822");
        // Width 0 and weight 1 on both buttons split the row evenly. Their height is fixed at 40
        // dp.
        LayoutParams closeParams = new LayoutParams(0, DensityUtil.dp2px(context, 40), 1);
        closeParams.rightMargin = padding / 2;
        buttons.addView(closeButton, closeParams);
        LayoutParams continueParams = new LayoutParams(0, DensityUtil.dp2px(context, 40), 1);
        continueParams.leftMargin = padding / 2;
        buttons.addView(continueButton, continueParams);
        addView(buttons, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Each call builds a new drawable, so every view gets its own background with 5 dp rounded
     * corners.
     */
    static GradientDrawable createBackground(Context context, String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Colors.parseColor(color));
        drawable.setCornerRadius(DensityUtil.dp2px(context, 5));
        return drawable;
    }

    private static TextView createButton(Context context, String color) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(15);
        button.setTextColor(Color.WHITE);
        button.setBackground(createBackground(context, color));
        return button;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setCloseButtonText(String text) {
        closeButton.setText(text);
    }

    public void setContinueButtonText(String text) {
        continueButton.setText(text);
    }

    public void setCloseButtonClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setContinueButtonClickListener(View.OnClickListener listener) {
        continueButton.setOnClickListener(listener);
    }
}
