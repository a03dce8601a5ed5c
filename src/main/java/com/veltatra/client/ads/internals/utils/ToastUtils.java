/*
 * Shows a short-length toast with the given message on the given context.
 */
package com.veltatra.client.ads.internals.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    // 短时提示
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
