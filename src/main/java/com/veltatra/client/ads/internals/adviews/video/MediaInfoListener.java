/*
 * Claims every MediaPlayer info event for the MediaPlayerView by returning true, without acting on
 * any of them.
 */
package com.veltatra.client.ads.internals.adviews.video;

class MediaInfoListener implements android.media.MediaPlayer.OnInfoListener
{
    final MediaPlayerView view;
    
    MediaInfoListener(MediaPlayerView view)
    {
        this.view = view;
    }
    
    @Override
    public boolean onInfo(android.media.MediaPlayer mp, int what, int extra)
    {
        return true;
    }
}
