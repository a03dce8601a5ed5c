package com.veltatra.client.ads.internals.sdkbridge;

import android.content.Intent;
import android.os.IBinder;

/**
 * The service lifecycle as the SDK's download handlers see it; the host service forwards to it.
 */
public interface ServiceLifecycle {

    IBinder onBind(Intent intent);

    boolean onUnbind(Intent intent);

    void onRebind(Intent intent);

    int onStartCommand(Intent intent, int flags, int startId);

    void onCreate();

    void onDestroy();
}
