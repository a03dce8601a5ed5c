/*
 * Passes download clicks from DownloadTipView, with their press and release coordinates, to the
 * player's videoPlayerListener, and drops them when no listener is set.
 */
package com.veltatra.client.ads.internals.adviews.video;

class DownloadTipListener implements DownloadTipView.DownloadClickListener
{
    final MediaPlayer player;
    
    DownloadTipListener(MediaPlayer player)
    {
        this.player = player;
    }
    
    @Override
    public void onDownloadClick(int downX, int downY, int upX, int upY)
    {
        if (this.player.videoPlayerListener != null) this.player.videoPlayerListener.onDownloadClick(downX, downY, upX, upY);
    }
}
