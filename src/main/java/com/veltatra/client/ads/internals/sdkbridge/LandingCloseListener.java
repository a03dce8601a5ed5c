package com.veltatra.client.ads.internals.sdkbridge;

import android.view.View;

/**
 * Passes landing page close clicks to the presenter, which closes the ad.
 */
final class LandingCloseListener implements View.OnClickListener {
	
	private final VideoAdPresenter owner;
	
	private LandingCloseListener(VideoAdPresenter owner) {
		this.owner = owner;
	}
	
	public static View.OnClickListener create(VideoAdPresenter owner) {
		return new LandingCloseListener(owner);
	}

	@Override
	public void onClick(View v) {
		owner.onLandingClose(v);
	}

}
