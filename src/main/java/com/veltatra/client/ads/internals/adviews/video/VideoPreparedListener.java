package com.veltatra.client.ads.internals.adviews.video;

/**
 * On prepare, marks the view prepared (state 2), sizes the surface and starts if play was
 * requested (target state 3).
 */
class VideoPreparedListener implements android.media.MediaPlayer.OnPreparedListener
{
    final MediaPlayerView view;
    
    VideoPreparedListener(MediaPlayerView param1)
    {
        this.view = param1;
    }
    
    @Override
    public void onPrepared(android.media.MediaPlayer paramMediaPlayer)
    {
        this.view.stopLoading();
        this.view.currentState = 2;
        if (this.view.playerCallback != null) this.view.playerCallback.onVideoPrepared();
        this.view.videoWidth = paramMediaPlayer.getVideoWidth();
        this.view.videoHeight = paramMediaPlayer.getVideoHeight();
        this.view.adjustVideoSize();
        int i = this.view.seekWhenPrepared;
        // A seek requested before preparation is applied now.
        if (i != 0) this.view.seekTo(i);
        if ((this.view.videoWidth != 0) && (this.view.videoHeight != 0))
        {
            this.view.surfaceView.getHolder().setFixedSize(this.view.videoWidth, this.view.videoHeight);
            // With a known video size, start only once the surface matches it, otherwise
            // surfaceChanged will start playback later.
            if ((this.view.surfaceWidth == this.view.videoWidth) && (this.view.surfaceHeight == this.view.videoHeight) && (this.view.targetState == 3)) this.view.start();
        }
        else if (this.view.targetState == 3) this.view.start();
    }
}
