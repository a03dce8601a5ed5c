/*
 * Handles navigation for the landing page. Links go to IntentUtils.handleUrl first and load in the
 * same WebView only when that call returns false. Interactive templates are started once a page
 * finishes, and any SSL error ends the load.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltatra.client.ads.internals.utils.IntentUtils;
import com.veltatra.client.ads.internals.utils.LogUtils;

class LandingWebViewClient extends WebViewClient
{
    final LandingPageView view;
    
    LandingWebViewClient(LandingPageView view)
    {
        this.view = view;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url)
    {
        LogUtils.log("LandingView shouldOverrideUrlLoading: " + url);
        if (!IntentUtils.handleUrl(this.view.mContext, url, true)) webView.loadUrl(url);
        // Always returns true, so every load goes through the explicit path above rather than the
        // WebView's default navigation.
        return true;
    }
    
    @Override
    public void onPageFinished(WebView webView, String url)
    {
        super.onPageFinished(webView, url);
        // Interactive templates get their video started through page script, then message 16 goes
        // to the landing view's handler when one is set.
        if (this.view.interactionTemplate)
        {
            webView.loadUrl("javascript:AutoPlayVideo()");
            if (this.view.handler != null) this.view.handler.sendEmptyMessage(16);
        }
    }
    
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error)
    {
        // Any certificate error cancels the load, so a page that fails the TLS check is never
        // shown.
        handler.cancel();
    }
}
