package com.veltatra.client.ads.internals.download.engine;

import java.io.File;

/**
 * Receives the progress of a DownloadFileManager download, on the download thread
 */
public abstract class DownloadCallback {

    /**
     * The download is about to start
     */
    public abstract void onPrepare();

    /**
     * @param percent 0-100 of the file received
     */
    public abstract void onStatusChanged(String downloadUrl, String filePath, int percent);

    /**
     * @param percent 0-100 of the file received
     */
    public abstract void onProgress(int percent);

    /**
     * @param file the complete file, renamed from its .tmp name
     */
    public abstract void onDownloadFinished(File file);

    /**
     * @param errCode HTTP status code, or DownloadFileManager.ERROR_IO when the transfer failed
     */
    public abstract void onError(int errCode, String statusMessage);
}
