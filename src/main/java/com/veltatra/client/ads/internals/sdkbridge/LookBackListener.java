package com.veltatra.client.ads.internals.sdkbridge;

import android.view.View;

/**
 * Passes the look-back click to the presenter, which replays the video.
 */
final class LookBackListener implements View.OnClickListener {
	
	private final VideoAdPresenter owner;
	
	private LookBackListener(VideoAdPresenter owner) {
		this.owner = owner;
	}
	
	public static View.OnClickListener create(VideoAdPresenter owner) {
		return new LookBackListener(owner);
	}

	@Override
	public void onClick(View v) {
		owner.onLookBackClick(v);
	}

}
