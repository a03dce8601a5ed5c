/*
 * Forwards MediaPlayer errors to the view's playerCallback with the arguments shifted: for
 * example, what 1 and extra -1004 become onError(0, -1004, "1").
 */
package com.veltatra.client.ads.internals.adviews.video;

class CustomerErrorListener implements android.media.MediaPlayer.OnErrorListener
{
    final CustomerVideoView view;
    
    CustomerErrorListener(CustomerVideoView view)
    {
        this.view = view;
    }
    
    @Override
    public boolean onError(android.media.MediaPlayer mp, int what, int extra)
    {
        if (this.view.playerCallback != null) this.view.playerCallback.onError(0, extra, String.valueOf(what));
        // Returning false leaves the error unhandled, so MediaPlayer goes on to call the
        // completion listener as well.
        return false;
    }
}
