/*
 * Process-wide, lazily created holder that collects the DownloadRecords
 * DownloadController.onInstallComplete passes in after an install is detected.
 */
package com.veltatra.client.ads.internals.download;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class DownloadTaskManager {
    private final Set<DownloadRecord> pendingTasks = new HashSet<>();

    public static DownloadTaskManager instance;

    private DownloadTaskManager() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    public void register(Context context, DownloadRecord record) {
        pendingTasks.add(record);
    }
}
