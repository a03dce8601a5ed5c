package com.veltatra.client.ads.internals.sdkbridge;

import android.webkit.DownloadListener;

/**
 * WebView download listener for the download page; it reports and enqueues the APK through
 * startDownload.
 */
final class WebDownloadListener implements DownloadListener {

	private final VideoAdPresenter owner;
	
	private WebDownloadListener(VideoAdPresenter owner) {
		this.owner = owner;
	}
	
	public static DownloadListener create(VideoAdPresenter owner) {
		return new WebDownloadListener(owner);
	}
	
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		owner.startDownload(url, userAgent, contentDisposition, mimetype, contentLength);
	}

}
