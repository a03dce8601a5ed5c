/*
 * Runnable that carries a package-added Intent onto HttpExecutor, where it calls
 * onPackageAddReceived so the database lookup and task queueing run there instead of in the
 * receiver.
 */
package com.veltatra.client.ads.internals.download;

import android.content.Intent;

final class PackageAddRunnable implements Runnable {
    private final DownloadController controller;
    private final Intent intent;

    private PackageAddRunnable(DownloadController controller, Intent intent) {
        this.controller = controller;
        this.intent = intent;
    }

    public static Runnable create(DownloadController controller, Intent intent) {
        return new PackageAddRunnable(controller, intent);
    }

    @Override
    public void run() {
        controller.onPackageAddReceived(this.intent);
    }
}
