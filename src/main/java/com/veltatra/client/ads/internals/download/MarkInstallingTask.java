/*
 * Callback that onDownloadComplete queues under the record's download-complete URLs; onReady calls
 * markInstalling, writing state 2, one of the two states onPackageAddReceived accepts.
 */
package com.veltatra.client.ads.internals.download;

final class MarkInstallingTask implements TaskQueue.TaskCallback {
    private final DownloadController controller;
    private final DownloadRecord record;

    private MarkInstallingTask(DownloadController controller, DownloadRecord record) {
        this.controller = controller;
        this.record = record;
    }

    public static TaskQueue.TaskCallback create(DownloadController controller, DownloadRecord record) {
        return new MarkInstallingTask(controller, record);
    }

    @Override
    public void onReady() {
        this.controller.markInstalling(this.record);
    }
}
