/*
 * Turns a click into MediaPlayer.onCloseClick(v) on the player fixed at construction. Instances
 * come only from create.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.view.View;

/**
 * Click listener that forwards to the player's onCloseClick.
 */
final class CloseClickListener implements View.OnClickListener
{
    private final MediaPlayer player;
    
    private CloseClickListener(MediaPlayer player)
    {
        this.player = player;
    }
    
    public static View.OnClickListener create(MediaPlayer player)
    {
        return new CloseClickListener(player);
    }
    
    @Override
    public void onClick(View v)
    {
        this.player.onCloseClick(v);
    }
}
