package com.veltatra.client.ads.internals.utils.text;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores a list of tracking URLs in one text column and reads it back. URLs hold no spaces, so a
 * space separates them.
 */
public class ListJoiner {
    public static final String SEPARATOR = " ";

    public static String join(List<String> list) {
        return TextUtils.join(SEPARATOR, list);
    }

    public static List<String> split(String text) {
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(text.split(SEPARATOR)));
    }
}
