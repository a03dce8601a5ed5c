package com.veltatra.client.ads.internals.adviews.video;

/**
 * Maps MediaPlayer errors onto the player callback, passing extra as the second code and what as
 * the message text.
 */
class CustomerErrorListener implements android.media.MediaPlayer.OnErrorListener
{
    final CustomerVideoView view;
    
    CustomerErrorListener(CustomerVideoView param1)
    {
        this.view = param1;
    }
    
    @Override
    public boolean onError(android.media.MediaPlayer paramMediaPlayer, int paramInt1, int paramInt2)
    {
        if (this.view.playerCallback != null) this.view.playerCallback.onError(0, paramInt2, String.valueOf(paramInt1));
        // Returning false lets MediaPlayer go on to also call its completion listener.
        return false;
    }
}
