package com.veltatra.client.ads.internals.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Phone identifiers; each is "" when READ_PHONE_STATE is not granted or the system gives none.
 */
public class DeviceUtils {

    public static String getImei(Context context) {
        if (!canReadPhoneState(context)) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        try {
            // API 26 起有 getImei, 之前 GSM 机器的 deviceId 就是 IMEI
            imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
        } catch (SecurityException e) {
            // Newer systems keep the IMEI for privileged apps only.
            LogUtils.w("getImei not allowed: " + e.getMessage());
            imei = null;
        }
        return imei == null ? "" : imei;
    }

    public static String getMeid(Context context) {
        if (!canReadPhoneState(context)) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String meid;
        try {
            // Before API 26 the MEID is the deviceId of a CDMA phone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                meid = tm.getMeid();
            } else {
                meid = tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA ? tm.getDeviceId() : null;
            }
        } catch (SecurityException e) {
            LogUtils.w("getMeid not allowed: " + e.getMessage());
            meid = null;
        }
        return meid == null ? "" : meid;
    }

    private static boolean canReadPhoneState(Context context) {
        return PermissionUtils.getInstance().hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }
}
