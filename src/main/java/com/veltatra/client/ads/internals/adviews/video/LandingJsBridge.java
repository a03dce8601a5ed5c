/*
 * Exposes methods that landing-page JavaScript can call through the WebView. These calls arrive on
 * a WebView thread rather than the UI thread, so their work consists of logging and sending
 * messages to the LandingPageView's handler, which acts on them. @Keep keeps the methods from
 * being removed when the code is shrunk, so script can still call them by name.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import com.veltatra.client.ads.internals.utils.LogUtils;

class LandingJsBridge
{
    final LandingPageView view;
    
    LandingJsBridge(LandingPageView view)
    {
        this.view = view;
    }
    
    @Keep
    @JavascriptInterface
    public void videoBegin()
    {
    }
    
    @Keep
    @JavascriptInterface
    public void videoComplete()
    {
        LogUtils.log("js call videoComplete()");
        // When the view has no handler, the page's call is logged and then dropped.
        if (this.view.handler != null) this.view.handler.sendEmptyMessage(17);
    }
    
    @Keep
    @JavascriptInterface
    public int supportPlay()
    {
        return 0;
    }
    
    @Keep
    @JavascriptInterface
    public void missionComplete()
    {
        LogUtils.log("js call missionComplete()");
        if (this.view.handler != null) this.view.handler.sendEmptyMessage(15);
    }
    
    @Keep
    @JavascriptInterface
    public boolean isSdk()
    {
        LogUtils.log("js call isSdk()");
        return true;
    }
    
    @JavascriptInterface
    @Keep
    public void clickevent()
    {
        LogUtils.log("js call clickevent()");
        // Message 11 carries the most recent touch-down and touch-up coordinates, which
        // LandingTouchListener stores on the view, so the receiver learns where the tap started
        // and ended.
        Message message = Message.obtain();
        message.what = 11;
        Bundle bundle = new Bundle();
        bundle.putInt("down_x", this.view.downX);
        bundle.putInt("down_y", this.view.downY);
        bundle.putInt("up_x", this.view.upX);
        bundle.putInt("up_y", this.view.upY);
        message.setData(bundle);
        this.view.handler.sendMessage(message);
    }
}
