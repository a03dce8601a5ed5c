/*
 * Service-style handler that turns a start intent describing an ad download into an AdEntity and
 * hands it to a new DownloadController. onStartCommand reads the URL, package, app name, ad key
 * and click id from the extras. The normal flag then picks the source of the ad data: a parcelled
 * AdBeanNormal inside a bundle, or an AdInfo looked up through AdTracker by ad key and slot id.
 * Binding is not supported, and the create and destroy hooks only log.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.constants.Config;
import com.veltatra.client.ads.internals.download.DownloadController;
import com.veltatra.client.ads.internals.entity.AdBeanNormal;
import com.veltatra.client.ads.internals.entity.AdEntity;
import com.veltatra.client.ads.internals.entity.AdInfo;
import com.veltatra.client.ads.internals.utils.LogUtils;

public class DownloadService implements ServiceLifecycle {
    private Context appContext;

    public DownloadService(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.debug("DownloadService onStartCommand: register receiver");

        // A null intent or an empty download URL skips all work but still returns the same restart
        // mode.
        if (intent != null) {
            String downloadUrl = intent.getStringExtra("downloadUrl");
            if (!TextUtils.isEmpty(downloadUrl)) {
                String downloadPackageName = intent.getStringExtra("downloadPackageName");
                String downloadAppName = intent.getStringExtra("downloadAppName");
                String downloadAdKey = intent.getStringExtra("downloadAdKey");
                String clickId = intent.getStringExtra("click_id");
                AdEntity adEntity = new AdEntity();
                adEntity.setAdKey(downloadAdKey);
                adEntity.setDownloadUrl(downloadUrl);
                adEntity.setPackageName(downloadPackageName);
                adEntity.setAppName(downloadAppName);
                adEntity.setClickId(clickId);

                // A missing normal extra counts as false, so intents without it take the slot
                // path.
                boolean normal = intent.getBooleanExtra("normal", false);
                if (normal) {
                    handleNormalDownload(intent, adEntity);
                } else {
                    String slotId = intent.getStringExtra("slotid");
                    handleSlotDownload(intent, adEntity, slotId);
                }
            }
        }
        // START_STICKY asks the system to restart the service after it is killed, possibly with a
        // null intent, which the check above handles.
        return Service.START_STICKY;
    }

    private void handleSlotDownload(Intent intent, AdEntity entity, String slotId) {
        // The download starts only when AdTracker knows this key and slot; otherwise the request
        // is dropped without a log.
        String key = intent.getStringExtra("downloadAdKey");
        AdInfo adInfo = AdTracker.getAdInfo(key, slotId);
        if (adInfo != null) {
            entity.setAdInfo(adInfo);
            startDownload(entity, key);
        }
    }

    private void handleNormalDownload(Intent intent, AdEntity entity) {
        Bundle bundle = intent.getBundleExtra(Config.INTENT_BUNDLE);
        String key = intent.getStringExtra("downloadAdKey");
        if (bundle != null) {
            // The bundle needs this class loader to unparcel the custom AdBeanNormal; if the
            // bundle is missing, the request is dropped.
            bundle.setClassLoader(AdBeanNormal.class.getClassLoader());
            AdBeanNormal adBean = bundle.getParcelable(Config.INTENT_ADDATA);
            entity.setAdBeanNormal(adBean);
            startDownload(entity, key);
        }
    }

    private void startDownload(AdEntity entity, String key) {
        try {
            // A new controller is built for each download, and any exception it throws is logged,
            // not rethrown.
            DownloadController appManager = new DownloadController(appContext);
            appManager.startDownload(entity);
        } catch (Exception e) {
            LogUtils.debug("appManager donwload err" + e.getMessage());
        }
    }

    @Override
    public void onCreate() {
        LogUtils.debug("DownloadService onCreate: new receiver");
    }

    @Override
    public void onDestroy() {
        LogUtils.debug("DownloadService onDestroy: unregister receiver");
    }


}
