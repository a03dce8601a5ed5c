package com.veltatra.client.ads.internals.sdkbridge;

import android.view.View;

/**
 * Passes download page close clicks to the presenter's onDownloadPageClose.
 */
final class DownloadPageCloseListener implements View.OnClickListener {

	private final VideoAdPresenter owner;
	
	private DownloadPageCloseListener(VideoAdPresenter owner) {
		this.owner = owner;
	}
	
	public static View.OnClickListener create(VideoAdPresenter owner) {
		return new DownloadPageCloseListener(owner);
	}
	
	@Override
	public void onClick(View v) {
		owner.onDownloadPageClose(v);
	}

}
