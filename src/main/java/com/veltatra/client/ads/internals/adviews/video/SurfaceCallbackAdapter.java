/*
 * Ties the SurfaceHolder lifecycle to the view's player. Creating the surface stores the holder
 * and opens the video. A size change may start playback and schedules a size adjustment on the
 * main thread. Destroying the surface drops the holder, sets the destroyed flag and releases the
 * player.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

class SurfaceCallbackAdapter implements SurfaceHolder.Callback
{
    final MediaPlayerView view;
    
    SurfaceCallbackAdapter(MediaPlayerView view)
    {
        this.view = view;
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        this.view.surfaceHolder = holder;
        this.view.openVideo();
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        this.view.surfaceWidth = width;
        this.view.surfaceHeight = height;
        boolean playRequested = this.view.targetState == 3;
        boolean sizeMatches = this.view.videoWidth == width && this.view.videoHeight == height;
        // Playback starts here only when a player exists, play was requested (target state 3) and
        // the surface matches the video. For example, a 1280x720 video starts on a 1280x720
        // surface but waits on a 1080x608 one.
        if ((this.view.mediaPlayer != null) && (playRequested) && (sizeMatches))
        {
            if (this.view.seekWhenPrepared != 0) this.view.seekTo(this.view.seekWhenPrepared);
            this.view.start();
        }
        // The size adjustment runs on the main looper after this callback returns.
        new Handler(Looper.getMainLooper()).post(new SurfaceLayoutTask(this));
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        this.view.surfaceHolder = null;
        this.view.isSurfaceDestroyed = true;
        this.view.release(true);
    }
}
