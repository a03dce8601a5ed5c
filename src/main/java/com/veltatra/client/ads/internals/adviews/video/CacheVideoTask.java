package com.veltatra.client.ads.internals.adviews.video;

import com.veltatra.client.ads.internals.entity.AdInfo;

/**
 * Runnable wrapper that hands one ad entity to the cache callback's notifySplash, so the call can
 * be posted to a handler or executor.
 */
final class CacheVideoTask implements Runnable
{
    private final CacheCallback cacheManager;
    private final AdInfo entity;
    
    private CacheVideoTask(CacheCallback param1, AdInfo param2)
    {
        this.cacheManager = param1;
        this.entity = param2;
    }
    
    public static Runnable create(CacheCallback param1, AdInfo param2)
    {
        return new CacheVideoTask(param1, param2);
    }
    
    @Override
    public void run()
    {
        // Runs on whatever thread executes this task; notifySplash gets the entity captured at
        // creation time.
        this.cacheManager.notifySplash(this.entity);
    }
}
