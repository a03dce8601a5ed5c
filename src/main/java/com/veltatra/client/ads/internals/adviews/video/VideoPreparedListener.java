/*
 * Finishes preparation in this order: it stops loading, sets state 2, notifies the callback,
 * records and applies the video size, seeks to any saved position, and then starts playback if
 * play was requested.
 */
package com.veltatra.client.ads.internals.adviews.video;

class VideoPreparedListener implements android.media.MediaPlayer.OnPreparedListener
{
    final MediaPlayerView view;
    
    VideoPreparedListener(MediaPlayerView view)
    {
        this.view = view;
    }
    
    @Override
    public void onPrepared(android.media.MediaPlayer mp)
    {
        this.view.stopLoading();
        this.view.currentState = 2;
        if (this.view.playerCallback != null) this.view.playerCallback.onVideoPrepared();
        this.view.videoWidth = mp.getVideoWidth();
        this.view.videoHeight = mp.getVideoHeight();
        this.view.adjustVideoSize();
        int seekPosition = this.view.seekWhenPrepared;
        if (seekPosition != 0) this.view.seekTo(seekPosition);
        // When the size is known, playback starts here only if the surface already matches it;
        // otherwise a later surfaceChanged with matching size starts it. When the width or height
        // is 0, playback starts whenever the target state is 3.
        if ((this.view.videoWidth != 0) && (this.view.videoHeight != 0))
        {
            this.view.surfaceView.getHolder().setFixedSize(this.view.videoWidth, this.view.videoHeight);
            if ((this.view.surfaceWidth == this.view.videoWidth) && (this.view.surfaceHeight == this.view.videoHeight) && (this.view.targetState == 3)) this.view.start();
        }
        else if (this.view.targetState == 3) this.view.start();
    }
}
