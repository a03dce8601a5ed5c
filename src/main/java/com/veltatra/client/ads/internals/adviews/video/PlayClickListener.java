package com.veltatra.client.ads.internals.adviews.video;

import android.view.View;

/**
 * Click listener that forwards to the player's onCloseClick.
 */
final class PlayClickListener implements View.OnClickListener
{
    private final MediaPlayer player;
    
    private PlayClickListener(MediaPlayer param1)
    {
        this.player = param1;
    }
    
    public static View.OnClickListener create(MediaPlayer param1)
    {
        return new PlayClickListener(param1);
    }
    
    @Override
    public void onClick(View paramView)
    {
        this.player.onCloseClick(paramView);
    }
}
