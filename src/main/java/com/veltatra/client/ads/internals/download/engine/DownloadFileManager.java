/*
 * Downloads a URL to a file on an HttpExecutor thread and tracks, in one process-wide instance,
 * which URLs are queued, transferring and finished. download marks the URL queued and forgets an
 * earlier result before handing a DownloadTask to the executor. The task marks the URL running,
 * streams the body into a .tmp file, renames it and calls onEnded, which clears both in-progress
 * sets and records the file only on success. The query methods read these collections under the
 * instance lock, the same lock that guards every change, since tasks run on other threads.
 */
package com.veltatra.client.ads.internals.download.engine;

import android.content.Context;

import com.veltatra.client.ads.internals.utils.CursorUtils;
import com.veltatra.client.ads.internals.utils.LogUtils;
import com.veltatra.client.http.HttpExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Downloads files over HttpURLConnection when the system download manager is missing
 */
public class DownloadFileManager {
    public static final int ERROR_IO = -1;//The transfer failed before an HTTP status was read

    private static DownloadFileManager instance;

    private final Set<String> queuedUrls = new HashSet<>();//Handed to download() and not finished
    private final Set<String> runningUrls = new HashSet<>();//Transferring now
    private final Map<String, File> finishedFiles = new HashMap<>();//Completed downloads

    private DownloadFileManager() {
    }

    /**
     * The downloader keeps no context; the parameter matches the callers
     */
    public static synchronized DownloadFileManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadFileManager();
        }
        return instance;
    }

    /**
     * Downloads url into dir/fileName + ".tmp" on a background thread and renames it to fileName
     * when complete
     *
     * @param headers request headers, may be null
     */
    public void download(String url, String dir, String fileName, Map<String, String> headers, DownloadCallback callback) {
        synchronized (this) {
            queuedUrls.add(url);
            finishedFiles.remove(url);
        }
        HttpExecutor.execute(new DownloadTask(url, new File(dir, fileName), headers, callback));
    }

    /**
     * @return true while the file of url is being transferred
     */
    public synchronized boolean isDownloading(String url) {
        // A URL handed to download whose task has not begun yet is false here, while
        // isDownloadingUrl already reports true.
        return runningUrls.contains(url);
    }

    /**
     * @return true when url was queued or started and has not finished
     */
    public synchronized boolean isDownloadingUrl(String url) {
        return queuedUrls.contains(url);
    }

    /**
     * @return true when url was downloaded completely and its file is still there
     */
    public synchronized boolean isDownloaded(String url) {
        File file = finishedFiles.get(url);
        // The file is also checked on disk, so deleting it after the download makes this false.
        return file != null && file.exists();
    }

    private synchronized void onStarted(String url) {
        runningUrls.add(url);
    }

    private synchronized void onEnded(String url, File file) {
        runningUrls.remove(url);
        queuedUrls.remove(url);
        if (file != null) {
            finishedFiles.put(url, file);
        }
    }

    private class DownloadTask implements Runnable {
        private final String url;
        private final File target;
        private final Map<String, String> headers;
        private final DownloadCallback callback;

        DownloadTask(String url, File target, Map<String, String> headers, DownloadCallback callback) {
            this.url = url;
            this.target = target;
            this.headers = headers;
            this.callback = callback;
        }

        @Override
        public void run() {
            onStarted(url);
            callback.onPrepare();
            File tmp = new File(target.getPath() + ".tmp");
            HttpURLConnection conn = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Connect and read each give up after 20 seconds, which surfaces as an IOException
                // and so as ERROR_IO.
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                int code = conn.getResponseCode();
                // Any status outside 200-299 ends the task before a file is created and reports
                // that status, e.g. 404 gives onError(404, message).
                if (code < 200 || code >= 300) {
                    LogUtils.w(String.format("download %s failed, status code:%s", url, code));
                    onEnded(url, null);
                    callback.onError(code, conn.getResponseMessage());
                    return;
                }
                // getContentLength is -1 when the server sends no length, and then no progress is
                // reported during the transfer.
                long total = conn.getContentLength();
                tmp.getParentFile().mkdirs();
                in = conn.getInputStream();
                out = new FileOutputStream(tmp);
                byte[] buffer = new byte[8192];
                long received = 0;
                int percent = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    received += len;
                    // Callbacks fire only when the whole-number percent changes. With total 50000,
                    // the first 8192-byte read gives 819200/50000 = 16 and reports 16.
                    if (total > 0 && received * 100 / total != percent) {
                        percent = (int) (received * 100 / total);
                        callback.onStatusChanged(url, tmp.getAbsolutePath(), percent);
                        callback.onProgress(percent);
                    }
                }
                // Closed before the rename so every byte is written, and set to null so the
                // finally block does not close it again.
                out.close();
                out = null;
                // An existing target is removed first, so the rename does not rely on replacing a
                // file.
                if (target.exists()) {
                    target.delete();
                }
                if (!tmp.renameTo(target)) {
                    throw new IOException("rename " + tmp + " failed");
                }
                // Makes every successful download report 100, including one of unknown length that
                // reported nothing before.
                if (percent != 100) {
                    callback.onStatusChanged(url, target.getAbsolutePath(), 100);
                    callback.onProgress(100);
                }
                LogUtils.d("download finished:" + target);
                // Recorded before the callback, so isDownloaded already returns true inside
                // onDownloadFinished.
                onEnded(url, target);
                callback.onDownloadFinished(target);
            } catch (IOException e) {
                LogUtils.e("download " + url + " error", e);
                // The partial .tmp file is deleted, so no incomplete file stays behind after an
                // error.
                tmp.delete();
                onEnded(url, null);
                callback.onError(ERROR_IO, e.getMessage());
            } finally {
                CursorUtils.closeQuietly(in);
                CursorUtils.closeQuietly(out);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
