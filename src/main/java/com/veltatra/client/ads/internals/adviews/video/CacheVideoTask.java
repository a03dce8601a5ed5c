/*
 * Holds one CacheCallback and one AdInfo so that the call notifySplash(entity) can be posted or
 * run later as a Runnable. The constructor is private, so instances come only from create.
 */
package com.veltatra.client.ads.internals.adviews.video;

import com.veltatra.client.ads.internals.entity.AdInfo;

final class CacheVideoTask implements Runnable
{
    private final CacheCallback cacheCallback;
    private final AdInfo entity;
    
    private CacheVideoTask(CacheCallback callback, AdInfo entity)
    {
        this.cacheCallback = callback;
        this.entity = entity;
    }
    
    public static Runnable create(CacheCallback callback, AdInfo entity)
    {
        return new CacheVideoTask(callback, entity);
    }
    
    @Override
    public void run()
    {
        this.cacheCallback.notifySplash(this.entity);
    }
}
