/*
 * Initializes the ad SDK for the app. A lazily created singleton packs the app id, log switch,
 * host activity and service classes and a preferences name into a map for AdConfig.parseMap. It
 * then creates a video cache directory under the app's cache dir, initializes DeviceInfo, loads
 * the close button and records the target SDK version. Only after all of that does it mark the
 * config initialized.
 */
package com.ksc.ad.sdk.ui;

import android.content.Context;

import com.veltatra.client.ads.internals.AdConfig;
import com.veltatra.client.ads.internals.DeviceInfo;
import com.veltatra.client.ads.internals.sdkbridge.SdkHostActivity;
import com.veltatra.client.ads.internals.sdkbridge.SdkHostService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's start: sets up AdConfig, the video cache directory and the device info for the app.
 */
public class KsyunApplication {

    private static KsyunApplication instance;

    private KsyunApplication() {
    }

    /**
     * The method is synchronized on the class, so concurrent first calls still build only one
     * instance.
     */
    public synchronized static KsyunApplication getInstance() {
        if (instance == null) {
            instance = new KsyunApplication();
        }
        return instance;
    }

    public void init(Context context, String appId, boolean log) {
        AdConfig config = AdConfig.getInstance();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("appId", appId);
        map.put("logSwitch", log);
        map.put("$activityClass", SdkHostActivity.class);
        map.put("$serviceClass", SdkHostService.class);
        map.put("$spName", "ksyun_ad_sdk");
        config.parseMap(map, log);

        File cacheDir = new File(context.getCacheDir(), "video_cache");
        // mkdirs returns false when the directory already exists. Its result isn't checked, so the
        // path is stored either way.
        cacheDir.mkdirs();
        config.videoCacheDir = cacheDir.getAbsolutePath();

        DeviceInfo.getInstance().init(context);
        config.loadCloseButton(context);
        config.setTargetSdkVersion(context.getApplicationInfo().targetSdkVersion, context);
        // This is set last, so initialized becomes true only after every step above has returned
        // without throwing.
        config.initialized = true;
    }
}
