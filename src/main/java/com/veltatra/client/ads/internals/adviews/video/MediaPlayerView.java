/*
 * Plays a video through a MediaPlayer drawing onto a SurfaceView, using the codes listed below.
 * currentState holds the player's phase and targetState the caller's last request. setVideoPath
 * stores the path and calls openVideo, which builds the player only once both the path and
 * surfaceHolder are present, then prepares it asynchronously. Listener objects that receive this
 * view handle prepare, size, completion, error and info events. Calls made before preparation
 * finishes only update targetState or seekWhenPrepared. release tears the player down and, after
 * the surface was destroyed, keeps the position to return to.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.veltatra.client.ads.internals.utils.LogUtils;

/**
 * SurfaceView + 系统 MediaPlayer 的播放视图，系统 VideoView 出错后使用
 * 状态: -1 出错, 0 空闲, 1 准备中, 2 已准备, 3 播放中, 4 暂停, 5 播放完成
 */
public class MediaPlayerView extends AbVideoView {
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    android.media.MediaPlayer mediaPlayer;
    int surfaceWidth;
    int surfaceHeight;
    int videoWidth;
    int videoHeight;
    int currentState = 0;
    int targetState = 0;
    /**
     * Holds a pending seek in milliseconds while no prepared player can take it.
     */
    int seekWhenPrepared;
    boolean isSurfaceDestroyed;
    private String videoPath;
    private ProgressBar loadingView;

    public MediaPlayerView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallbackAdapter(this));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(surfaceView, params);

        loadingView = new ProgressBar(context);
        LayoutParams loadingParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(CENTER_IN_PARENT);
        addView(loadingView, loadingParams);
    }

    @Override
    public void setVideoPath(String path) {
        videoPath = path;
        // A new path drops any pending seek, so the new video does not open at the old one's
        // position.
        seekWhenPrepared = 0;
        loadingView.setVisibility(VISIBLE);
        openVideo();
    }

    /**
     * 路径和 surface 都就绪后才创建播放器，否则等 surfaceCreated 再调用
     */
    void openVideo() {
        if (videoPath == null || surfaceHolder == null) {
            return;
        }
        // Release runs before isSurfaceDestroyed is cleared, so a player torn down after a
        // destroyed surface still records its position. Passing false keeps an earlier start
        // request in targetState.
        release(false);
        isSurfaceDestroyed = false;
        try {
            mediaPlayer = new android.media.MediaPlayer();
            mediaPlayer.setOnPreparedListener(new VideoPreparedListener(this));
            mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
            mediaPlayer.setOnCompletionListener(new VideoCompletionListener(this));
            mediaPlayer.setOnErrorListener(new VideoErrorListener(this));
            mediaPlayer.setOnInfoListener(new MediaInfoListener(this));
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            currentState = 1;
        } catch (Exception e) {
            LogUtils.error("MediaPlayerView openVideo error: " + e.getMessage(), e);
            // Both states become error, so isInPlaybackState is false and the player calls in
            // start, pause, seekTo and the getters are skipped until another openVideo.
            currentState = -1;
            targetState = -1;
            if (playerCallback != null) {
                playerCallback.onError(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0, e.getMessage());
            }
        }
    }

    private boolean isInPlaybackState() {
        // True only in states 2 to 5 (prepared, playing, paused, completed); idle, preparing,
        // error or no player all give false.
        return mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = 3;
            if (playerCallback != null) {
                playerCallback.onVideoStart();
            }
        }
        // Set even when the player is not ready, so the request to play is remembered during
        // preparation.
        targetState = 3;
    }

    @Override
    public void pause() {
        // Only a playing player is paused, but the pause request is still recorded in targetState.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = 4;
        }
        targetState = 4;
    }

    @Override
    public void resume() {
        // surface 被销毁过时播放器已释放，重建 surface 后准备完成会按 targetState 自动开始
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = 3;
        }
        targetState = 3;
        if (playerCallback != null) {
            playerCallback.onVideoResume();
        }
    }

    @Override
    public void suspend() {
        release(true);
    }

    void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            // Before preparation the position is only stored, e.g. seekTo(5000) while preparing
            // leaves 5000 in seekWhenPrepared.
            seekWhenPrepared = msec;
        }
    }

    /**
     * 释放播放器；surface 销毁引起的释放会记住当前位置，重新准备后从这里继续
     */
    void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            if (isSurfaceDestroyed && isInPlaybackState()) {
                seekWhenPrepared = mediaPlayer.getCurrentPosition();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = 0;
            // suspend passes true to forget the play request, while openVideo passes false to keep
            // it.
            if (clearTargetState) {
                targetState = 0;
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            return mediaPlayer.getDuration();
        }
        // Returns -1 as an unknown duration while no prepared player exists, where
        // getCurrentPosition returns 0 instead.
        return -1;
    }

    @Override
    public void refreshLayout() {
        // 旋转后自身尺寸要等下一次布局才知道，所以延后调整
        post(new VideoLayoutTask(this));
    }

    /**
     * 按视频宽高比把 surface 缩放到本视图内居中
     */
    void adjustVideoSize() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Skips until both the video size and this view's size are known, which also rules out
        // division by zero below.
        if (videoWidth == 0 || videoHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // Fits the width first, then the height if too tall. A 1080x1920 view with a 1280x720
        // video gives 1080x607. A 1920x1080 view with a 720x1280 video first gives height 3413, so
        // it becomes 607x1080, with integer division truncating.
        int width = viewWidth;
        int height = viewWidth * videoHeight / videoWidth;
        if (height > viewHeight) {
            height = viewHeight;
            width = viewHeight * videoWidth / videoHeight;
        }
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = width;
        params.height = height;
        surfaceView.setLayoutParams(params);
    }

    void stopLoading() {
        loadingView.setVisibility(GONE);
    }
}
