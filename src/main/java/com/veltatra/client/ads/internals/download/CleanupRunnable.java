/*
 * Runnable that lets DownloadController.onCreate run cleanupNow, which deletes expired download
 * records, on HttpExecutor rather than the calling thread.
 */
package com.veltatra.client.ads.internals.download;

final class CleanupRunnable implements Runnable {
    private final DownloadController controller;

    private CleanupRunnable(DownloadController controller) {
        this.controller = controller;
    }

    public static Runnable create(DownloadController controller) {
        return new CleanupRunnable(controller);
    }

    @Override
    public void run() {
        this.controller.cleanupNow();
    }
}
