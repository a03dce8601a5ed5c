package com.media.loader;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Handler of content URIs, which opens the original image through the content resolver.
 */
public abstract class RequestHandler extends BaseRequestHandler {
    final Context context;

    public RequestHandler(Context context) {
        this.context = context;
    }

    InputStream getInputStream(Request request) throws FileNotFoundException {
        return context.getContentResolver().openInputStream(request.uri);
    }
}
