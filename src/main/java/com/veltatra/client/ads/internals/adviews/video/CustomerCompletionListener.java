/*
 * Forwards MediaPlayer completion to the view's playerCallback as onVideoCompletion, and does
 * nothing when no callback is set.
 */
package com.veltatra.client.ads.internals.adviews.video;

class CustomerCompletionListener implements android.media.MediaPlayer.OnCompletionListener
{
    final CustomerVideoView view;
    
    CustomerCompletionListener(CustomerVideoView view)
    {
        this.view = view;
    }
    
    @Override
    public void onCompletion(android.media.MediaPlayer mp)
    {
        if (this.view.playerCallback != null) this.view.playerCallback.onVideoCompletion();
    }
}
