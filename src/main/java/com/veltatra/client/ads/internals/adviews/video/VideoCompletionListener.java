/*
 * Sets the view's current and target state to 5 before telling the callback, so a later surface
 * change, which needs target state 3, will not restart playback.
 */
package com.veltatra.client.ads.internals.adviews.video;

class VideoCompletionListener implements android.media.MediaPlayer.OnCompletionListener
{
    final MediaPlayerView view;
    
    VideoCompletionListener(MediaPlayerView view)
    {
        this.view = view;
    }
    
    @Override
    public void onCompletion(android.media.MediaPlayer mp)
    {
        this.view.currentState = 5;
        this.view.targetState = 5;
        if (this.view.playerCallback != null) this.view.playerCallback.onVideoCompletion();
    }
}
