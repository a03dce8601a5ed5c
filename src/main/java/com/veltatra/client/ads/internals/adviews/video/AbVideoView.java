/*
 * Abstract base for the video player view. Subclasses implement the playback controls, and
 * playerCallback, set through setVideoPlayCallBack, stays package-visible so they can report to
 * it.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 视频播放视图的基类，MediaPlayer 只通过这些方法控制播放
 */
public abstract class AbVideoView extends RelativeLayout {
    PlayerCallback playerCallback;

    public AbVideoView(Context context) {
        super(context);
    }

    public void setVideoPlayCallBack(PlayerCallback callback) {
        this.playerCallback = callback;
    }

    public abstract void setVideoPath(String path);

    public abstract void start();

    public abstract void pause();

    public abstract void resume();

    public abstract void suspend();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract void refreshLayout();
}
