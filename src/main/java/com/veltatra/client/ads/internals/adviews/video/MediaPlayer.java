/*
 * The ad video player: a video view filling the layout, with a volume control, a close countdown
 * and a download button layered on it, plus a confirmation dialog for closing early. Playback
 * events enter through a PlayerCallbackAdapter, and control changes go out as numbered messages to
 * a main-looper PlayerMessageHandler. Message 3 is sent on pause and when the close prompt opens,
 * 4 on resume and when watching continues, and 5, carrying a time value, when closing. Overlay
 * views start hidden until showControls runs. The close button's state comes from closeEnabled,
 * isLive and whether the video has ended.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.veltatra.client.ads.internals.AdConfig;
import com.veltatra.client.ads.internals.utils.DensityUtil;
import com.veltatra.client.ads.internals.utils.LogUtils;
import com.veltatra.client.ads.internals.utils.ScreenUtils;
import com.veltatra.client.ads.internals.utils.ViewIdHelper;

import java.util.Timer;

public class MediaPlayer extends RelativeLayout {
    AbVideoView videoView;
    private CtrlVolView volumeView;
    private CloseView closeView;
    private DownloadTipView downloadTipView;
    private CloseVideoPromptView closePromptView;
    private int controlSize;
    private int promptWidth;
    private int promptHeight;
    private Timer timer;
    boolean isPrompting = false;
    private boolean isLive = false;
    /**
     * volatile because it may be written off the main thread, for example from the Timer created
     * in initSizes, and read on the main thread.
     */
    volatile int playProgress = 0;
    /**
     * Treated as milliseconds: updateCloseLength and the close messages divide or multiply by 1000
     * against seconds.
     */
    int duration;
    /**
     * Field initializers run after super() and before the constructor body, so playerCallback,
     * handler and progressRunnable already exist when initViews uses them.
     */
    private PlayerCallback playerCallback = new PlayerCallbackAdapter(this);
    private boolean closeEnabled;
    boolean promptDismissed;
    public MediaPlayer(Context context) {
        this(context, null);
    }

    /**
     * closeEnabled is assigned only after the chained constructor has run initViews, so the first
     * setCloseState call receives false. The caller's value reaches the close view only through
     * later calls to showCloseView.
     */
    public MediaPlayer(Context context, boolean closeEnable) {
        this(context, null);
        closeEnabled = closeEnable;
    }

    public MediaPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaPlayer(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSizes();
        initViews();
    }

    private void initSizes() {
        controlSize = DensityUtil.dp2px(getContext(), 33);
        promptWidth = DensityUtil.dp2px(getContext(), 320);
        promptHeight = DensityUtil.dp2px(getContext(), 165);
        timer = new Timer();
    }

    Handler handler = new PlayerMessageHandler(this, Looper.getMainLooper());

    private void initViews() {
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(videoParams);
        // The player implementation is chosen once, at construction, from the global mediaError
        // flag. Both are built on the application context.
        videoView = AdConfig.getInstance().mediaError ? new MediaPlayerView(getContext().getApplicationContext())
                : new CustomerVideoView(getContext().getApplicationContext());
        videoView.setVideoPlayCallBack(playerCallback);
        videoView.setLayoutParams(videoParams);
        videoView.setId(ViewIdHelper.generateViewId());
        addView(videoView);
        int padding = ScreenUtils.dp2px(getContext(), 15);
        RelativeLayout.LayoutParams volumeParams = new RelativeLayout.LayoutParams(controlSize, controlSize);
        volumeView = new CtrlVolView(getContext());
        volumeView.setId(ViewIdHelper.generateViewId());
        volumeParams.addRule(ALIGN_PARENT_BOTTOM);
        volumeParams.addRule(ALIGN_PARENT_LEFT);
        volumeParams.setMargins(padding, 0, 0, padding);
        volumeView.setLayoutParams(volumeParams);
        volumeView.setVisibility(GONE);
        // The volume, close and download overlays are added as children of the video view, not of
        // this layout, so they are laid out against its bounds.
        videoView.addView(volumeView);

        RelativeLayout.LayoutParams closeViewParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        closeView = new CloseView(getContext());
        closeView.setId(ViewIdHelper.generateViewId());
        closeViewParam.addRule(ALIGN_PARENT_TOP);
        closeViewParam.addRule(ALIGN_PARENT_RIGHT);
        closeViewParam.setMargins(0, padding, padding, 0);
        closeView.setLayoutParams(closeViewParam);
        closeView.setVisibility(GONE);
        closeView.setCloseState(false, false, closeEnabled);
        closeView.setOnCloseClickListener(this::onCloseClick);
        videoView.addView(closeView);

        downloadTipView = new DownloadTipView(getContext());
        downloadTipView.setId(ViewIdHelper.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dp2px(getContext(), 120),controlSize);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.setMargins(0, 0, padding, padding);
        downloadTipView.setLayoutParams(params);
        downloadTipView.setVisibility(GONE);
        downloadTipView.setDownloadListener(new DownloadTipListener(this));
        videoView.addView(downloadTipView);
    }

    /**
     * Live playback closes at once with no prompt. arg1 is the duration minus the seconds the
     * close view reports, times 1000; for example 30000 − 12 × 1000 = 18000. Otherwise message 3
     * is sent and the confirmation prompt opens.
     */
    final void onCloseClick(View v) {
        if (isLive) {
            Message message = handler.obtainMessage();
            message.what = 5;
            message.arg1 = duration - closeView.getCurrentLength() * 1000;
            handler.sendMessage(message);
            return;
        }
        handler.sendEmptyMessage(3);
        showClosePrompt();
    }

    /**
     * While the prompt is open, the three overlay controls are disabled and isPrompting is true.
     * Only onContinueWatchingClick re-enables them.
     */
    private void showClosePrompt() {
        closeView.setEnabled(false);
        volumeView.setEnabled(false);
        downloadTipView.setEnabled(false);
        isPrompting = true;
        closePromptView = new CloseVideoPromptView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(promptWidth, promptHeight);
        params.addRule(CENTER_IN_PARENT);
        closePromptView.setText("现在关闭将无法得到奖励，确定关闭？");
        closePromptView.setCloseButtonText("关闭");
        closePromptView.setContinueButtonText("继续观看");
        closePromptView.setCloseButtonClickListener(this::onConfirmCloseClick);
        closePromptView.setContinueButtonClickListener(this::onContinueWatchingClick);
        addView(closePromptView, params);
    }

    /**
     * Sends the same message-5 payload as the live path. The prompt stays attached and the
     * controls stay disabled.
     */
    final void onConfirmCloseClick(View v) {
        isPrompting = false;
        Message message = handler.obtainMessage();
        message.what = 5;
        message.arg1 = duration - closeView.getCurrentLength() * 1000;
        handler.sendMessage(message);
    }

    final void onContinueWatchingClick(View v) {
        isPrompting = false;
        removeView(closePromptView);
        closeView.setEnabled(true);
        volumeView.setEnabled(true);
        downloadTipView.setEnabled(true);
        handler.sendEmptyMessage(4);

    }

    @Override protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        videoView.refreshLayout();
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timer.cancel();
    }

    public void onResume() {
        handler.sendEmptyMessage(4);
    }

    public void onPause() {
        handler.sendEmptyMessage(3);
    }

    public void playVideo(String videoPath, String coverPath, boolean isLive) {
        this.isLive = isLive;
        setVideoSource(videoPath);
    }

    /**
     * A null or empty path is reported to the listener, without logging, and playback does not
     * start. Exceptions thrown by setVideoPath or start are logged and reported to the listener,
     * if one is set.
     */
    public void setVideoSource(String videoPath) {
        try {
            if (videoPath == null || videoPath.equals("")) {
                if (videoPlayerListener != null) {
                    videoPlayerListener.onError("视频路径为空");
                }
            } else {
                videoView.setVideoPath(videoPath);
                videoView.start();
            }
        } catch (Exception e) {
            LogUtils.error(String.format("视频setVideoPath,error %s:", e.getMessage()));
            if (videoPlayerListener != null) {
                videoPlayerListener.onError(String.format("视频setVideoPath,error %s:", e.getMessage()));
            }
        }
    }

    VideoPlayerListener videoPlayerListener;

    public void setVideoPlayerListener(VideoPlayerListener listener) {
        videoPlayerListener = listener;
    }

    /**
     * Converts the remaining milliseconds into whole seconds, truncated; for example duration
     * 30000 and position 12500 give 17500 / 1000 = 17.
     */
    final void updateCloseLength(int position) {
        closeView.setVideoLength((duration - position) / 1000);
    }

    final void showControls() {
        volumeView.setVisibility(VISIBLE);
        closeView.setVisibility(VISIBLE);
        downloadTipView.setVisibility(VISIBLE);
        if(isLive) {
            showCloseView(false);
        }
    }

    /**
     * isEnd false marks the prompt as dismissed, and the close view receives the current isEnd and
     * closeEnabled values.
     */
    final void showCloseView(boolean isEnd) {
        if (closeView.getVisibility() != VISIBLE) {
            closeView.setVisibility(VISIBLE);
        }
        if (!isEnd) {
            promptDismissed = true;
        }
        closeView.setCloseState(true, isEnd, closeEnabled);
    }

    Runnable progressRunnable = new ProgressUpdateTask(this);

    public void setDownloadViewText(String btnText) {
        downloadTipView.setText(btnText);
    }

    public interface VideoPlayerListener {
        void onPlayed(int time);

        void onSeek(int time);

        void onError(String exception);

        void onCountdown(int time);

        void onDownloadClick(int downX,int downY,int upX,int upY);
    }
}
