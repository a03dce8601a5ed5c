/*
 * Callback that onDownloadComplete queues under the record's install-begin URLs; onReady calls
 * markCompleted, which writes state 8, a state onPackageAddReceived later accepts.
 */
package com.veltatra.client.ads.internals.download;

final class MarkCompletedTask implements TaskQueue.TaskCallback {
    private final DownloadController controller;
    private final DownloadRecord record;

    private MarkCompletedTask(DownloadController controller, DownloadRecord record) {
        this.controller = controller;
        this.record = record;
    }

    public static TaskQueue.TaskCallback create(DownloadController controller, DownloadRecord record) {
        return new MarkCompletedTask(controller, record);
    }

    @Override
    public void onReady() {
        this.controller.markCompleted(record);
    }
}
