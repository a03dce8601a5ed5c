/*
 * Carries out player actions for numbered messages on the looper it was built with. 0 follows
 * prepare, 1 follows start, 2 is a progress tick, 3 and 4 pause and resume, 5 suspends and then
 * reports a seek, 6 is completion and 7 is an error. PlayerCallbackAdapter sends 0, 1, 6 and 7,
 * ProgressUpdateTask sends 2, and case 4 can itself send 3.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PlayerMessageHandler extends Handler
{
    final MediaPlayer player;
    
    PlayerMessageHandler(MediaPlayer player, Looper looper)
    {
        super(looper);
        this.player = player;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        int position = 0;
        switch (msg.what)
        {
            case 0: 
                this.player.showControls();
                this.player.updateCloseLength(msg.arg1);
                break;
            case 1: 
                if (this.player.videoPlayerListener != null)
                {
                    // The position stays 0 when there is no video view.
                    if (this.player.videoView != null) position = this.player.videoView.getCurrentPosition();
                    this.player.videoPlayerListener.onCountdown(position);
                }
                break;
            case 2: 
                // arg2 is the tick counter and arg1 the real position, and both checks can fire in
                // one tick. For example, arg2 9000 and arg1 6000 with the prompt not dismissed
                // call showCloseView(true) and then showCloseView(false).
                if ((msg.arg2 > 8000) && (!this.player.promptDismissed)) this.player.showCloseView(true);
                if (msg.arg1 > 5000) this.player.showCloseView(false);
                this.player.updateCloseLength(msg.arg1);
                break;
            case 3: 
                // Progress callbacks are removed before pausing so no ticks run while the video is
                // paused.
                this.player.handler.removeCallbacks(this.player.progressRunnable);
                this.player.videoView.pause();
                break;
            case 4: 
                this.player.videoView.resume();
                // While a prompt is showing, a pause message follows the resume at once, so
                // playback is paused again.
                if (this.player.isPrompting) this.player.handler.sendEmptyMessage(3);
                break;
            case 5: 
                this.player.handler.removeCallbacks(this.player.progressRunnable);
                // The view is suspended first, and the seek target in arg1 is then passed to the
                // listener.
                this.player.videoView.suspend();
                if (this.player.videoPlayerListener != null) this.player.videoPlayerListener.onSeek(msg.arg1);
                break;
            case 6: 
                this.player.videoView.suspend();
                // Reports the duration recorded at prepare time, not the position that playback
                // reached.
                if (this.player.videoPlayerListener != null) this.player.videoPlayerListener.onPlayed(this.player.duration);
                break;
            case 7: 
                // obj holds the "what:extra:message" string that PlayerCallbackAdapter.onError
                // builds.
                if (this.player.videoPlayerListener != null) this.player.videoPlayerListener.onError((String)msg.obj);
                break;
            default: 
                break;
        }
    }
}
