package com.veltatra.client.ads.internals.adviews.video;

/**
 * Posts VideoCacheListener.reportCacheError onto the owner's handler so listener callbacks leave
 * the download thread.
 */
final class CacheErrorTask implements Runnable
{
    private final VideoCacheListener listener;
    
    private CacheErrorTask(VideoCacheListener param1)
    {
        this.listener = param1;
    }
    
    public static Runnable create(VideoCacheListener param1)
    {
        return new CacheErrorTask(param1);
    }
    
    @Override
    public void run()
    {
        this.listener.reportCacheError();
    }
}
