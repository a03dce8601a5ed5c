/*
 * Runnable that shows the landing view's close view when run; since it touches a view, it must run
 * on the UI thread.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.view.View;

class LandingShowTask implements Runnable
{
    final LandingPageView view;
    
    LandingShowTask(LandingPageView view)
    {
        this.view = view;
    }
    
    @Override
    public void run()
    {
        this.view.closeView.setVisibility(View.VISIBLE);
    }
}
