/*
 * Stores where the latest touch went down and where it came up into the view's downX/downY and
 * upX/upY. LandingJsBridge.clickevent later sends these values with message 11.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.view.MotionEvent;
import android.view.View;

class LandingTouchListener implements View.OnTouchListener
{
    final LandingPageView view;
    
    LandingTouchListener(LandingPageView view)
    {
        this.view = view;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_UP: 
                this.view.upX = (int)event.getX();
                this.view.upY = (int)event.getY();
                break;
            case MotionEvent.ACTION_DOWN: 
                this.view.downX = (int)event.getX();
                this.view.downY = (int)event.getY();
                break;
        }
        // Returning false leaves the event unconsumed, so the touched view still handles it as
        // usual.
        return false;
    }
}
