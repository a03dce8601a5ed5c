package com.veltatra.client.ads.internals.adviews.video;

/**
 * Forwards playback completion to the view's player callback, if one is set.
 */
class CustomerCompletionListener implements android.media.MediaPlayer.OnCompletionListener
{
    final CustomerVideoView view;
    
    CustomerCompletionListener(CustomerVideoView param1)
    {
        this.view = param1;
    }
    
    @Override
    public void onCompletion(android.media.MediaPlayer paramMediaPlayer)
    {
        if (this.view.playerCallback != null) this.view.playerCallback.onVideoCompletion();
    }
}
