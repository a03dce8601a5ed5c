/*
 * Adapts the HTTP layer's error callback for an ad request by passing each ErrorInfo to
 * VideoAd.onRequestError, which clears the loading flag and reports a coded error message.
 */
package com.veltatra.client.ads.internals.adviews.video;

import com.veltatra.client.http.ErrorCallback;
import com.veltatra.client.http.ErrorInfo;

final class ErrorListener implements ErrorCallback
{
    private final VideoAd videoAd;
    private ErrorListener( final VideoAd videoAd )
    {
        this.videoAd = videoAd;
    }
    public static ErrorCallback create( final VideoAd videoAd )
    {
        return new ErrorListener( videoAd );
    }

    @Override
    public void onError(final ErrorInfo errorInfo)
    {
        videoAd.onRequestError(errorInfo);
    }
}
