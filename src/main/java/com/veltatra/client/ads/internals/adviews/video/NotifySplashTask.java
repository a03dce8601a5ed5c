/*
 * Runnable that hands an already cached ad to VideoAd.notifySplashImage, which takes the video's
 * first frame and passes it to the listener's onFirstFrame. handleVideoResponse posts it when the
 * video file already exists and the response is handled off the main thread.
 */
package com.veltatra.client.ads.internals.adviews.video;

import com.veltatra.client.ads.internals.entity.AdInfo;

final class NotifySplashTask implements Runnable
{
    private final VideoAd videoAd;
    private final AdInfo adEntity;

    private NotifySplashTask(final VideoAd videoAd, final AdInfo adEntity)
    {
        this.videoAd = videoAd;
        this.adEntity = adEntity;
    }

    public static Runnable create(final VideoAd videoAd, final AdInfo adEntity)
    {
        return new NotifySplashTask(videoAd, adEntity);
    }

    @Override
    public void run()
    {
        videoAd.notifySplashImage(adEntity);
    }
}
