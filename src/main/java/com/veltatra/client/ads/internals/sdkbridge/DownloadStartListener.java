package com.veltatra.client.ads.internals.sdkbridge;

import android.webkit.DownloadListener;

/**
 * WebView download listener for the landing page; it reports the download but does not enqueue a
 * file itself.
 */
final class DownloadStartListener implements DownloadListener {

	private final VideoAdPresenter owner;
	
	private DownloadStartListener(VideoAdPresenter owner) {
		this.owner = owner;
	}
	
	public static DownloadListener create(VideoAdPresenter owner) {
		return new DownloadStartListener(owner);
	}
	
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		owner.startDownloadFromLanding(url, userAgent, contentDisposition, mimetype, contentLength);
	}
	
}
