/*
 * Callback that onPackageAddReceived queues under a record's act URLs; onReady calls
 * onInstallComplete, which writes states 16 and 32 and registers the record with
 * DownloadTaskManager.
 */
package com.veltatra.client.ads.internals.download;

final class InstallCompleteTask implements TaskQueue.TaskCallback {
    private final DownloadController controller;
    private final DownloadRecord record;

    private InstallCompleteTask(DownloadController controller, DownloadRecord record) {
        this.controller = controller;
        this.record = record;
    }

    public static TaskQueue.TaskCallback create(DownloadController controller, DownloadRecord record) {
        return new InstallCompleteTask(controller, record);
    }

    @Override
    public void onReady() {
        controller.onInstallComplete(this.record);
    }
}
