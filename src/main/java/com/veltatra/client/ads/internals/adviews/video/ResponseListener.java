/*
 * Adapts the HTTP layer's response callback for one ad request. It keeps the request's AdInfo,
 * context and auto-cache flag and passes them with the response to VideoAd.onResponse, so the
 * shared VideoAd needs no per-request state between submitting and answering.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;

import com.veltatra.client.ads.internals.entity.AdInfo;
import com.veltatra.client.http.HttpResponse;
import com.veltatra.client.http.ResponseCallback;

final class ResponseListener implements ResponseCallback
{
    private final VideoAd videoAd;
    private final AdInfo adEntity;
    private final Context context;
    /**
     * Holds the autoCache argument of doRequestAd.
     */
    private final boolean showAfterCache;
    private ResponseListener(final VideoAd videoAd, final AdInfo adEntity, final Context context, final boolean showAfterCache )
    {
        this.videoAd = videoAd;
        this.adEntity = adEntity;
        this.context = context;
        this.showAfterCache = showAfterCache;
    }
    public static ResponseCallback create(final VideoAd videoAd, final AdInfo adEntity, final Context context, final boolean showAfterCache )
    {
        return new ResponseListener( videoAd, adEntity, context, showAfterCache );
    }
    @Override
    public void onResponse( final HttpResponse response )
    {
        // The AdInfo here is the one built by createAdEntity for this request, and ResponseParser
        // fills it in inside VideoAd.onResponse.
        videoAd.onResponse(adEntity, context, showAfterCache, response);
    }
}
