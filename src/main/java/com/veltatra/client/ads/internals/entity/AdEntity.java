package com.veltatra.client.ads.internals.entity;

import android.text.TextUtils;

import com.veltatra.client.ads.internals.utils.StringUtils;

import java.util.List;

/**
 * One app download started from an ad: the intent's download extras plus the video ad (AdInfo)
 * or normal ad (AdBeanNormal) it came from, which gives the tracking URLs.
 */
public class AdEntity {
    private String adKey;
    private String downloadUrl;
    private String packageName;
    private String appName;
    // 替换追踪地址中的 ${CLICKID}
    public String clickId;
    private AdInfo adInfo;
    private AdBeanNormal adBeanNormal;

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    /**
     * The download records are keyed by the ad key.
     */
    public String getVideoKey() {
        return adKey;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setClickId(String clickId) {
        this.clickId = clickId;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void setAdBeanNormal(AdBeanNormal adBeanNormal) {
        this.adBeanNormal = adBeanNormal;
    }

    /**
     * The app name plus ".apk", or the file name of the download URL plus ".apk" when there is no
     * app name.
     */
    public String getApkName() {
        if (!TextUtils.isEmpty(appName)) {
            return appName + ".apk";
        }
        return StringUtils.getFileName(downloadUrl) + ".apk";
    }

    // 以下追踪地址先取视频广告, 再取普通广告, 都没有时为 null
    public List<String> getActUrls() {
        if (adInfo != null) return adInfo.getActUrls();
        if (adBeanNormal != null) return adBeanNormal.getActUrls();
        return null;
    }

    public List<String> getInstallUrls() {
        if (adInfo != null) return adInfo.getInstallUrls();
        if (adBeanNormal != null) return adBeanNormal.getInstallUrls();
        return null;
    }

    public List<String> getDownloadCompleteUrls() {
        if (adInfo != null) return adInfo.getDownloadCompleteUrls();
        if (adBeanNormal != null) return adBeanNormal.getDownloadCompleteUrls();
        return null;
    }

    public List<String> getInstallBeginUrls() {
        if (adInfo != null) return adInfo.getInstallBeginUrls();
        if (adBeanNormal != null) return adBeanNormal.getInstallBeginUrls();
        return null;
    }

    public String getTrackUrl() {
        if (adInfo != null) return adInfo.getTrackUrl();
        if (adBeanNormal != null) return adBeanNormal.getTrackUrl();
        return null;
    }
}
