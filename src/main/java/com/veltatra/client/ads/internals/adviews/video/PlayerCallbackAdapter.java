/*
 * Turns player callbacks into messages on the player's handler, using codes 0, 1, 6 and 7, which
 * are the codes PlayerMessageHandler switches on. It also starts or stops the player's
 * progressRunnable so progress ticks match playback.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.os.Message;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.AdConfig;
import com.veltatra.client.ads.internals.cloud.TrackingLogger;
import com.veltatra.client.ads.internals.utils.LogUtils;

class PlayerCallbackAdapter implements PlayerCallback
{
    final MediaPlayer player;
    
    PlayerCallbackAdapter(MediaPlayer player)
    {
        this.player = player;
    }
    
    @Override
    public void onVideoPrepared()
    {
        LogUtils.log("MediaPlayer onVideoPrepared: ");
        Message message = this.player.handler.obtainMessage();
        message.what = 0;
        // The duration is stored here so the completion message (6) can report it later. arg1
        // carries the position at prepare time for updateCloseLength.
        this.player.duration = this.player.videoView.getDuration();
        message.arg1 = this.player.videoView.getCurrentPosition();
        this.player.handler.sendMessage(message);
    }
    
    @Override
    public void onVideoStart()
    {
        LogUtils.log("MediaPlayer onVideoStart: ");
        // Posting the runnable without a delay makes the first progress tick run right away,
        // before the start notification is handled.
        this.player.handler.post(this.player.progressRunnable);
        this.player.handler.sendEmptyMessage(1);
    }
    
    @Override
    public void onVideoCompletion()
    {
        LogUtils.log("MediaPlayer onVideoCompletion: ");
        // Removing the runnable stops further progress ticks once playback has ended.
        this.player.handler.removeCallbacks(this.player.progressRunnable);
        this.player.handler.sendEmptyMessage(6);
    }
    
    @Override
    public void onError(int what, int extra, String message)
    {
        // The tracking log is sent only for a non-empty message, while the local log line below is
        // written for every error.
        if(!TextUtils.isEmpty(message)){
            new TrackingLogger().log(message);
        }
        LogUtils.log("MediaPlayer onError: what=" + what + ", extra=" + extra + ", msg=" + message);
        this.player.handler.removeCallbacks(this.player.progressRunnable);
        Message msg = this.player.handler.obtainMessage();
        msg.what = 7;
        // obj packs the values as "what:extra:message"; for example, onError(0, -1004, "1") gives
        // "0:-1004:1".
        msg.obj = what + ":" + extra + ":" + message;
        if (extra == 99) AdConfig.getInstance().mediaError = true;
        this.player.handler.sendMessage(msg);
    }
    
    @Override
    public void onVideoResume()
    {
        // Only the progress ticks restart here: no message is sent, and nothing happens when the
        // handler is null.
        if (this.player.handler != null) this.player.handler.post(this.player.progressRunnable);
    }
}
