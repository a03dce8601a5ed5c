/*
 * Runnable posted to VideoAd's main-looper handler so that notifyLoadSuccess reports
 * onCacheResult(true) on the main thread when a response carries no video.
 */
package com.veltatra.client.ads.internals.adviews.video;

final class NotifyLoadSuccessTask implements Runnable
{
    private final VideoAd videoAd;

    private NotifyLoadSuccessTask(final VideoAd videoAd)
    {
        this.videoAd = videoAd;
    }

    public static Runnable create(final VideoAd videoAd)
    {
        return new NotifyLoadSuccessTask(videoAd);
    }

    @Override
    public void run()
    {
        videoAd.notifyLoadSuccess();
    }
}
