/*
 * Performs one progress tick: it sends message 2 with the current position and the tick counter,
 * advances the counter by 1000, and reposts the player's progressRunnable 1000 ms later.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.os.Message;

class ProgressUpdateTask implements Runnable
{
    final MediaPlayer player;
    
    ProgressUpdateTask(MediaPlayer player)
    {
        this.player = player;
    }
    
    @Override
    public void run()
    {
        // Clearing pending copies first keeps only one tick scheduled, even if the runnable was
        // also posted from elsewhere.
        this.player.handler.removeCallbacks(this.player.progressRunnable);
        Message message = this.player.handler.obtainMessage();
        message.what = 2;
        message.arg1 = this.player.videoView == null ? 0 : this.player.videoView.getCurrentPosition();
        // arg2 is the counter value before the increment, so each tick carries a value 1000 higher
        // than the one before.
        message.arg2 = this.player.playProgress;
        this.player.playProgress += 1000;
        this.player.handler.sendMessage(message);
        this.player.handler.postDelayed(this.player.progressRunnable, 1000L);
    }
}
