/*
 * Process-wide download handler reached through getInstance instead of a constructor. The first
 * call builds the instance on the application context and runs onCreate, which calls onCreate on a
 * DownloadController; later calls return the same instance. onStartCommand turns an intent's
 * extras into an AdEntity and, depending on the normal flag, attaches either a parcelled
 * AdBeanNormal or an AdInfo from AdTracker before handing the entity to a new DownloadController.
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

public class SingletonDownloadService implements ServiceLifecycle {

    private Context appContext;
    private static SingletonDownloadService instance;

    private SingletonDownloadService(Context context) {
        // Storing the application context keeps the static instance from holding on to whatever
        // shorter-lived context was passed in.
        this.appContext = context.getApplicationContext();
    }

    public static SingletonDownloadService getInstance(Context context) {
        // The context argument is used only on the first call; later calls ignore it.
        if (instance == null) {
            instance = new SingletonDownloadService(context);
            instance.onCreate();
        }
        return instance;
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
        // A null intent returns at once with START_STICKY, while intents that get past this check
        // return START_REDELIVER_INTENT below.
        if (intent == null)
            return Service.START_STICKY;

        LogUtils.debug("DownloadService onStartCommand: register receiver");

        String downloadUrl = intent.getStringExtra("downloadUrl");
        // An empty URL skips the download; the package, app name, key and click id may each be
        // null when their extras are absent.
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

            boolean normal = intent.getBooleanExtra("normal", false);
            if (normal) {
                handleNormalDownload(intent, adEntity);
            } else {
                String slotId = intent.getStringExtra("slotid");
                handleSlotDownload(intent, adEntity, slotId);
            }
        }
        // START_REDELIVER_INTENT asks the system to restart a killed service and deliver the last
        // intent again.
        return Service.START_REDELIVER_INTENT;
    }

    private void handleSlotDownload(Intent intent, AdEntity entity, String slotId) {
        String key = intent.getStringExtra("downloadAdKey");
        AdInfo adInfo = AdTracker.getAdInfo(key, slotId);
        // Unlike DownloadService, a missing AdInfo does not stop the request; the entity is
        // downloaded without it.
        if (adInfo != null) {
            entity.setAdInfo(adInfo);
        }
        startDownload(entity, key);
    }

    private void handleNormalDownload(Intent intent, AdEntity entity) {
        Bundle bundle = intent.getBundleExtra(Config.INTENT_BUNDLE);
        String key = intent.getStringExtra("downloadAdKey");
        if (bundle != null) {
            // The bundle's class loader must be able to resolve AdBeanNormal for getParcelable to
            // rebuild it; without a bundle nothing is downloaded.
            bundle.setClassLoader(AdBeanNormal.class.getClassLoader());
            AdBeanNormal adBean = bundle.getParcelable(Config.INTENT_ADDATA);
            entity.setAdBeanNormal(adBean);
            startDownload(entity, key);
        }
    }

    private void startDownload(AdEntity entity, String key) {
        try {
            DownloadController appManager = new DownloadController(appContext);
            appManager.startDownload(entity);
        } catch (Exception e) {
            // Failures are logged together with the exception and are not rethrown, so
            // onStartCommand still returns normally.
            LogUtils.e("appManager donwload err", e);
        }
    }

    @Override
    public void onCreate() {
        LogUtils.debug("DownloadService onCreate: new receiver");
        // Runs once per instance from getInstance and calls onCreate on a new DownloadController
        // that is not kept afterwards.
        new DownloadController(appContext).onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtils.debug("DownloadService onDestroy: unregister receiver");
    }


}
