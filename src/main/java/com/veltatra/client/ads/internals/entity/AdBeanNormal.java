/*
 * Holds the fields of an ad taken from an AdInfo and carries them between components as a
 * Parcelable. The AdInfo constructor stores each getter's result, and writeToParcel writes the
 * fields in a fixed order. The Parcel constructor, reached through CREATOR, reads them back in
 * that same order. The getters then return the stored values, lists included, as they are.
 */
package com.veltatra.client.ads.internals.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A normal (banner / interstitial) ad as passed in intents to the landing page and the download
 * service.
 */
public class AdBeanNormal implements Parcelable {
    private String adKey;
    private String imageUrl;
    private String landingPageUrl;
    private String downloadUrl;
    private String packageName;
    private String appName;
    private String trackUrl;
    private List<String> actUrls;
    private List<String> installUrls;
    private List<String> downloadCompleteUrls;
    private List<String> installBeginUrls;
    // 0 无下载, 1 先打开详情页, 2 直接下载
    private int downloadType;

    public AdBeanNormal(AdInfo info) {
        this.adKey = info.getAdKey();
        this.imageUrl = info.getImageUrl();
        this.landingPageUrl = info.getLandingPageUrl();
        this.downloadUrl = info.getDownloadUrl();
        this.packageName = info.getPackageName();
        this.appName = info.getAppName();
        this.trackUrl = info.getTrackUrl();
        // The lists are the references AdInfo returns, assigned without copying.
        this.actUrls = info.getActUrls();
        this.installUrls = info.getInstallUrls();
        this.downloadCompleteUrls = info.getDownloadCompleteUrls();
        this.installBeginUrls = info.getInstallBeginUrls();
        this.downloadType = info.getDownloadType();
    }

    /**
     * Must read the same fields in the same order and types as writeToParcel writes them; changing
     * one without the other shifts every later field.
     */
    protected AdBeanNormal(Parcel in) {
        adKey = in.readString();
        imageUrl = in.readString();
        landingPageUrl = in.readString();
        downloadUrl = in.readString();
        packageName = in.readString();
        appName = in.readString();
        trackUrl = in.readString();
        // createStringArrayList returns null for a list written as null, and a new ArrayList
        // otherwise.
        actUrls = in.createStringArrayList();
        installUrls = in.createStringArrayList();
        downloadCompleteUrls = in.createStringArrayList();
        installBeginUrls = in.createStringArrayList();
        downloadType = in.readInt();
    }

    /**
     * Written in the order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adKey);
        dest.writeString(imageUrl);
        dest.writeString(landingPageUrl);
        dest.writeString(downloadUrl);
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeString(trackUrl);
        // writeStringList accepts a null list and marks it, so the reader gets null back.
        dest.writeStringList(actUrls);
        dest.writeStringList(installUrls);
        dest.writeStringList(downloadCompleteUrls);
        dest.writeStringList(installBeginUrls);
        dest.writeInt(downloadType);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild the ad from an intent's Parcel; newArray serves the
     * unparcelling of arrays.
     */
    public static final Creator<AdBeanNormal> CREATOR = new Creator<AdBeanNormal>() {
        @Override
        public AdBeanNormal createFromParcel(Parcel in) {
            return new AdBeanNormal(in);
        }

        @Override
        public AdBeanNormal[] newArray(int size) {
            return new AdBeanNormal[size];
        }
    };

    public String getAdKey() {
        return adKey;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this ad's list.
     */
    public List<String> getActUrls() {
        return actUrls;
    }

    public List<String> getInstallUrls() {
        return installUrls;
    }

    public List<String> getDownloadCompleteUrls() {
        return downloadCompleteUrls;
    }

    public List<String> getInstallBeginUrls() {
        return installBeginUrls;
    }

    public int getDownloadType() {
        return downloadType;
    }
}
