/*
 * A WebView for landing pages that runs JavaScript and keeps link navigation inside itself. Its
 * chrome client forwards every progress change to onProgress. onProgress passes values below 100
 * to the IndexListener's onSelect and onRangeChanged(0, progress), and calls onClear at 100.
 */
package com.veltatra.client.ads.internals.adviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltatra.client.ads.internals.callback.IndexListener;

/**
 * 落地页 WebView：加载进度通过 IndexListener 通知，页面跳转留在本 WebView 内
 */
public class CustomerWebView extends WebView {
    private IndexListener indexListener;

    @SuppressLint("SetJavaScriptEnabled")
    public CustomerWebView(Context context, IndexListener listener) {
        super(context);
        this.indexListener = listener;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new InnerWebViewClient());
        setWebChromeClient(new ProgressChromeClient(this));
    }

    /**
     * indexListener is used without a null check, so it must be non-null before the first page
     * starts loading.
     */
    final void onProgress(int progress) {
        // 未加载完显示进度条，加载完成后清除
        if (progress < 100) {
            indexListener.onSelect(progress);
            indexListener.onRangeChanged(0, progress);
        } else {
            indexListener.onClear();
        }
    }

    private static class ProgressChromeClient extends WebChromeClient {
        private final CustomerWebView view;

        ProgressChromeClient(CustomerWebView view) {
            this.view = view;
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            view.onProgress(newProgress);
        }
    }

    private static class InnerWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // 在当前 WebView 内打开，不交给外部浏览器
            webView.loadUrl(url);
            // Returning true after loadUrl marks the URL as handled here, so no outside app is
            // asked to open it.
            return true;
        }
    }
}
