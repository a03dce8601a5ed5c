/*
 * Runnable that lets showVideo report a missing network through notifyNetErrorMessage, which calls
 * the listener's onError, on the main thread when showVideo runs elsewhere.
 */
package com.veltatra.client.ads.internals.adviews.video;

final class NotifyNetErrorMessageTask implements Runnable
{
    private final VideoAd videoAd;
    private NotifyNetErrorMessageTask(final VideoAd videoAd)
    {
        this.videoAd = videoAd;
    }
    public static Runnable create(final VideoAd videoAd)
    {
        return new NotifyNetErrorMessageTask(videoAd);
    }
    @Override
    public void run()
    {
        videoAd.notifyNetErrorMessage();
    }
}
