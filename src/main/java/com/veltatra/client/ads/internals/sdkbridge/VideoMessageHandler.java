package com.veltatra.client.ads.internals.sdkbridge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.entity.TouchData;
import com.veltatra.client.ads.internals.utils.IntentUtils;

/**
 * Handles the video ad's UI and tracking messages on the main thread.
 */
class VideoMessageHandler extends Handler {

	final VideoAdPresenter owner;
	
	VideoMessageHandler(VideoAdPresenter owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		Bundle data = null;
		TouchData touchData = null;
		// Messages 11 and 18 carry touch coordinates in their data bundle; the rest carry no data.
		switch (msg.what) {
		case 16:
			if (VideoAdPresenter.sCallback != null) VideoAdPresenter.sCallback.onStart();
					
			AdTracker.trackEvent(owner.adKey, 101000, 0, owner.slotId);
			break;
		case 17:
			if (VideoAdPresenter.sCallback != null) VideoAdPresenter.sCallback.onVideoCompletion(false);
			AdTracker.trackEvent(owner.adKey, 101002, 0, owner.slotId);
			break;
		case 10:
			if (VideoAdPresenter.sCallback != null) VideoAdPresenter.sCallback.onFinish(false);
			AdTracker.trackEvent(owner.adKey, 2, 0, owner.slotId);
			owner.closeActivity();
			break;
		case 11:
		case 18:
			data = msg.getData();				
			touchData = new TouchData(owner.mContext);
			touchData.downX = data.getInt("down_x");
			touchData.downY = data.getInt("down_y");
			touchData.upX = data.getInt("up_x");
			touchData.upY = data.getInt("up_y");				
			// 11 is the replayed touch after playback, 18 a tap on the download button during
			// playback.
			if (msg.what == 11) {
				AdTracker.trackTouch(owner.adKey, 0, touchData, owner.slotId);
			} else if (msg.what == 18) {
				AdTracker.trackTouch(owner.adKey, 102012, touchData, owner.slotId);
			}
			
			if (!TextUtils.isEmpty(owner.adInfo.getDeepLink())) {
				Intent intent = IntentUtils.getDeepLinkIntent(owner.mContext, owner.adInfo.getDeepLink());
				if (intent != null) {
					AdTracker.trackEvent(owner.adKey, 102013, 0, owner.slotId);
					owner.mContext.startActivity(intent);
					// After a deep link only the replayed touch closes the ad; a tap during
					// playback leaves it open.
					if (msg.what == 11) {
						owner.closeActivity();
					}
					break;
				}
			}
			
			owner.performClickDownload(msg.what);
			break;
		case 12:
			owner.requestStoragePermissionAndDownload(msg.what);
			if (VideoAdPresenter.sCallback != null) {
				VideoAdPresenter.sCallback.onAdClick();
			}
			// A flow not started by a tap finishes and closes the ad; hasTouched is reset for the
			// next click.
			if (!owner.hasTouched) {
				if (VideoAdPresenter.sCallback != null) VideoAdPresenter.sCallback.onFinish(true);
				owner.closeActivity();
			}
			owner.hasTouched = false;
			break;
		case 13:
			// Set before replaying so completion and seek callbacks return to the landing page
			// rather than closing.
			owner.isLandingShown = true;

			owner.landingView.hide();
			owner.createVideoView();
			AdTracker.trackEvent(owner.adKey, 101052, 0, owner.slotId);
			owner.startVideoStream();				
			break;
		case 9:
			// Display events are reported only on the first viewing, not on a replay.
			if (!owner.isLandingShown) {
				AdTracker.trackEvent(owner.adKey, 100, 0, owner.slotId);
			}
			break;
		default:
			break;
		}
	}

}
