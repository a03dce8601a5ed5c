/*
 * A sound toggle for the device's media stream. At construction it reads the stream's mute state
 * to set its label and color. Each click reads the state again and flips the stream between muted
 * and unmuted through AudioManager, so changes made elsewhere are picked up.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.veltatra.client.ads.internals.constants.Colors;
import com.veltatra.client.ads.internals.utils.DensityUtil;

/**
 * 声音开关：点击切换媒体音量静音/恢复
 */
public class CtrlVolView extends TextView implements View.OnClickListener {
    private AudioManager audioManager;
    private GradientDrawable background;

    public CtrlVolView(Context context) {
        super(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setOnClickListener(this);
        setGravity(Gravity.CENTER);
        setTextSize(11);
        setTextColor(Color.WHITE);
        background = new GradientDrawable();
        background.setCornerRadius(DensityUtil.dp2px(context, 5));
        setBackground(background);
        showState(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Override
    public void onClick(View view) {
        boolean mute = !audioManager.isStreamMute(AudioManager.STREAM_MUSIC);
        // The flags argument 0 asks for no volume panel and no sound when the state changes.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        // The label shows the requested state; the stream is not read back after the change.
        showState(mute);
    }

    private void showState(boolean mute) {
        if (mute) {
            setText("静音");
            background.setColor(Colors.parseColor("#FF757575"));
        } else {
            setText("声音");
            background.setColor(Colors.parseColor("#FF1E88E5"));
        }
    }
}
