package com.veltatra.client.ads.internals.adviews.video;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * Ties the player to the surface lifecycle: open on create, maybe start on change, release on
 * destroy.
 */
class SurfaceCallbackAdapter implements SurfaceHolder.Callback
{
    final MediaPlayerView view;
    
    SurfaceCallbackAdapter(MediaPlayerView param1)
    {
        this.view = param1;
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder paramSurfaceHolder)
    {
        this.view.surfaceHolder = paramSurfaceHolder;
        // Video opens only once a surface holder exists.
        this.view.openVideo();
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3)
    {
        this.view.surfaceWidth = paramInt2;
        this.view.surfaceHeight = paramInt3;
        int i = this.view.targetState;
        boolean bool3 = false;
        if (i == 3) bool3 = true;
        boolean bool1 = false;
        if (this.view.videoWidth == paramInt2)
        {
            boolean bool2 = this.view.videoHeight == paramInt3;
            bool1 = false;
            if (bool2) bool1 = true;
        }
        // Start here only when play was requested and the surface already matches the video size;
        // otherwise VideoPreparedListener handles it.
        if ((this.view.mediaPlayer != null) && (bool3) && (bool1))
        {
            if (this.view.seekWhenPrepared != 0) this.view.seekTo(this.view.seekWhenPrepared);
            this.view.start();
        }
        // Size adjustment is posted to the main looper so it runs after this callback returns.
        new Handler(Looper.getMainLooper()).post(new SurfaceLayoutTask(this));
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder)
    {
        this.view.surfaceHolder = null;
        this.view.isSurfaceDestroyed = true;
        // The player cannot outlive its surface; release it and record the destruction.
        this.view.release(true);
    }
}
