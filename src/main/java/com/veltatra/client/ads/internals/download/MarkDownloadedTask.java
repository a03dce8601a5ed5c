/*
 * Callback that startInstall queues when an existing apk is reused; onReady calls markDownloaded,
 * writing state 8 so a later package-added event can match this record.
 */
package com.veltatra.client.ads.internals.download;

final class MarkDownloadedTask implements TaskQueue.TaskCallback {
    private final DownloadController controller;
    private final DownloadRecord record;

    private MarkDownloadedTask(DownloadController controller, DownloadRecord record) {
        this.controller = controller;
        this.record = record;
    }

    public static TaskQueue.TaskCallback create(DownloadController controller, DownloadRecord record) {
        return new MarkDownloadedTask(controller, record);
    }

    @Override
    public void onReady() {
        controller.markDownloaded(this.record);
    }
}
