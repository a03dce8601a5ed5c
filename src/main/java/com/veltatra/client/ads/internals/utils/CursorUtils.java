package com.veltatra.client.ads.internals.utils;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;

public class CursorUtils {

    /**
     * Closes the cursor unless it is null or already closed.
     */
    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Closes a stream that may be null (open failed) or already closed; a close error is only
     * logged.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LogUtils.w("close error: " + e.getMessage());
        }
    }
}
