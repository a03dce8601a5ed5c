/*
 * Runnable posted to VideoAd's main-looper handler so that notifyLoadFailed reports
 * onCacheResult(false) to the listener on the main thread rather than the calling thread.
 */
package com.veltatra.client.ads.internals.adviews.video;

final class NotifyLoadFailedTask implements Runnable
{
    private final VideoAd videoAd;
    private NotifyLoadFailedTask(final VideoAd videoAd)
    {
        this.videoAd = videoAd;
    }
    public static Runnable create(final VideoAd videoAd)
    {
        return new NotifyLoadFailedTask(videoAd);
    }
    @Override
    public void run()
    {
        videoAd.notifyLoadFailed();
    }
}
