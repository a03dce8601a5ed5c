package com.veltatra.client.ads.internals.adviews.video;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltatra.client.ads.internals.utils.IntentUtils;
import com.veltatra.client.ads.internals.utils.LogUtils;

/**
 * WebView client for the landing page: routes links externally when possible and auto-starts
 * interactive templates.
 */
class LandingWebViewClient extends WebViewClient
{
    final LandingPageView view;
    
    LandingWebViewClient(LandingPageView param1)
    {
        this.view = param1;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)
    {
        LogUtils.log("LandingView shouldOverrideUrlLoading: " + paramString);
        // Unhandled URLs load in place; returning true stops the default load.
        if (!IntentUtils.handleUrl(this.view.mContext, paramString, true)) paramWebView.loadUrl(paramString);
        return true;
    }
    
    @Override
    public void onPageFinished(WebView paramWebView, String paramString)
    {
        super.onPageFinished(paramWebView, paramString);
        // Interactive templates get their video started through page script, then message 16 goes
        // to the landing view's handler when one is set.
        if (this.view.interactionTemplate)
        {
            paramWebView.loadUrl("javascript:AutoPlayVideo()");
            if (this.view.handler != null) this.view.handler.sendEmptyMessage(16);
        }
    }
    
    @Override
    public void onReceivedSslError(WebView paramWebView, SslErrorHandler paramSslErrorHandler, SslError paramSslError)
    {
        // Any SSL error cancels the load.
        paramSslErrorHandler.cancel();
    }
}
