/*
 * Holds one video ad from request to display. The constructor stamps the creation time,
 * ResponseParser.parse fills in the server's fields and result code, and AdTracker keeps the ad
 * per slot and finds it by adKey. AdTracker.resetPlayState moves adType between 3 and 5, and
 * isExpired measures the ad's age from createTime.
 */
package com.veltatra.client.ads.internals.entity;

import android.text.TextUtils;

import com.veltatra.client.ads.internals.AdConfig;

import java.util.List;

/**
 * One video ad of a slot: the request's type and time, the ad server's answer and the cache
 * state of its video.
 */
public class AdInfo {
    private String adId;
    /**
     * AdTracker matches ads on this key: saving replaces an ad with an equal key, and lookups and
     * tracking find the ad by it.
     */
    private String adKey;
    /**
     * 5 cache first, 4 show at once, 3 handed to the player.
     */
    private int adType;
    private boolean inStream;
    private String videoUrl;
    // 本地缓存路径
    private String videoPath;
    private String imageUrl;
    // 落地页 HTML
    private String landingUrl;
    // 落地页地址
    private String landingPageUrl;
    /**
     * Parsed from the answer's "htmlLanding" flag; false when the flag is absent.
     */
    private boolean htmlLanding;
    /**
     * 0 none, 1 download details page first, 2 direct download.
     */
    private int downloadType;
    private String downloadUrl;
    private String packageName;
    private String appName;
    private String deepLink;
    /**
     * A public field that ResponseParser sets directly; it has no accessor.
     */
    public boolean deepLinkEnabled;
    private boolean touchAction;
    private String trackUrl;
    private List<String> actUrls;
    private List<String> installUrls;
    private List<String> downloadCompleteUrls;
    private List<String> installBeginUrls;
    /**
     * A flag with a plain getter and setter; nothing here sets it.
     */
    private boolean cached;
    // 服务器返回码, 0 为成功
    private long errorCode;
    /**
     * Epoch milliseconds; isExpired reads it to find the ad's age.
     */
    private long createTime;

    public AdInfo() {
        // A new ad counts its age from construction; setCreateTime can replace the time later.
        this.createTime = System.currentTimeMillis();
    }

    public boolean hasVideo() {
        // TextUtils.isEmpty treats null and "" the same, and the parser stores "" for a missing
        // videoUrl, so both mean no video.
        return !TextUtils.isEmpty(videoUrl);
    }

    public boolean hasLandingView() {
        // Tests landingUrl, the HTML field, not landingPageUrl; an ad that only has a page address
        // reports no landing view.
        return !TextUtils.isEmpty(landingUrl);
    }

    /**
     * Type 3: the ad has been handed to the player.
     */
    public boolean isPlaying() {
        return adType == 3;
    }

    /**
     * Older than AdConfig.cacheExpiryMs (two days by default) since it was requested.
     */
    public boolean isExpired() {
        // The comparison is strict. With createTime 1000 and an expiry of 500, now 1500 is not
        // expired and now 1501 is.
        return System.currentTimeMillis() - createTime > AdConfig.getInstance().cacheExpiryMs;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdKey() {
        return adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public boolean isInStream() {
        return inStream;
    }

    public void setInStream(boolean inStream) {
        this.inStream = inStream;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    public void setLandingPageUrl(String landingPageUrl) {
        this.landingPageUrl = landingPageUrl;
    }

    public boolean isHtmlLanding() {
        return htmlLanding;
    }

    public void setHtmlLanding(boolean htmlLanding) {
        this.htmlLanding = htmlLanding;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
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

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public boolean hasTouchAction() {
        return touchAction;
    }

    public void setTouchAction(boolean touchAction) {
        this.touchAction = touchAction;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public List<String> getActUrls() {
        return actUrls;
    }

    public void setActUrls(List<String> actUrls) {
        this.actUrls = actUrls;
    }

    public List<String> getInstallUrls() {
        return installUrls;
    }

    public void setInstallUrls(List<String> installUrls) {
        this.installUrls = installUrls;
    }

    public List<String> getDownloadCompleteUrls() {
        return downloadCompleteUrls;
    }

    public void setDownloadCompleteUrls(List<String> downloadCompleteUrls) {
        this.downloadCompleteUrls = downloadCompleteUrls;
    }

    public List<String> getInstallBeginUrls() {
        return installBeginUrls;
    }

    public void setInstallBeginUrls(List<String> installBeginUrls) {
        this.installBeginUrls = installBeginUrls;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Overrides the constructor's timestamp, for example for an ad restored with its original
     * request time.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
