/*
 * Calls adjustVideoSize on the callback's view; SurfaceCallbackAdapter posts it to the main looper
 * after each surface change.
 */
package com.veltatra.client.ads.internals.adviews.video;

class SurfaceLayoutTask implements Runnable
{
    final SurfaceCallbackAdapter callback;
    
    SurfaceLayoutTask(SurfaceCallbackAdapter callback)
    {
        this.callback = callback;
    }
    
    @Override
    public void run()
    {
        this.callback.view.adjustVideoSize();
    }
}
