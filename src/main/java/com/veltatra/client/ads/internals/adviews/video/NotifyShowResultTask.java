/*
 * Runnable that carries a request's success flag to VideoAd.notifyShowResult, which calls the
 * listener's onAdResult. VideoAd.notifyResult posts it to the main-looper handler whenever a
 * response is handled off the main thread.
 */
package com.veltatra.client.ads.internals.adviews.video;

final class NotifyShowResultTask implements Runnable
{
    private final VideoAd videoAd;
    private final boolean showResult;

    private NotifyShowResultTask(final VideoAd videoAd, final boolean isSuccess)
    {
        this.videoAd = videoAd;
        this.showResult = isSuccess;
    }

    public static Runnable create(final VideoAd videoAd, final boolean showResult)
    {
        return new NotifyShowResultTask(videoAd, showResult);
    }

    @Override
    public void run()
    {
        videoAd.notifyShowResult(showResult);
    }
}
