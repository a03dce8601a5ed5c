package com.veltatra.client.ads.internals.adviews.video;

/**
 * Runs the view's size adjustment on behalf of the surface callback.
 */
class SurfaceLayoutTask implements Runnable
{
    final SurfaceCallbackAdapter callback;
    
    SurfaceLayoutTask(SurfaceCallbackAdapter param1)
    {
        this.callback = param1;
    }
    
    @Override
    public void run()
    {
        this.callback.view.adjustVideoSize();
    }
}
