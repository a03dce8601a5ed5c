/*
 * Drives download and install of an advertised app: startDownload either reinstalls an apk already
 * on disk or starts a new download through the system DownloadManager or, when that is
 * unavailable, through DownloadFileManager. Each attempt is stored as a row through DownloadDao,
 * and its state is advanced by small callbacks placed on a TaskQueue. A download-complete
 * broadcast, from the system or sent by DownloadProgressListener for the fallback engine, leads to
 * the package installer, and a package-added broadcast marks the install finished. onCreate must
 * be called to register both receivers; appInfo and apkFile are per-call state set by prepareTask.
 */
package com.veltatra.client.ads.internals.download;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.AdConfig;
import com.veltatra.client.ads.internals.download.engine.DownloadCallback;
import com.veltatra.client.ads.internals.download.engine.DownloadFileManager;
import com.veltatra.client.ads.internals.download.engine.GlobalNetMonitor;
import com.veltatra.client.ads.internals.entity.AdEntity;
import com.veltatra.client.ads.internals.utils.ArrayUtils;
import com.veltatra.client.ads.internals.utils.CursorUtils;
import com.veltatra.client.ads.internals.utils.LogUtils;
import com.veltatra.client.ads.internals.utils.Md5Utils;
import com.veltatra.client.ads.internals.utils.NetworkUtils;
import com.veltatra.client.ads.internals.utils.StringUtils;
import com.veltatra.client.ads.internals.utils.ToastUtils;
import com.veltatra.client.ads.internals.utils.text.ListJoiner;
import com.veltatra.client.http.HttpExecutor;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Controls downloading and installing advertised apps
 */

public class DownloadController {
    /**
     * Set false only by checkSystemDownloadSupport in the constructor; decides for every later
     * call whether DownloadManager or DownloadFileManager does the work.
     */
    private boolean useSystemDownload = true;//Whether the download manager is available
    private Context context;//application's context
    /**
     * Derived from the download URL in prepareTask, replaced by the real file when a download
     * completes, and opened by launchInstaller.
     */
    private File apkFile;//Downloaded apk file
    private String apkFileName;//Apk file name
    /**
     * Either the DownloadManager enqueue ID or, for the fallback engine, the URL's hashCode
     * widened to long; onDownloadComplete looks up rows by either form.
     */
    public long downloadId;//Download Manager download ID
    public AdEntity appInfo;//App ad info
    private DownloadDao recordDao;//Internal database
    /**
     * Set when an existing file parses to no package or to another package, so startNewDownload
     * deletes it first; cleared again by prepareTask.
     */
    private boolean apkBad;//Install Pack Status Bad
    private TaskQueue taskQueue;//Task Queue
    /**
     * Copied from the ad in startDownload and written into each record by fillRecord.
     */
    private String videoKey;//Video ID
    private DownloadTaskManager downloadRegistry;//download-registry


    /**
     * Keeps the application context rather than the given one, so a passed Activity is not
     * retained; DownloadManager support is decided here before any download call.
     */
    public DownloadController(Context context) {
        this.context = context.getApplicationContext();
        checkSystemDownloadSupport();
        recordDao = new DownloadDao(context);
        taskQueue = new TaskQueue();
        downloadRegistry = DownloadTaskManager.getInstance();
    }

    /**
     * prepareTask must run first, because chooseAction and both download paths read the appInfo
     * and apkFile it sets; the video key must be set before fillRecord copies it into a record.
     */
    public void startDownload(AdEntity appEntity) throws NoSuchAlgorithmException {
        prepareTask(appEntity);
        videoKey = appEntity.getVideoKey();
        DownloadAction action = chooseAction();
        LogUtils.d("DownloadAction: " + action);

        // chooseAction returns only Install or Download; Open is handled the same way as Download.
        switch (action) {
            case Open:
                startDownloadOrWarn();
                break;
            case Install:
                startInstall();
                break;
            case Download:
                startDownloadOrWarn();
                break;
        }
    }

    /**
     * Chooses whether to install an existing apk or to download it
     */
    private DownloadAction chooseAction() {
        if (isApkReusable()) {
            return DownloadAction.Install;
        }
        return DownloadAction.Download;
    }

    /**
     * Is there a reusable installation package
     *
     * @return true:have
     */
    private boolean isApkReusable() {
        // Returns true only when apkFile exists, no unfinished download is still writing it, and
        // it parses as an archive whose package name is empty or equals the ad's; a parse result
        // of null or of another package also sets apkBad.
        LogUtils.d(String.format("downloadFile info:%s , packname:%s ,apkurl:%s systemDownload:%b",
                apkFile.toString(), appInfo.getPackageName(), appInfo.getDownloadUrl(), useSystemDownload));
        if (!apkFile.exists()) {
            return false;
        }

        if (useSystemDownload) {
            List<DownloadRecord> records;
            // Rows are matched by package name when the ad has one, otherwise by download URL;
            // only the first match is examined.
            if (!TextUtils.isEmpty(appInfo.getPackageName())) {
                records = recordDao.findByPkg(appInfo.getPackageName());
            } else {
                records = recordDao.findByUrl(appInfo.getDownloadUrl());
            }
            if (records.size() > 0) {
                DownloadRecord record = records.get(0);
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // A null stored ID becomes -1, which matches no download, so the cursor is empty
                // and the check falls through to the archive parse.
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(record.downloadId != null ? record.downloadId : -1);
                Cursor cursor = downloadManager.query(query);
                try {
                    if (cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Only a matching download that is not yet successful rejects the file; a
                        // missing row or an empty cursor does not.
                        if (status != DownloadManager.STATUS_SUCCESSFUL) {
                            LogUtils.d("systemDonwload is downing this pkg");
                            return false;
                        }
                    }
                } finally {
                    CursorUtils.close(cursor);
                }
            } else {
                LogUtils.d("systemDonwload is no download info");
            }
        } else {
            // Fallback engine: a finished download skips the in-progress checks; otherwise either
            // in-progress query answering true rejects the file.
            DownloadFileManager fdManager = DownloadFileManager.getInstance(context);
            boolean isDownloaded = fdManager.isDownloaded(appInfo.getDownloadUrl());
            LogUtils.d(String.format("fdManager isDownloaded result: %b", isDownloaded));
            if (isDownloaded) {
                LogUtils.d("FDManager is downed this apk");
            } else {
                boolean downloading = fdManager.isDownloading(appInfo.getDownloadUrl());
                if (downloading) {
                    LogUtils.d("FDManager is downing this pkg");
                    return false;
                } else {
                    downloading = fdManager.isDownloadingUrl(appInfo.getDownloadUrl());
                    if (downloading) {
                        LogUtils.d("FDManager is downing this pkg");
                        return false;
                    }
                }
            }

        }

        PackageManager pm = context.getPackageManager();
        try {
            // Parses the apk without installing it; a null result means the file is not a readable
            // package.
            PackageInfo info = pm.getPackageArchiveInfo(apkFile.toString(), PackageManager.GET_CONFIGURATIONS);
            if (info != null) {
                // Example: an archive for com.a.b when the ad expects com.c.d fails this test,
                // falls through, and marks the file bad.
                if (TextUtils.isEmpty(info.packageName) || info.packageName.equals(appInfo.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            // A parse exception returns false without setting apkBad, so startNewDownload will not
            // delete the file first.
            return false;
        }
        LogUtils.d("bad apk file:" + apkFile.toString());
        apkBad = true;
        return false;
    }

    /**
     * Reuse path: inserts a fresh row with init state 512, queues MarkDownloadedTask under the
     * joined install-begin URLs, then opens the installer on the existing apkFile; the id returned
     * by insert must be stored before queueing, since markDownloaded updates by id.
     */
    private void startInstall() {
        DownloadRecord record = new DownloadRecord();
        record.initState = 512L;
        fillRecord(record);
        record.id = recordDao.insert(record);
        taskQueue.enqueue(record.installBeginUrl, MarkDownloadedTask.create(this, record));
        //Trigger installation
        launchInstaller();
    }

    /**
     * Reached through MarkDownloadedTask; writes 8, the same value markCompleted writes, so
     * onPackageAddReceived treats reused and freshly downloaded apks alike.
     */
    final void markDownloaded(DownloadRecord record) {
        recordDao.updateState(record.id, 8L);
    }

    /**
     * Copies package, apk name and the four tracking URL lists into the record, each list joined
     * by ListJoiner and left unset when null or empty. When the ad has a click ID, each ${CLICKID}
     * placeholder in those fields is replaced, e.g. ...?c=${CLICKID} with clickId 42 becomes
     * ...?c=42.
     */
    private void fillRecord(DownloadRecord record) {
        record.pkg = appInfo.getPackageName();
        record.apkName = appInfo.getApkName();
        List<String> actUrls = appInfo.getActUrls();
        List<String> installs = appInfo.getInstallUrls();
        List<String> downloadCompletes = appInfo.getDownloadCompleteUrls();
        List<String> installBegins = appInfo.getInstallBeginUrls();
        if (actUrls != null && actUrls.size() > 0) {
            record.actUrl = ListJoiner.join(actUrls);
        }

        if (installs != null && installs.size() > 0) {
            record.installUrl = ListJoiner.join(installs);
        }
        if (downloadCompletes != null && downloadCompletes.size() > 0) {
            record.downloadCompleteUrl = ListJoiner.join(downloadCompletes);
        }

        if (installBegins != null && installBegins.size() > 0) {
            record.installBeginUrl = ListJoiner.join(installBegins);
        }

        if (!TextUtils.isEmpty(appInfo.clickId)) {
            // The pattern escapes '$', '{' and '}' because it is written as a regular expression.
            record.actUrl = StringUtils.replaceAll(record.actUrl, "\\$\\{CLICKID\\}", appInfo.clickId);
            record.installUrl = StringUtils.replaceAll(record.installUrl, "\\$\\{CLICKID\\}", appInfo.clickId);
            record.downloadCompleteUrl = StringUtils.replaceAll(record.downloadCompleteUrl, "\\$\\{CLICKID\\}", appInfo.clickId);
            record.installBeginUrl = StringUtils.replaceAll(record.installBeginUrl, "\\$\\{CLICKID\\}", appInfo.clickId);
        }
        record.videoKey = videoKey;
        record.packageName = appInfo.getPackageName();
        record.downloadUrl = appInfo.getDownloadUrl();
    }

    private void launchInstaller() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (AdConfig.getInstance().getTargetSdkVersion() >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
                // Grants the installer read access to the content URI, which it could not open
                // otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // On API 26 and above any exception from startActivity opens this package's
                // settings screen for installing unknown apps instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        openUnknownSourcesSettings();
                    }
                } else {
                    context.startActivity(intent);
                }
            } catch (Throwable e) {
                LogUtils.e("Build.VERSION.SDK_INT >= 24 install error", e);
            }
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openUnknownSourcesSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shows a warning toast instead of starting when isDownloadInProgress finds the same ad
     * already downloading.
     */
    private void startDownloadOrWarn() {
        if (isDownloadInProgress()) {
            ToastUtils.show(context, "已有一个相同的应用正在下载，请稍后再试.");
        } else {
            startNewDownload();
        }
    }

    /**
     * With DownloadManager, collects the non-null download IDs of all rows sharing the ad's video
     * key and asks whether any is pending, running or paused; those status constants are bit
     * flags, so OR-ing them filters for all three. No IDs returns false without a query. The
     * fallback engine is asked by download URL instead.
     */
    private boolean isDownloadInProgress() {
        if (useSystemDownload) {

            List<DownloadRecord> records = recordDao.findByVideoKey(appInfo.getVideoKey());
            List<Long> list = new ArrayList<>();
            for (DownloadRecord record : records) {
                if (record.downloadId != null) {
                    list.add(record.downloadId);
                }
            }
            if (list.size() == 0) {
                return false;
            }
            long[] downloadIds = ArrayUtils.toLongArray(list);
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadIds)
                    .setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
            Cursor cursor = dm.query(query);
            boolean inProgress = cursor.moveToFirst();
            CursorUtils.close(cursor);
            return inProgress;
        } else {
            return DownloadFileManager.getInstance(context).isDownloading(appInfo.getDownloadUrl());
        }
    }

    /**
     * Starts a download into apkFile and then records it: the row gets the new downloadId, the ad
     * fields and init state 512, and MarkDownloadingTask is queued under the video key. apkFile is
     * deleted first only when isApkReusable marked it bad.
     */
    private void startNewDownload() {
        if (apkBad) {
            apkFile.delete();
        }
        if (useSystemDownload) {
            DownloadManager.Request req = new DownloadManager.Request(Uri.parse(appInfo.getDownloadUrl()));
            // Roaming downloads are refused; the destination is the md5-named file so a later call
            // can find it.
            req.setAllowedOverRoaming(false);
            req.setDestinationUri(Uri.fromFile(apkFile));
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadId = dm.enqueue(req);
        } else {
            // The fallback engine supplies no ID, so the URL's hashCode is used;
            // DownloadProgressListener broadcasts this same value as EXTRA_DOWNLOAD_ID, which is
            // how onDownloadComplete finds the row.
            downloadId = appInfo.getDownloadUrl().hashCode();

            DownloadFileManager.getInstance(context).download(appInfo.getDownloadUrl(),
                    AdConfig.getInstance().downloadDir, apkFile.getName(), null,
                    new DownloadProgressListener(downloadId));
        }
        DownloadRecord record = new DownloadRecord();
        record.downloadId = downloadId;
        fillRecord(record);
        record.initState = 512L;
        // insert returns the row id that every later updateState call for this record uses.
        record.id = recordDao.insert(record);
        taskQueue.enqueue(videoKey, 102009, MarkDownloadingTask.create(this, record));

        ToastUtils.show(context, "开始下载...");
        LogUtils.i(String.format("start download package:%s,videoKey id:%s", appInfo.getPackageName(), appInfo.getVideoKey()));
    }

    /**
     * Reached through MarkDownloadingTask; writes state 1 for the row just inserted by
     * startNewDownload.
     */
    final void markDownloading(DownloadRecord record) {
        recordDao.updateState(record.id, 1L);
    }

    /**
     * Handles a finished download
     */

    public void onDownloadComplete(Intent intent) {
        // -1 is the default returned when the extra is absent.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId == -1) {
            LogUtils.w(String.format("received action:%s,but has no DOWNLOAD_ID EXTRA", intent.getAction()));
            return;
        }

        // A download with no matching row is ignored, so only downloads this controller recorded
        // reach the installer.
        DownloadRecord record = recordDao.findByDownloadId(downloadId);
        if (record == null) {
            LogUtils.d(String.format("download id:%s not in database,skip progress.", downloadId));
            return;
        }

        if (useSystemDownload) {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = downloadManager.query(query);
            // A vanished download entry and a non-successful status both set state 4 and return;
            // the failed entry is also removed from DownloadManager.
            if (!cursor.moveToFirst()) {
                LogUtils.w(String.format("DS report id:%s not found.", downloadId));
                cursor.close();
                recordDao.updateState(record.id, 4L);
                return;
            }

            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status != DownloadManager.STATUS_SUCCESSFUL) {
                int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                cursor.close();
                LogUtils.w(String.format("DS download failed,reason code:%s,status code:%s", reason, status));
                //Delete local file
                downloadManager.remove(downloadId);
                recordDao.updateState(record.id, 4L);
                return;
            }

            // The location DownloadManager reports replaces apkFile, which launchInstaller then
            // opens.
            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            apkFile = new File(URI.create(localUri));
            cursor.close();
        } else {
            // Fallback path: the file path comes from the extra written by
            // DownloadProgressListener; a path resolving outside the configured download directory
            // returns without installing.
            String path = intent.getStringExtra("download file path");
            File file = new File(path);
            if (!isInDownloadFolder(file)) {
                LogUtils.w(String.format("download file path:%s is outside the download folder.", path));
                return;
            }
            apkFile = file;
        }

        // Two tracking steps are queued before the installer opens: MarkInstallingTask under the
        // download-complete URLs (state 2) and MarkCompletedTask under the install-begin URLs
        // (state 8).
        taskQueue.enqueue(record.downloadCompleteUrl, MarkInstallingTask.create(this, record));
        taskQueue.enqueue(record.installBeginUrl, MarkCompletedTask.create(this, record));

        launchInstaller();
    }

    /**
     * Reached through MarkInstallingTask; state 2 is one of the two states onPackageAddReceived
     * accepts.
     */
    final void markInstalling(DownloadRecord record) {
        recordDao.updateState(record.id, 2L);
    }

    /**
     * Compares canonical paths, which resolve '..' and symbolic links, against the download
     * directory plus a trailing separator. Example: with directory /data/dl, /data/dl/a.apk
     * passes, while /data/dl2/a.apk and /data/dl/../x.apk fail; without the added separator
     * /data/dl2 would match the prefix /data/dl. An IOException counts as outside.
     */
    private boolean isInDownloadFolder(File file) {
        try {
            String base = new File(AdConfig.getInstance().downloadDir).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reached through MarkCompletedTask after a download completes.
     */
    final void markCompleted(DownloadRecord record) {
        recordDao.updateState(record.id, 8L);
    }

    /**
     * Handle an added package
     */
    public synchronized void handlePackageAddedAsync(final Intent intent) {
        // Hands the work to HttpExecutor; synchronized covers only handing off the runnable, not
        // the database work in onPackageAddReceived.
        HttpExecutor.execute(PackageAddRunnable.create(this, intent));
    }

    /**
     * Intent data has the form package:<name>, so splitting on ':' gives the name at index 1, e.g.
     * package:com.example.app yields com.example.app. Only the first row of that package in state
     * 2 or 8 gets InstallCompleteTask queued under its act URLs; the loop stops there.
     */
    void onPackageAddReceived(Intent intent) {
        String pkg = intent.getDataString().split(":")[1];
        LogUtils.d("onPackageAddReceived packageName:" + pkg);
        List<DownloadRecord> records = recordDao.findByPkg(pkg);
        for (DownloadRecord record : records) {
            LogUtils.d("onPackageAddReceived dbRecord.currentState:" + record.currentState);
            // state 2 or 8
            if (record.currentState == 2L || record.currentState == 8L) {
                taskQueue.enqueue(record.actUrl, InstallCompleteTask.create(this, record));
                break;
            }
        }
    }

    /**
     * Writes state 16 and then 32, so the row ends at 32, and hands the record to the shared
     * DownloadTaskManager.
     */
    void onInstallComplete(DownloadRecord record) {
        LogUtils.d(String.format("installComplete package:%s complete.videoKey id:%s", record.pkg, record.videoKey));
        recordDao.updateState(record.id, 16L);
        recordDao.updateState(record.id, 32L);

        downloadRegistry.register(context, record);
    }

    /**
     * Bind AdEntity to the download controller
     */
    private void prepareTask(AdEntity appEntity) throws NoSuchAlgorithmException {
        // Resets per-call state for a new ad: stores it, clears apkBad, resets the task queue, and
        // derives apkFile as the download directory plus md5(download URL) + ".apk"; the same URL
        // always yields the same file name, and a changed URL yields a new one.
        this.appInfo = appEntity;
        apkBad = false;
        taskQueue.reset(appEntity);

        apkFileName = Md5Utils.md5(appEntity.getDownloadUrl()) + ".apk";

        File apkFolder = new File(AdConfig.getInstance().downloadDir);
        apkFile = new File(apkFolder, apkFileName);
    }

    /**
     * Removes expired download records and their DownloadManager entries
     */
    private void cleanupExpiredDownloads() {
        // Deletes each row whose init_time is older than now minus retentionMs, e.g. with one day
        // of retention a row from two days ago goes, then removes the distinct collected IDs from
        // DownloadManager in one call, skipped when none were gathered. Any throwable is logged
        // and ends the remaining cleanup.
        try {
            AdConfig adConfig = AdConfig.getInstance();
            List<Long> downloadIds = new ArrayList<>();
            List<DownloadRecord> records = recordDao.findWhere("init_time<?",
                    new Object[]{System.currentTimeMillis() - adConfig.retentionMs});
            for (DownloadRecord record : records) {
                recordDao.deleteById(record.id);
                // IDs are deduplicated because several rows can share one download.
                if (record.downloadId != null && !downloadIds.contains(record.downloadId)) {
                    downloadIds.add(record.downloadId);
                }
            }

            int removeCount = 0;
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadIds.size() > 0) {
                removeCount = dm.remove(ArrayUtils.toLongArray(downloadIds));
            }
            LogUtils.d(String.format("removed %s records in db,%s records in dm", records.size(), removeCount));
        } catch (Throwable th) {
            LogUtils.e("cleanupDownloads error:" + th.getMessage());
        }
    }


    /**
     * Forwards every ACTION_PACKAGE_ADDED broadcast to handlePackageAddedAsync; exceptions are
     * logged so the receiver does not crash.
     */
    private class PackageAddReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (AdConfig.getInstance().listener == null) {

            }
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                try {
                    DownloadController.this.handlePackageAddedAsync(intent);
                } catch (Throwable ex) {
                    LogUtils.e(String.format("handle ACTION_PACKAGE_ADDED:%s error.", action), ex);
                }
            }
        }
    }

    /**
     * Receives both DownloadManager completion broadcasts and those DownloadProgressListener sends
     * for the fallback engine, passing them to onDownloadComplete; exceptions are logged.
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                try {
                    DownloadController.this.onDownloadComplete(intent);
                } catch (Throwable ex) {
                    LogUtils.e(String.format("handle action:%s error.", action), ex);
                }
            }
        }
    }

    /**
     * Receives progress of downloads made without the system download manager
     */
    private class DownloadProgressListener extends DownloadCallback {

        /**
         * Single-element array holding the latest percent reported by onStatusChanged.
         */
        final int[] progress = new int[]{0};

        NotificationManager notificationManager;
        DownloadRecord record;
        private int notificationId = 1001;
        final long downloadId;

        /**
         * One instance per fallback download, bound to its hash-based ID. It clears any leftover
         * notification with its fixed ID, registers the engine with GlobalNetMonitor on prepare
         * and unregisters it on finish, and turns completion into the same
         * ACTION_DOWNLOAD_COMPLETE broadcast DownloadManager sends, so both engines share
         * onDownloadComplete.
         */
        DownloadProgressListener(long downloadId) {
            this.downloadId = downloadId;
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }

        @Override
        public void onPrepare() {
            GlobalNetMonitor.register(DownloadFileManager.getInstance(context));
        }

        @Override
        public void onStatusChanged(String downloadUrl, String filePath, int percent) {
            progress[0] = percent;
        }


        @Override
        public void onProgress(int percent) {
            return;
        }

        @Override
        public void onDownloadFinished(File file) {
            GlobalNetMonitor.unregister(DownloadFileManager.getInstance(context));
            notificationManager.cancel(notificationId);
            DownloadController.this.apkFile = file;
            Intent intent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            intent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId);
            // This extra key must match the one onDownloadComplete reads.
            intent.putExtra("download file path", file.getAbsolutePath());
            context.sendBroadcast(intent);
        }

        /**
         * A failed download sets state 4 on its row when one with this ID exists; errors in the
         * lookup are only logged.
         */
        @Override
        public void onError(int errCode, String statusMessage) {
            try {
                notificationManager.cancel(notificationId);
                record = recordDao.findByDownloadId(downloadId);
                if (record != null) {
                    recordDao.updateState(record.id, 4L);
                }
            } catch (Exception ex) {
                LogUtils.w(" status onerror " + ex.getMessage());
            }
        }
    }

    /**
     * Registers the receivers and cleans up expired downloads in the background.
     */
    public void onCreate() {
        // Must be called before downloads complete, since the receivers registered here trigger
        // installation and install tracking.
        registerReceivers();
        HttpExecutor.execute(CleanupRunnable.create(this));
    }

    final void cleanupNow() {
        cleanupExpiredDownloads();
    }


    private void checkSystemDownloadSupport() {
        // Runs from the constructor; once false, downloads go through DownloadFileManager and
        // DownloadProgressListener.
        if (!NetworkUtils.isDownloadManagerAvailable(context)) {
            useSystemDownload = false;
        }
    }

    private void registerReceivers() {
        IntentFilter packageAddedFilter = new IntentFilter();
        packageAddedFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, so the filter must declare that scheme or
        // it matches nothing.
        packageAddedFilter.addDataScheme("package");
        context.registerReceiver(new PackageAddReceiver(), packageAddedFilter);

        IntentFilter downloadCompleteFilter = new IntentFilter();
        downloadCompleteFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(new DownloadCompleteReceiver(), downloadCompleteFilter);
    }
}
