/*
 * Builds a vertical, centred prompt box: a black message above a confirm button with white text,
 * each on a background from CloseVideoPromptView.createBackground. Callers set the texts with
 * setContent, the sizes with setSize and the button action with setConfirmViewClickListener.
 * setSize casts to the LinearLayout params the constructor gave the children, so those params must
 * stay of that type.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 网络提示：提示文字 + 一个确认按钮
 */
public class NetPromptView extends LinearLayout {
    private TextView contentView;
    private TextView confirmView;

    public NetPromptView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackground(CloseVideoPromptView.createBackground(context, "#FFFFFFFF"));

        contentView = new TextView(context);
        contentView.setGravity(Gravity.CENTER);
        contentView.setTextSize(16);
        contentView.setTextColor(Color.BLACK);
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        confirmView = new TextView(context);
        confirmView.setGravity(Gravity.CENTER);
        confirmView.setTextSize(15);
        confirmView.setTextColor(Color.WHITE);
        confirmView.setBackground(CloseVideoPromptView.createBackground(context, "#FFFD8822"));
        addView(confirmView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setContent(String content, String buttonText) {
        contentView.setText(content);
        confirmView.setText(buttonText);
    }

    /**
     * 按提示框尺寸分配：文字占上面 3/5，按钮宽一半、高 1/4
     */
    public void setSize(int width, int height) {
        // For a 600x400 box the text gets 600x240 and the button 300x100. The 60 pixels of height
        // left over are split above and below by the centre gravity.
        LayoutParams contentParams = (LayoutParams) contentView.getLayoutParams();
        contentParams.width = width;
        contentParams.height = height * 3 / 5;
        contentView.setLayoutParams(contentParams);
        LayoutParams confirmParams = (LayoutParams) confirmView.getLayoutParams();
        confirmParams.width = width / 2;
        confirmParams.height = height / 4;
        confirmView.setLayoutParams(confirmParams);
    }

    public void setConfirmViewClickListener(View.OnClickListener listener) {
        confirmView.setOnClickListener(listener);
    }
}
