package com.veltatra.client.ads.internals.adviews.video;

/**
 * Forwards download-tip clicks with their four coordinates to the player listener.
 */
class DownloadTipListener implements DownloadTipView.DownloadClickListener
{
    final MediaPlayer player;
    
    DownloadTipListener(MediaPlayer param1)
    {
        this.player = param1;
    }
    
    @Override
    public void onDownloadClick(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
        if (this.player.videoPlayerListener != null) this.player.videoPlayerListener.onDownloadClick(paramInt1, paramInt2, paramInt3, paramInt4);
    }
}
