/*
 * Runs VideoCacheListener.reportCacheError as a Runnable; VideoCacheListener posts one, wrapped in
 * SafeRunnable, to its owner's handler when a cache error arrives off the main thread.
 */
package com.veltatra.client.ads.internals.adviews.video;

final class CacheErrorTask implements Runnable
{
    private final VideoCacheListener listener;
    
    private CacheErrorTask(VideoCacheListener listener)
    {
        this.listener = listener;
    }
    
    public static Runnable create(VideoCacheListener listener)
    {
        return new CacheErrorTask(listener);
    }
    
    @Override
    public void run()
    {
        this.listener.reportCacheError();
    }
}
