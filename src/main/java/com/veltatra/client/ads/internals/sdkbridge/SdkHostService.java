package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SDK's host service: hands its lifecycle to the shared SingletonDownloadService.
 */
public class SdkHostService extends Service {

    private ServiceLifecycle downloadService;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance runs the shared instance's onCreate when it builds it, once per process.
        downloadService = SingletonDownloadService.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return downloadService.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return downloadService.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return downloadService.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        downloadService.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        downloadService.onDestroy();
        super.onDestroy();
    }
}
