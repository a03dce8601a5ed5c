/*
 * Builds the JSON body of an ad request. It combines the app settings from AdConfig, the device
 * identifiers and screen size from DeviceInfo, and the current network type and OS release. build
 * is called once per request through the shared instance.
 */
package com.veltatra.client.ads.internals.protocol;

import android.content.Context;
import android.os.Build;

import com.veltatra.client.ads.internals.AdConfig;
import com.veltatra.client.ads.internals.DeviceInfo;
import com.veltatra.client.ads.internals.utils.LogUtils;
import com.veltatra.client.ads.internals.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body of an ad request (POST to AdConfig's ad server URL).
 */
public class RequestBuilder {
    /**
     * Created lazily by getInstance; the class holds no other state.
     */
    private static RequestBuilder instance;

    private RequestBuilder() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized RequestBuilder getInstance() {
        if (instance == null) {
            instance = new RequestBuilder();
        }
        return instance;
    }

    /**
     * adType is the kind of ad asked for: 9 video, 1 banner, 2 interstitial.
     */
    public String build(Context context, String slotId, int adType) {
        AdConfig config = AdConfig.getInstance();
        DeviceInfo device = DeviceInfo.getInstance();
        JSONObject json = new JSONObject();
        // If any put throws, the error is logged and the fields put before it are still returned.
        try {
            json.put("appId", config.appId);
            json.put("slotId", slotId);
            json.put("adType", adType);
            json.put("ua", config.userAgent);
            json.put("imei", device.getImei());
            json.put("meid", device.getMeid());
            json.put("advertisingId", device.getAdvertisingId());
            json.put("screenWidth", device.getScreenWidth());
            json.put("screenHeight", device.getScreenHeight());
            json.put("networkType", NetworkUtils.getNetworkType(context));
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("packageName", context.getPackageName());
            json.put("sdkVersion", config.versionCode);
        } catch (JSONException e) {
            LogUtils.e("build ad request error: " + e.getMessage(), e);
        }
        // The result is always a JSON object string, possibly incomplete after an error.
        return json.toString();
    }
}
