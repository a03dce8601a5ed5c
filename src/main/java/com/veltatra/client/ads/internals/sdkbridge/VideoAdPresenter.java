package com.veltatra.client.ads.internals.sdkbridge;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.veltatra.client.ads.internals.adviews.video.LandingPageView;
import com.veltatra.client.ads.internals.adviews.video.MediaPlayer;
import com.veltatra.client.ads.internals.adviews.video.NetPromptView;
import com.veltatra.client.ads.internals.AdConfig;
import com.veltatra.client.ads.internals.entity.AdInfo;
import com.veltatra.client.ads.internals.cloud.TrackingLogger;
import com.veltatra.client.ads.internals.download.DownloadDao;
import com.veltatra.client.ads.internals.download.DownloadRecord;
import com.veltatra.client.ads.internals.utils.DensityUtil;
import com.veltatra.client.ads.internals.utils.IntentUtils;
import com.veltatra.client.ads.internals.utils.LogUtils;
import com.veltatra.client.ads.internals.utils.NetworkUtils;
import com.veltatra.client.ads.internals.utils.PermissionUtils;
import com.veltatra.client.ads.internals.utils.StringUtils;
import com.veltatra.client.ads.internals.utils.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Drives a full-screen video ad inside a host activity: plays the video, then shows a landing or
 * download page, and reports playback, touch and close events through AdTracker and the static
 * callback.
 */
public class VideoAdPresenter implements MediaPlayer.VideoPlayerListener, ActivityDelegate  {

	/**
	 * Only a weak reference to the activity is held; the application context is kept for views and
	 * system services so the activity can be collected.
	 */
	protected VideoAdPresenter(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
		mContext = activity.getApplicationContext();
	}

	private static boolean sSoundEnabled;
	static VideoAdCallback sCallback;

	/**
	 * Static settings shared by every instance; onDestroy clears the callback, so configure again
	 * before the next ad.
	 */
	public static void configure(VideoAdCallback callback, boolean soundEnabled) {
		sCallback = callback;
		sSoundEnabled = soundEnabled;
	}

	@Override
	public void onCountdown(int second) {
		// Countdown reaching zero reports start once; the flags keep repeated zero ticks from
		// reporting twice.
		if (sCallback != null && second == 0 && !startReported) {
			startReported = true;
			sCallback.onStart();
		}
		if (!isLandingShown && second == 0 && !completionReported) {
			completionReported = true;
			AdTracker.trackEvent(adKey, 101000, second, slotId);
		}
	}

	@Override
	public void onPlayed(int msec) {
		// Marks the video finished so closing the download page closes the activity instead of
		// resuming playback.
		videoEnded = true;
		if (sCallback != null) {
			sCallback.onVideoCompletion(isLandingShown);
		}
		if (!isLandingShown) {
			AdTracker.trackEvent(adKey, 101002, msec, slotId);
		}
		// With a touch action the completion is reported as message 9 and the recorded touch
		// coordinates are replayed through message 11.
		if (adInfo.hasTouchAction()) {
			mHandler.sendEmptyMessage(9);
			
			Message msg = Message.obtain();
			msg.what = 11;
			Bundle data = new Bundle();
			data.putInt("down_x", downX);
			data.putInt("down_y", downY);
			data.putInt("up_x", upX);
			data.putInt("up_y", upY);
			msg.setData(data);
			
			mHandler.sendMessage(msg);
		} else {
			// A deep link that resolves to an intent wins over the landing page and ends the
			// activity.
			if (adInfo.deepLinkEnabled && !TextUtils.isEmpty(adInfo.getDeepLink())) {
				Intent intent = IntentUtils.getDeepLinkIntent(mContext, adInfo.getDeepLink());
				if (intent != null) {
					AdTracker.trackEvent(adKey, 102013, 0, slotId);
					mContext.startActivity(intent);
					closeActivity();
					return;
				}
			}
			if (adInfo.getDownloadType() == 1) {
				mHandler.sendEmptyMessage(9);
				showDownloadPage();
			} else {
				if (!adInfo.hasLandingView()) {
					createLandingView();
				}
				showLandingView();
			}
		}
	}

	@Override
	public void onSeek(int msec) {
		if (sCallback != null) sCallback.onVideoClose(msec);
				
		// Once the landing page has been shown, a seek or error returns to it rather than closing
		// the ad.
		if (isLandingShown) {
			showLandingView();
		} else {
			AdTracker.trackEvent(adKey, 101009, msec, slotId);
			closeActivity();
		}
	}

	@Override
	public void onError(String errInfo) {
		if (sCallback != null) {
			sCallback.onError(errInfo);
		}
				
		if (isLandingShown) {
			showLandingView();
		} else {
			closeActivity();
		}
	}

	@Override
	public void onDownloadClick(int downX, int downY, int upX, int upY) {
		hasTouched = true;
		this.downX = downX; this.downY = downY; this.upX = upX; this.upY = upY;
		Message msg = Message.obtain();
		msg.what = 18;
		Bundle data = new Bundle();
		data.putInt("down_x", downX);
		data.putInt("down_y", downY);
		data.putInt("up_x", upX);
		data.putInt("up_y", upY);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	private WeakReference<Activity> activityRef;
	Context mContext;
	String adKey;

	private boolean isInStream = true;

	String slotId;
	private ActivityDelegate delegate;
	AdInfo adInfo;
	private String landingUrl;
	private String imageUrl;

	LandingPageView landingView;
	private LandingPageView downloadPageView;
	private FrameLayout videoContainer;
	private MediaPlayer videoPlayer;

	private boolean isVideoShowing = true;
	boolean isLandingShown = false;
	private boolean startReported = false;
	private boolean downloadClicked = false;
	private boolean completionReported = false;
	boolean hasTouched = false;
	private int promptWidth, promptHeight;

	private int baseSize;

	private int downX = 0, downY = 0, upX = 0, upY = 0;

	private boolean videoPaused = false;
	private boolean videoEnded = false;
	
	/**
	 * Posts to the main looper so every message is handled on the UI thread whatever thread the
	 * player calls back on.
	 */
	private Handler mHandler = new VideoMessageHandler(this, Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState, ActivityDelegate delegate) {
		// The delegate runs first; if the SDK asks to finish on launch the activity is finished
		// but setup still continues below.
		delegate.onCreate(savedInstanceState, null);
		if (AdConfig.getInstance().finishOnLaunch) {
			if (activityRef != null && activityRef.get() != null) {
				activityRef.get().finish();
			}
		}
		this.delegate = delegate;
		
		// The window flags below need the live activity; without it nothing is set up.
		if (activityRef == null || activityRef.get() == null)
			return;
		
		// requestWindowFeature must run before any setContentView, which createVideoView and
		// showLandingView call later.
		activityRef.get().requestWindowFeature(Window.FEATURE_NO_TITLE);
		activityRef
				.get()
				.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activityRef.get().getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		
		activityRef.get().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Sizes are converted from dp once here; for example 33dp at density 2.0 gives a baseSize
		// of 66 pixels.
		baseSize = DensityUtil.dp2px(mContext, 33.0F);
		promptWidth = DensityUtil.dp2px(mContext, 320.0F);
		promptHeight = DensityUtil.dp2px(mContext, 165.0F);

		Intent intent = activityRef.get().getIntent();
		adKey = intent.getStringExtra("videoAdKey");
		slotId = intent.getStringExtra("videoSlotid");

		AdInfo info = AdTracker.getAdInfo(adKey, slotId);
		isInStream = info.isInStream();
		
		landingUrl = info.getLandingUrl();
		imageUrl = info.getImageUrl();

		// A slot type of 0 skips views and playback, leaving an empty activity.
		if (AdTracker.getSlotType(slotId) != 0) {
			adInfo = AdTracker.getAdInfo(adKey, slotId);
			setupViews();
			// Playback failures are only logged so onCreate still completes.
			try {
				startVideoStream();
			} catch (Exception e) {
				new TrackingLogger().log(e.getMessage());
			}
		}
	}

	@Override
	public void onDestroy() {
		if (landingView != null) landingView.onDestroy();
		if (downloadPageView != null) downloadPageView.onDestroy();
		// Drops pending messages so none reach the presenter after the activity is gone.
		if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
		sCallback = null;
		if (videoContainer != null) {
			videoContainer.removeAllViews();
			videoContainer = null;
		}
		delegate.onDestroy();
	}

	@Override
	public void onStart() {
		delegate.onStart();

	}

	@Override
	public void onStop() {
		delegate.onStop();

	}

	@Override
	public void onPause() {
		delegate.onPause();
		if (landingView != null) landingView.onPause();
		if (downloadPageView != null) downloadPageView.onPause();
		if (videoPlayer != null) videoPlayer.onPause();
	}

	@Override
	public void onResume() {
		delegate.onResume();
		if (landingView != null) landingView.onResume();
		if (downloadPageView != null) downloadPageView.onResume();
		// Playback stays paused on resume while the download page holds it paused.
		if (videoPlayer != null && !videoPaused) {
			videoPlayer.onResume();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back is consumed so the ad cannot be dismissed with the back key.
		case KeyEvent.KEYCODE_BACK:
			result = true;
			break;
		default:
			result = delegate.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		delegate.onBackPressed();
	}

	private void setupViews() {
		if (isInStream) {
			createVideoView();
		}
		if (adInfo.hasLandingView()) {
			createLandingView();
		}
	}

	final void startVideoStream() {
		AdInfo adData = adInfo;
		// Only ad type 3 plays; when not in-stream the landing page is shown at once.
		if (adData.getAdType() == 3) {
			if (!isInStream) {
				if (!adInfo.hasLandingView()) {
					createLandingView();
				}
				showLandingView();
			} else {
				if (videoPlayer != null) {
					videoPlayer.playVideo(adData.getVideoUrl(), "videoInStream", isLandingShown);
				}
			}
		}
	}

	final void createVideoView() {

		ViewGroup.LayoutParams fp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		videoContainer = new FrameLayout(mContext);
		videoContainer.setLayoutParams(fp);

		FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		videoPlayer = new MediaPlayer(mContext, sSoundEnabled);
		videoPlayer.setVideoPlayerListener(this);
		videoPlayer.setLayoutParams(fillParams);
		isVideoShowing = true;
		
		int downloadType = adInfo.getDownloadType();
		// Download type 2 downloads directly, type 1 opens a download details page first.
		if (downloadType == 2) {
			videoPlayer.setDownloadViewText("立即下载 >");
		} else if (downloadType == 1) {
			videoPlayer.setDownloadViewText("详情点击 >");
		}

		videoContainer.addView(videoPlayer);
		// The download page sits hidden over the player in the same container until
		// showDownloadPage reveals it.
		if (downloadType == 1) {
			downloadPageView = new LandingPageView(mContext, adInfo.isInStream(), true);
			downloadPageView.setSize(baseSize);
			downloadPageView.setLayoutParams(fillParams);
			downloadPageView.setVisibility(View.GONE);
			downloadPageView.setCloseViewClickListener(DownloadPageCloseListener.create(this));
			videoContainer.addView(downloadPageView);
		}
		
		if (activityRef != null && activityRef.get() != null) {
			activityRef.get().setContentView(videoContainer);
		}
	}
	
	final void onDownloadPageClose(View view) {
		if (videoEnded) {
			// After playback ended there is nothing to return to, so closing the page closes the
			// ad.
			mHandler.sendEmptyMessage(10);
		} else {
			videoPaused = false;
			downloadPageView.setVisibility(View.GONE);
			if (videoPlayer != null) {
				videoPlayer.onResume();
			}
		}
	}

	private void createLandingView() {
		boolean isInStream = adInfo.isInStream();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		landingView = new LandingPageView(mContext, isInStream);
		landingView.setHandler(mHandler);
		landingView.setSize(baseSize);

		String landingPageUrl = adInfo.getLandingPageUrl();
		// A landing page URL from the ad data takes priority over the URL read in onCreate.
		if (!TextUtils.isEmpty(landingPageUrl)) {
			landingView.setLandingUrl(adInfo.getLandingPageUrl());
		} else {
			landingView.setLandingViewUrl(landingUrl);
		}
		landingView.setLayoutParams(params);
		landingView.setCloseViewClickListener(LandingCloseListener.create(this));
		landingView.setLandingViewDownloadListener(DownloadStartListener.create(this));
		landingView.setLookBackViewClickListener(LookBackListener.create(this));
	}
	
	final void onLandingClose(View view) {
		mHandler.sendEmptyMessage(10);
	}

	/**
	 * Reports the download through messages 15 and 19 only; unlike startDownload it does not
	 * enqueue the file.
	 */
	final void startDownloadFromLanding(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		mHandler.sendEmptyMessage(15);
		
		Message msg = Message.obtain();
		msg.what = 19;
		Bundle data = new Bundle();
		data.putString("url", url);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	final void onLookBackClick(View view) {
		mHandler.sendEmptyMessage(13);
	}

	private void checkNetworkBeforeDownload() {
		// Any network other than Wi-Fi shows the prompt and skips the download.
		if (!NetworkUtils.isWifi(mContext)) {
			showNetPrompt(PromptType.NET_NO_OK, "当前网络环境不佳，请稍后再试");
		} else {
			mHandler.sendEmptyMessage(12);
		}
	}

	private void showNetPrompt(final PromptType promptType, String content) {
		final NetPromptView promptView = new NetPromptView(mContext);
		promptView.setContent(content, "确定");
		promptView.setSize(promptWidth, promptHeight);
		promptView.setConfirmViewClickListener(NetPromptConfirmListener.create(this, promptView, promptType));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				promptWidth, promptHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		promptView.setLayoutParams(params);

		// The prompt is attached to whichever view is on screen and must be removed from the same
		// one in onNetPromptConfirm.
		if (isVideoShowing) {
			if (videoPlayer != null) {
				videoPlayer.addView(promptView);
				videoPlayer.onPause();
			}
		} else {
			landingView.addView(promptView);
		}
	}

	final void onNetPromptConfirm(NetPromptView promptView, PromptType promptType, View v) {
		if (isVideoShowing) {
			if (videoPlayer != null) {
				videoPlayer.removeView(promptView);
				videoPlayer.onResume();
			}
		} else {
			landingView.removeView(promptView);
		}

		// Only the NO_WIFI prompt goes on to the download step; NET_NO_OK just dismisses.
		if (promptType == PromptType.NO_WIFI) {
			mHandler.sendEmptyMessage(12);
		}
	}

	private void showDownloadPage() {
		// videoPaused keeps onResume from restarting the video behind the download page.
		videoPaused = true;
		if (videoPlayer != null) {
			videoPlayer.onPause();
		}
		if (activityRef.get() != null) {
			activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (adInfo != null && !adInfo.isHtmlLanding()) {
			downloadPageView.setSize(baseSize);
			downloadPageView.setHandler(mHandler);
			downloadPageView.setLandingViewDownloadListener(WebDownloadListener.create(this));
			downloadPageView.setLandingViewUrl(landingUrl);
		} else {
			downloadPageView.loadLandingUrl(imageUrl, false);
		}
		downloadPageView.setVisibility(View.VISIBLE);
		isVideoShowing = false;
		downloadPageView.hide();
		downloadPageView.show();
	}
	
	/**
	 * Reports the download, then enqueues it; downloadApk closes the activity on success.
	 */
	final void startDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		mHandler.sendEmptyMessage(15);
		Message msg = Message.obtain();
		msg.what = 19;

		Bundle data = new Bundle();
		data.putString("url", url);
		msg.setData(data);
		mHandler.sendMessage(msg);

		downloadApk(mContext, url);
	}

	private void showLandingView() {
		if (activityRef == null || activityRef.get() == null)
			return;
		activityRef.get().setContentView(landingView);
		// Dropping the player means later prompts attach to the landing view.
		isVideoShowing = false; videoPlayer = null;
		landingView.hide(); landingView.show();
		mHandler.sendEmptyMessage(9);
	}

	/**
	 * triggerType is the message code; only a click (18) opens the download page for type 1.
	 */
	final void performClickDownload(int triggerType) {
		if (AdTracker.getSlotType(slotId) != 0) {
			AdInfo info = AdTracker.getAdInfo(adKey, slotId);
			if (info.getDownloadUrl() == null) {
				LogUtils.e("performClickDownload ad url is null");
				return;
			}
			AdTracker.trackDownload(info, slotId);
			int downloadType = info.getDownloadType();
			if (downloadType == 2) {
				checkNetworkBeforeDownload();
			} else if (downloadType == 1 && triggerType == 18) {
				showDownloadPage();
			}
		}
	}

	final void requestStoragePermissionAndDownload(int triggerType) {
		// A repeated click shows a toast but still goes through the permission step again.
		if (downloadClicked) {
			ToastUtils.show(mContext, "已经点击过了！");
		}
		// Targeting below API 23, storage permission is granted at install, so no runtime request is made.
		if (AdConfig.getInstance().getTargetSdkVersion() < Build.VERSION_CODES.M) {
			downloadClicked = true;
			AdTracker.startDownloadService(mContext, adKey, triggerType, slotId);
		} else {
			boolean hasPermission = PermissionUtils.getInstance().hasPermission(
							mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (hasPermission) {
				downloadClicked = true;
				AdTracker.startDownloadService(mContext, adKey, triggerType, slotId);
			} else {
				PermissionUtils.getInstance().requestPermission(activityRef.get(), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		}
	}
	
	final void closeActivity() {
		AdTracker.trackClose(false, adKey, slotId);
		if (activityRef != null && activityRef.get() != null) {
			activityRef.get().finish();
			activityRef.get().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	private void downloadApk(Context context, String url) {
		try {
			String fileName = StringUtils.getFileName(url) + ".apk";
			// The file name is the name taken from the URL plus ".apk", stored in the SDK download
			// directory.
			File local = new File(new File(AdConfig.getInstance().downloadDir), fileName);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setAllowedOverRoaming(false);
			request.setDestinationUri(Uri.fromFile(local));
			// The record keeps the DownloadManager id so the finished download can be matched
			// later.
			long downloadId = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
			DownloadRecord record = new DownloadRecord();
			record.downloadId = downloadId;
			record.initState = 512L;
			DownloadDao dao = new DownloadDao(context);
			record.id = dao.insert(record);
			
			closeActivity();
		} catch (Exception e) {
			LogUtils.e("downloadApk error!", e);
		}
	}

	/**
	 * NET_NO_OK only dismisses the prompt; NO_WIFI continues to the download.
	 */
	enum PromptType {
		NET_NO_OK, NO_WIFI
	}

}
