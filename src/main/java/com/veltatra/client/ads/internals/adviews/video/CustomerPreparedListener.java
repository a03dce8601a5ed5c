/*
 * Reports a prepared MediaPlayer to the view's playerCallback and then hides the view's loading
 * view.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.view.View;

class CustomerPreparedListener implements android.media.MediaPlayer.OnPreparedListener
{
    final CustomerVideoView view;
    
    CustomerPreparedListener(CustomerVideoView view)
    {
        this.view = view;
    }
    
    @Override
    public void onPrepared(android.media.MediaPlayer mp)
    {
        // The loading view is hidden only when a callback is set; without one it stays visible.
        if (this.view.playerCallback != null)
        {
            this.view.playerCallback.onVideoPrepared();
            if (this.view.loadingView != null) this.view.loadingView.setVisibility(View.GONE);
        }
    }
}
