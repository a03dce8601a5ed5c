package com.media.loader;

import android.net.Uri;

/**
 * An image to load and the size it is wanted at; a target size of 0 means no resize.
 */
public class Request {
    public final Uri uri;
    public final int targetWidth;
    public final int targetHeight;

    public Request(Uri uri, int targetWidth, int targetHeight) {
        this.uri = uri;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    public boolean hasSize() {
        return targetWidth != 0 || targetHeight != 0;
    }
}
