package com.veltatra.client.ads.internals.adviews.video;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records touch-down and touch-up coordinates on the landing view for later click reports.
 */
class LandingTouchListener implements View.OnTouchListener
{
    final LandingPageView view;
    
    LandingTouchListener(LandingPageView param1)
    {
        this.view = param1;
    }
    
    @Override
    public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
    {
        switch (paramMotionEvent.getAction())
        {
            // Action 1 is ACTION_UP and action 0 is ACTION_DOWN.
            case 1: 
                this.view.upX = (int)paramMotionEvent.getX();
                this.view.upY = (int)paramMotionEvent.getY();
                break;
            case 0: 
                this.view.downX = (int)paramMotionEvent.getX();
                this.view.downY = (int)paramMotionEvent.getY();
                break;
        }
        // Returning false leaves the touch for the WebView to handle as usual.
        return false;
    }
}
