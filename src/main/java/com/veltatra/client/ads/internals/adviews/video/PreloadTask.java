/*
 * Runnable queued by PreloadHandler on HttpExecutor. It calls the handler's preload with the
 * stored context, which either requests a new ad or starts caching the video of a stored one.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;

final class PreloadTask implements Runnable{
    private final PreloadHandler handler;
    private final Context context;
    private PreloadTask(final PreloadHandler handler, final Context context){
        this.handler = handler;
        this.context = context;
    }
    public static Runnable create(final PreloadHandler handler, final Context context){
        return new PreloadTask(handler, context);
    }
    @Override
    public void run(){
        handler.preload(context);
    }
}
