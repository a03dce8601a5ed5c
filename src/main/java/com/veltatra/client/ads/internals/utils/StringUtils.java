package com.veltatra.client.ads.internals.utils;

import android.net.Uri;

public class StringUtils {

    /**
     * Last path segment of the URL without its extension; "http://h/a/game.apk?x=1" gives "game",
     * and a URL without a path gives "".
     */
    public static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * String.replaceAll that passes a null source through as null.
     */
    public static String replaceAll(String src, String regex, String repl) {
        if (src == null) {
            return null;
        }
        return src.replaceAll(regex, repl);
    }
}
