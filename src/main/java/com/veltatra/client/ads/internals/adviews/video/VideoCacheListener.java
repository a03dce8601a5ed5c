package com.veltatra.client.ads.internals.adviews.video;

import android.os.Looper;

import com.veltatra.client.ads.internals.entity.AdInfo;
import com.veltatra.client.ads.internals.sdkbridge.AdTracker;
import com.veltatra.client.http.ErrorCallback;
import com.veltatra.client.http.ErrorInfo;
import com.veltatra.client.http.SafeRunnable;

import java.io.File;

/**
 * Cache-download error callback for one video ad; it cleans up the partial file and reports
 * failure to the ad's listener on the main thread.
 */
class VideoCacheListener implements ErrorCallback
{
    final VideoAd owner;
    final AdInfo entity;
    
    VideoCacheListener(VideoAd owner, AdInfo entity)
    {
        this.owner = owner;
        this.entity = entity;
    }
    
    @Override
    public void onError(ErrorInfo errorInfo)
    {
        AdTracker.reportCacheFailure(this.entity.getAdKey(), this.owner.adSlotId);
        // The ".download" suffixed file is the partial download next to the final video path; remove
        // it so a later cache attempt starts fresh.
        File partialFile = new File(this.entity.getVideoPath() + ".download");
        if (partialFile.exists()) partialFile.delete();
        // Mark the entity as not cached so playback does not use a missing file.
        this.entity.setCached(false);
        // Clears the downloading mark so a later load can download this URL again.
        AdTracker.markDownloaded(this.entity.getVideoUrl(), this.owner.adSlotId);
        // Listener callbacks must reach the UI thread; off the main thread the report is posted
        // through the owner's handler instead.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            this.owner.handler.post(new SafeRunnable(CacheErrorTask.create(this)));
        } else if (this.owner.listener != null) {
            this.owner.listener.onError("slotId " + this.owner.adSlotId + " videoAd cache video file error 30004");
            this.owner.listener.onCacheResult(false);
        }
    }
    
    /**
     * Shared failure report, called directly or through CacheErrorTask on the handler's thread.
     */
    final void reportCacheError()
    {
        if (this.owner.listener != null)
        {
            this.owner.listener.onError("slotId " + this.owner.adSlotId + " videoAd cache video file error 30004");
            this.owner.listener.onCacheResult(false);
        }
    }
}
