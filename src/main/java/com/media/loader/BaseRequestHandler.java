package com.media.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Loads the images of one kind of URI; a result holds either a decoded bitmap or a stream to
 * decode.
 */
public abstract class BaseRequestHandler {

    public abstract boolean canHandle(Request request);

    public abstract Result load(Request request, int networkPolicy) throws FileNotFoundException;

    public static class Result {
        private final Bitmap bitmap;
        private final InputStream stream;
        private final ImageSource.Source loadedFrom;
        private final int exifOrientation;

        public Result(Bitmap bitmap, InputStream stream, ImageSource.Source loadedFrom, int exifOrientation) {
            this.bitmap = bitmap;
            this.stream = stream;
            this.loadedFrom = loadedFrom;
            this.exifOrientation = exifOrientation;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public InputStream getStream() {
            return stream;
        }

        public int getExifOrientation() {
            return exifOrientation;
        }
    }

    /**
     * Decode options for a request with a target size, null when the image is decoded as is.
     */
    static BitmapFactory.Options createBitmapOptions(Request request) {
        if (!request.hasSize()) {
            return null;
        }
        return new BitmapFactory.Options();
    }

    /**
     * Sets the sample size to the smaller side ratio, rounded down, so both sides stay at least the
     * requested size; 512x384 asked at 100x80 gives min(5, 4) = 4. A source no larger than the
     * request (or of unknown size, -1) keeps 1. Clears the bounds-only flag so the next decode
     * gives pixels.
     */
    static void calculateInSampleSize(int reqWidth, int reqHeight, int width, int height,
                                      BitmapFactory.Options options, Request request) {
        int sampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (reqHeight == 0) {
                sampleSize = (int) Math.floor((float) width / (float) reqWidth);
            } else if (reqWidth == 0) {
                sampleSize = (int) Math.floor((float) height / (float) reqHeight);
            } else {
                int heightRatio = (int) Math.floor((float) height / (float) reqHeight);
                int widthRatio = (int) Math.floor((float) width / (float) reqWidth);
                sampleSize = Math.min(heightRatio, widthRatio);
            }
        }
        options.inSampleSize = Math.max(sampleSize, 1);
        options.inJustDecodeBounds = false;
    }
}
