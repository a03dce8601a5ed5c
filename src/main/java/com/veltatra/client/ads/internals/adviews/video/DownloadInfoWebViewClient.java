/*
 * Sends each link on the download-info page to IntentUtils.handleUrl with the view's context, and
 * loads it in the same WebView only when that call returns false. Finished page loads are logged.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltatra.client.ads.internals.utils.IntentUtils;
import com.veltatra.client.ads.internals.utils.LogUtils;

class DownloadInfoWebViewClient extends WebViewClient
{
    final LandingPageView view;
    
    DownloadInfoWebViewClient(LandingPageView view)
    {
        this.view = view;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url)
    {
        LogUtils.log("DownloadInfoPageView shouldOverrideUrlLoading: " + url);
        if (!IntentUtils.handleUrl(this.view.mContext, url, true)) webView.loadUrl(url);
        // Always returns true, so the WebView never navigates on its own; loads happen only
        // through the loadUrl call above.
        return true;
    }
    
    @Override
    public void onPageFinished(WebView webView, String url)
    {
        super.onPageFinished(webView, url);
        LogUtils.log("DownloadInfoPageView onPageFinished: " + url);
    }
}
