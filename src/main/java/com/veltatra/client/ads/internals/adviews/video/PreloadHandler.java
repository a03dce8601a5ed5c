/*
 * Main-looper Handler shared by VideoAd, where tasks posted from other threads run. A message
 * whose what is 1 hands a PreloadTask to HttpExecutor, and that task calls preload. preload asks
 * the server for a new type-5 ad when AdTracker holds none for the slot. Otherwise it starts
 * caching the stored ad's video if that video is not yet cached.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veltatra.client.ads.internals.entity.AdInfo;
import com.veltatra.client.ads.internals.sdkbridge.AdTracker;
import com.veltatra.client.ads.internals.utils.LogUtils;
import com.veltatra.client.http.HttpExecutor;

class PreloadHandler extends Handler {

    final VideoAd videoAd;
    final Context context;

    PreloadHandler(final VideoAd videoAd,final Looper looper, final Context context){
        super(looper);
        this.videoAd = videoAd;
        this.context = context;
    }
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1:
                LogUtils.debug("videoadProxy call MESSAGE_PRELOAD!");
                HttpExecutor.execute(PreloadTask.create(this,context));
                break;
        }
    }
    final void preload(Context context){
        //关闭后.需要重新激活加载
        LogUtils.debug("repload " + AdTracker.getAdCount(videoAd.adSlotId));
        // A null context skips the request, and a negative count matches neither branch, so
        // nothing happens in either case.
        if(AdTracker.getAdCount(videoAd.adSlotId) == 0){
            if (context != null)
            {
                videoAd.requestAd(context, videoAd.createAdEntity(5), false);
            }
        }else if(AdTracker.getAdCount(videoAd.adSlotId) > 0){
            if(videoAd.canCache()){
                final AdInfo adInfo = AdTracker.getAd(videoAd.adSlotId);
                // Only an uncached ad is downloaded again, and cacheVideo itself also skips a URL
                // that is already downloading.
                if((adInfo != null) &&(!adInfo.isCached())){
                    videoAd.cacheVideo(adInfo.getAdKey());
                }
            }
        }
    }
}
