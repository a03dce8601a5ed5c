/*
 * Wraps the platform VideoView in an AbVideoView and stacks a centred ProgressBar above it.
 * Prepare, completion and error events go to listener objects that receive this view. Playback
 * calls pass straight to the VideoView. start and resume also notify playerCallback when one is
 * set, and setVideoPath shows the loading indicator before it loads.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.VideoView;

/**
 * 基于系统 VideoView 的播放视图，准备完成前显示 loading
 */
public class CustomerVideoView extends AbVideoView {
    private VideoView videoView;
    ProgressBar loadingView;

    public CustomerVideoView(Context context) {
        super(context);
        videoView = new VideoView(context);
        videoView.setOnPreparedListener(new CustomerPreparedListener(this));
        videoView.setOnCompletionListener(new CustomerCompletionListener(this));
        videoView.setOnErrorListener(new CustomerErrorListener(this));
        addView(videoView, createCenterParams());

        loadingView = new ProgressBar(context);
        LayoutParams loadingParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(CENTER_IN_PARENT);
        // Added after the VideoView, so in this relative layout the indicator draws above the
        // video.
        addView(loadingView, loadingParams);
    }

    /**
     * Builds fresh match-parent params centred in this view, used at construction and again by
     * refreshLayout.
     */
    private LayoutParams createCenterParams() {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        return params;
    }

    @Override
    public void setVideoPath(String path) {
        loadingView.setVisibility(VISIBLE);
        videoView.setVideoPath(path);
    }

    @Override
    public void start() {
        videoView.start();
        if (playerCallback != null) {
            playerCallback.onVideoStart();
        }
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public void resume() {
        // Resuming restarts the VideoView with start(), but reports onVideoResume rather than
        // onVideoStart.
        videoView.start();
        if (playerCallback != null) {
            playerCallback.onVideoResume();
        }
    }

    @Override
    public void suspend() {
        // Unlike pause, stopPlayback ends playback of the current video instead of holding its
        // position.
        videoView.stopPlayback();
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public void refreshLayout() {
        // 屏幕旋转后重新居中铺满，VideoView 会按视频比例重新测量
        videoView.setLayoutParams(createCenterParams());
    }
}
