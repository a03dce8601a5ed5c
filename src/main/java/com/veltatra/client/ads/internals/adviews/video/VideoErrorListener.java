/*
 * On any MediaPlayer error, sets the view's current and target state to -1 and returns true, so
 * the completion listener is not called and no callback is told.
 */
package com.veltatra.client.ads.internals.adviews.video;

class VideoErrorListener implements android.media.MediaPlayer.OnErrorListener
{
    final MediaPlayerView view;
    
    VideoErrorListener(MediaPlayerView view)
    {
        this.view = view;
    }
    
    @Override
    public boolean onError(android.media.MediaPlayer mp, int what, int extra)
    {
        this.view.currentState = -1;
        this.view.targetState = -1;
        return true;
    }
}
