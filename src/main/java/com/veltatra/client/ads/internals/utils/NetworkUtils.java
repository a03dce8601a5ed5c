/*
 * Reads connectivity to sort the current network into one of four codes; isConnected and isWifi
 * both work from that code. It also reads the device's ANDROID_ID and checks whether the system
 * downloads provider can be used.
 */
package com.veltatra.client.ads.internals.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Network state and related device lookups.
 */
public class NetworkUtils {
    /**
     * The codes returned by getNetworkType; callers compare against the same numbers.
     */
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_MOBILE = 2;
    private static final int NETWORK_OTHER = 3;
    private static final int NETWORK_NONE = 4;

    /**
     * 1 Wi-Fi, 2 mobile, 3 any other connected network, 4 no connected network.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // There is no active network info when there is no default network. A network that is
        // still connecting counts as none too.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            default:
                // Networks such as Ethernet, Bluetooth or VPN land here. They still count as
                // connected.
                return NETWORK_OTHER;
        }
    }

    public static boolean isConnected(Context context) {
        // True for codes 1, 2 and 3.
        return getNetworkType(context) != NETWORK_NONE;
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == NETWORK_WIFI;
    }

    /**
     * 广告标识: the device's ANDROID_ID.
     */
    public static String getAdvertisingId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The system download manager is usable when its provider package is installed and not
     * disabled; otherwise the SDK's own downloader is used.
     */
    public static boolean isDownloadManagerAvailable(Context context) {
        try {
            // This throws IllegalArgumentException when the package is not on the device.
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // DEFAULT and ENABLED both count as usable. Any of the three disabled states means not
            // usable.
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            // 下载管理器未安装
            LogUtils.w("download manager not installed: " + e.getMessage());
            return false;
        }
    }
}
