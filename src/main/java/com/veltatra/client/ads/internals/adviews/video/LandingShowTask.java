package com.veltatra.client.ads.internals.adviews.video;

class LandingShowTask implements Runnable
{
    final LandingPageView view;
    
    LandingShowTask(LandingPageView param1)
    {
        this.view = param1;
    }
    
    @Override
    public void run()
    {
        // Value 0 is View.VISIBLE; this reveals the close button.
        this.view.closeView.setVisibility(0);
    }
}
