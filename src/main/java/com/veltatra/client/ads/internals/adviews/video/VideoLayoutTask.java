/*
 * Calls the view's adjustVideoSize when run, so that size fitting can be posted to a handler.
 */
package com.veltatra.client.ads.internals.adviews.video;

class VideoLayoutTask implements Runnable
{
    final MediaPlayerView view;
    
    VideoLayoutTask(MediaPlayerView view)
    {
        this.view = view;
    }
    
    @Override
    public void run()
    {
        this.view.adjustVideoSize();
    }
}
