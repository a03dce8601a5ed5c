package com.veltatra.client.ads.internals.adviews.video;

/**
 * Swallows all info events; returning true marks them handled.
 */
class MediaInfoListener implements android.media.MediaPlayer.OnInfoListener
{
    final MediaPlayerView view;
    
    MediaInfoListener(MediaPlayerView param1)
    {
        this.view = param1;
    }
    
    @Override
    public boolean onInfo(android.media.MediaPlayer paramMediaPlayer, int paramInt1, int paramInt2)
    {
        return true;
    }
}
