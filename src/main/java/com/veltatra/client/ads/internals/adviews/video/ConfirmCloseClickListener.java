/*
 * Turns a click into MediaPlayer.onConfirmCloseClick(v) on the player fixed at construction.
 * Instances come only from create.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.view.View;

/**
 * Click listener that forwards to the player's onConfirmCloseClick.
 */
final class ConfirmCloseClickListener implements View.OnClickListener
{
    private final MediaPlayer player;
    
    private ConfirmCloseClickListener(MediaPlayer player)
    {
        this.player = player;
    }
    
    public static View.OnClickListener create(MediaPlayer player)
    {
        return new ConfirmCloseClickListener(player);
    }
    
    @Override
    public void onClick(View v)
    {
        this.player.onConfirmCloseClick(v);
    }
}
