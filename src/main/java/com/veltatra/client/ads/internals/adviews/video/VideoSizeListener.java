package com.veltatra.client.ads.internals.adviews.video;

/**
 * Keeps the surface buffer size equal to the video size; zero sizes are ignored until real
 * dimensions arrive.
 */
class VideoSizeListener implements android.media.MediaPlayer.OnVideoSizeChangedListener
{
    final MediaPlayerView view;
    
    VideoSizeListener(MediaPlayerView param1)
    {
        this.view = param1;
    }
    
    @Override
    public void onVideoSizeChanged(android.media.MediaPlayer paramMediaPlayer, int paramInt1, int paramInt2)
    {
        this.view.videoWidth = paramInt1;
        this.view.videoHeight = paramInt2;
        if ((this.view.videoWidth != 0) && (this.view.videoHeight != 0))
        {
            this.view.surfaceView.getHolder().setFixedSize(this.view.videoWidth, this.view.videoHeight);
            this.view.surfaceView.requestLayout();
        }
    }
}
