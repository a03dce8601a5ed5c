/*
 * Copies a List<Long> into a long[] of the same size and order.
 */
package com.veltatra.client.ads.internals.utils;

import java.util.List;

public class ArrayUtils {

    // List<Long> 转 long[]
    public static long[] toLongArray(List<Long> list) {
        long[] array = new long[list.size()];
        for (int i = 0; i < array.length; i++) {
            // Auto-unboxing throws NullPointerException on a null element.
            array[i] = list.get(i);
        }
        return array;
    }
}
