package com.veltatra.client.ads.internals.adviews.video;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltatra.client.ads.internals.utils.IntentUtils;
import com.veltatra.client.ads.internals.utils.LogUtils;

/**
 * WebView client for the download info page, routing links through IntentUtils first.
 */
class DownloadInfoWebViewClient extends WebViewClient
{
    final LandingPageView view;
    
    DownloadInfoWebViewClient(LandingPageView param1)
    {
        this.view = param1;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)
    {
        LogUtils.log("DownloadInfoPageView shouldOverrideUrlLoading: " + paramString);
        // If IntentUtils does not handle the URL, it loads in this WebView; returning true keeps
        // the system from also opening it.
        if (!IntentUtils.handleUrl(this.view.mContext, paramString, true)) paramWebView.loadUrl(paramString);
        return true;
    }
    
    @Override
    public void onPageFinished(WebView paramWebView, String paramString)
    {
        super.onPageFinished(paramWebView, paramString);
        LogUtils.log("DownloadInfoPageView onPageFinished: " + paramString);
    }
}
