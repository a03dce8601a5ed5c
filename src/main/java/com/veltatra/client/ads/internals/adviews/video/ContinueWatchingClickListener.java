/*
 * Turns a click into MediaPlayer.onContinueWatchingClick(v) on the player fixed at construction.
 * Instances come only from create.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.view.View;

/**
 * Click listener that forwards to the player's onContinueWatchingClick.
 */
final class ContinueWatchingClickListener implements View.OnClickListener
{
    private final MediaPlayer player;
    
    private ContinueWatchingClickListener(MediaPlayer player)
    {
        this.player = player;
    }
    
    public static View.OnClickListener create(MediaPlayer player)
    {
        return new ContinueWatchingClickListener(player);
    }
    
    @Override
    public void onClick(View v)
    {
        this.player.onContinueWatchingClick(v);
    }
}
