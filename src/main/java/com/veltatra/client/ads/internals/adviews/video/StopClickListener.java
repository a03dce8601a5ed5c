package com.veltatra.client.ads.internals.adviews.video;

import android.view.View;

/**
 * Click listener that forwards to the player's onPromptCloseClick.
 */
final class StopClickListener implements View.OnClickListener
{
    private final MediaPlayer player;
    
    private StopClickListener(MediaPlayer param1)
    {
        this.player = param1;
    }
    
    public static View.OnClickListener create(MediaPlayer param1)
    {
        return new StopClickListener(param1);
    }
    
    @Override
    public void onClick(View paramView)
    {
        this.player.onPromptCloseClick(paramView);
    }
}
