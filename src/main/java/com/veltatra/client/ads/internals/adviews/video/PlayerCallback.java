package com.veltatra.client.ads.internals.adviews.video;

/**
 * Video view events consumed by the player layer.
 */
public abstract interface PlayerCallback
{
    public abstract void onVideoPrepared();
    
    public abstract void onVideoStart();
    
    public abstract void onVideoCompletion();
    
    public abstract void onError(int paramInt1, int paramInt2, String paramString);
    
    public abstract void onVideoResume();
}
