/*
 * Callback that startNewDownload queues with the video key and a fixed code; onReady calls
 * markDownloading, which writes state 1 for the newly inserted record.
 */
package com.veltatra.client.ads.internals.download;

final class MarkDownloadingTask implements TaskQueue.TaskCallback {
    private final DownloadController controller;
    private final DownloadRecord record;

    private MarkDownloadingTask(DownloadController controller, DownloadRecord record) {
        this.controller = controller;
        this.record = record;
    }

    public static TaskQueue.TaskCallback create(DownloadController controller, DownloadRecord record) {
        return new MarkDownloadingTask(controller, record);
    }

    @Override
    public void onReady() {
        this.controller.markDownloading(this.record);
    }
}
