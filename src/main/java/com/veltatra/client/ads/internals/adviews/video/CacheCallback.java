/*
 * Finishes a video download for one ad. It moves the file from its temporary .download name to the
 * ad's video path, marks the ad cached, and tells AdTracker the download is done. It then gives
 * the first frame to the listener. On the main thread it calls extractFrame directly; on any other
 * thread it posts a CacheVideoTask to the ad's handler. notifySplash makes the same listener call
 * as the main-thread branch.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.os.Looper;

import com.veltatra.client.ads.internals.entity.AdInfo;
import com.veltatra.client.ads.internals.sdkbridge.AdTracker;
import com.veltatra.client.ads.internals.utils.LogUtils;
import com.veltatra.client.http.HttpResponse;
import com.veltatra.client.http.ResponseCallback;
import com.veltatra.client.http.SafeRunnable;

import java.io.File;

class CacheCallback implements ResponseCallback {
    final VideoAd videoAd;
    final AdInfo entity;
    CacheCallback(final VideoAd videoAd, final AdInfo entity){
        this.videoAd = videoAd;
        this.entity = entity;
    }
    @Override
    public void onResponse(final HttpResponse response){
        LogUtils.debug("cached video success, video path=" + entity.getVideoPath());
        new File(entity.getVideoPath() + ".download").renameTo(new File(entity.getVideoPath()));
        entity.setCached(true);

        // Pairs with markDownloading in VideoAd.cacheVideo, so a later cacheVideo for this URL is
        // no longer skipped as a duplicate.
        AdTracker.markDownloaded(entity.getVideoUrl(), videoAd.adSlotId);
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()){
            videoAd.handler.post(new SafeRunnable(CacheVideoTask.create(this, entity)));
        }else {
            if(videoAd.listener != null) videoAd.listener.onFirstFrame(videoAd.extractFrame(entity,videoAd.listener));
        }
    }
    final void notifySplash(AdInfo entity){
        if(videoAd.listener != null) videoAd.listener.onFirstFrame(videoAd.extractFrame(entity,videoAd.listener));
    }
}
