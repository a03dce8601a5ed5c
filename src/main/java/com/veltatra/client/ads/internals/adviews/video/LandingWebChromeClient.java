/*
 * Keeps the LandingPageView it serves but overrides nothing, so the WebChromeClient defaults
 * apply.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.webkit.WebChromeClient;

class LandingWebChromeClient extends WebChromeClient
{
    final LandingPageView view;
    
    LandingWebChromeClient(LandingPageView view)
    {
        this.view = view;
    }
    
}
