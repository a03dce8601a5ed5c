package com.veltatra.client.ads.internals.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permission checks and requests.
 */
public class PermissionUtils {
    // requestPermissions 使用的请求码
    private static final int REQUEST_CODE = 1001;

    private static PermissionUtils instance;

    private PermissionUtils() {
    }

    public static synchronized PermissionUtils getInstance() {
        if (instance == null) {
            instance = new PermissionUtils();
        }
        return instance;
    }

    public boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the user through the activity; the answer goes to that activity's
     * onRequestPermissionsResult, so callback is not called here (callers pass null). Before API 23
     * the permissions are granted at install and nothing is asked.
     */
    public void requestPermission(Context context, Object callback, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(permissions, REQUEST_CODE);
        } else {
            // 非 Activity 无法弹出权限申请
            LogUtils.w("requestPermission needs an activity context, got " + context);
        }
    }
}
