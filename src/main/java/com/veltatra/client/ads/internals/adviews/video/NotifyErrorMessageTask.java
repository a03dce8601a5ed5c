/*
 * Runnable that carries an error message to VideoAd.notifyError, so the listener gets onError and
 * then onAdResult on the main thread when a request fails on another thread.
 */
package com.veltatra.client.ads.internals.adviews.video;

final class NotifyErrorMessageTask implements Runnable
{
    private final VideoAd videoAd;
    private final String message;

    private NotifyErrorMessageTask(final VideoAd videoAd, String message)
    {
        this.videoAd = videoAd;
        this.message = message;
    }

    public static Runnable create(final VideoAd videoAd, String message)
    {
        return new NotifyErrorMessageTask(videoAd,message);
    }

    @Override
    public void run()
    {
        videoAd.notifyError(message);
    }
}
