/*
 * Runnable posted by handleVideoResponse so that notifyNetError gives the listener its onNoNetwork
 * notice on the main thread when a type-4 ad cannot be shown.
 */
package com.veltatra.client.ads.internals.adviews.video;

final class NotifyNetErrorTask implements Runnable
{
    private final VideoAd videoAd;
    private NotifyNetErrorTask(final VideoAd videoAd)
    {
        this.videoAd = videoAd;
    }
    public static Runnable create(final VideoAd videoAd)
    {
        return new NotifyNetErrorTask(videoAd);
    }
    @Override
    public void run()
    {
        videoAd.notifyNetError();
    }
}
