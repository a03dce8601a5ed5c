/*
 * Player lifecycle events a video view reports: prepared, started, completed, failed with codes
 * and a message, and resumed.
 */
package com.veltatra.client.ads.internals.adviews.video;

public interface PlayerCallback
{
    void onVideoPrepared();
    
    void onVideoStart();
    
    void onVideoCompletion();
    
    void onError(int what, int extra, String message);
    
    void onVideoResume();
}
