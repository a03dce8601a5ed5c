/*
 * Records a new video size on the view. When both sides are nonzero, it also fixes the surface
 * buffer to that size and requests a layout; a zero size updates the fields only.
 */
package com.veltatra.client.ads.internals.adviews.video;

class VideoSizeListener implements android.media.MediaPlayer.OnVideoSizeChangedListener
{
    final MediaPlayerView view;
    
    VideoSizeListener(MediaPlayerView view)
    {
        this.view = view;
    }
    
    @Override
    public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height)
    {
        this.view.videoWidth = width;
        this.view.videoHeight = height;
        if ((this.view.videoWidth != 0) && (this.view.videoHeight != 0))
        {
            this.view.surfaceView.getHolder().setFixedSize(this.view.videoWidth, this.view.videoHeight);
            this.view.surfaceView.requestLayout();
        }
    }
}
