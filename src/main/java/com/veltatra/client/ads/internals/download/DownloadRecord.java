package com.veltatra.client.ads.internals.download;

/**
 * One row of the records table (see DownloadDbHelper)
 */
public class DownloadRecord {
    public long id;//Row id
    public Long downloadId;//Download Manager download ID, null when not downloaded through it
    public long initState;
    public long initTime;
    public long preState;
    public long preTime;
    public long currentState;
    public long currentTime;
    public String videoKey;//Video ID
    public String actUrl;
    public String installUrl;
    public String downloadCompleteUrl;
    public String installBeginUrl;
    public String uninstallUrl;
    public String pkg;
    public String apkName;
    public String downloadUrl;
    public String packageName;//Not stored; pkg holds the package in the table
}
