// Stand-in for Umeng's game analytics agent: logs the session pause and resume it is told of.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {
    public static void onPause(Context context) {
        Log.i("UMGameAgent", "onPause " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        Log.i("UMGameAgent", "onResume " + context.getClass().getSimpleName());
    }
}
