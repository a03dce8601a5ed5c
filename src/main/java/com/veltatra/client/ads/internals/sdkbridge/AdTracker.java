package com.veltatra.client.ads.internals.sdkbridge;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.AdConfig;
import com.veltatra.client.ads.internals.entity.AdInfo;
import com.veltatra.client.ads.internals.entity.TouchData;
import com.veltatra.client.ads.internals.utils.LogUtils;
import com.veltatra.client.http.ErrorCallback;
import com.veltatra.client.http.ErrorInfo;
import com.veltatra.client.http.HttpExecutor;
import com.veltatra.client.http.HttpRequest;
import com.veltatra.client.http.HttpResponse;
import com.veltatra.client.http.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory store of the ads received per slot id, the video URLs being cached per slot, and the
 * tracking sent to an ad's trackUrl. Every store method is synchronized on the class.
 */
public class AdTracker {

    // 广告位 -> 收到的广告, 最后一个为最新
    private static final Map<String, List<AdInfo>> adsBySlot = new HashMap<String, List<AdInfo>>();
    // 广告位 -> 正在下载的视频地址
    private static final Map<String, Set<String>> downloadingBySlot = new HashMap<String, Set<String>>();

    private static final ResponseCallback trackResponse = new ResponseCallback() {
        @Override
        public void onResponse(HttpResponse httpResponse) {
            LogUtils.debug("track response code " + httpResponse.getCode());
        }
    };

    private static final ErrorCallback trackErrorCallback = new ErrorCallback() {
        @Override
        public void onError(ErrorInfo errorInfo) {
            LogUtils.debug("track error " + errorInfo.getErrorType() + " " + errorInfo.getMessage());
        }
    };

    private static List<AdInfo> adsOf(String slotId) {
        List<AdInfo> ads = adsBySlot.get(slotId);
        if (ads == null) {
            ads = new ArrayList<AdInfo>();
            adsBySlot.put(slotId, ads);
        }
        return ads;
    }

    /**
     * Adds the ad as the newest of its slot; an ad with the same key is replaced.
     */
    public static synchronized void saveAd(AdInfo adInfo, String slotId) {
        List<AdInfo> ads = adsOf(slotId);
        Iterator<AdInfo> it = ads.iterator();
        while (it.hasNext()) {
            if (TextUtils.equals(it.next().getAdKey(), adInfo.getAdKey())) {
                it.remove();
            }
        }
        ads.add(adInfo);
    }

    /**
     * The newest ad of the slot, or null when the slot has none.
     */
    public static synchronized AdInfo getAd(String slotId) {
        List<AdInfo> ads = adsOf(slotId);
        return ads.isEmpty() ? null : ads.get(ads.size() - 1);
    }

    public static synchronized int getAdCount(String slotId) {
        return adsOf(slotId).size();
    }

    /**
     * Removes the newest ad of the slot, the one getAd returns.
     */
    public static synchronized void removeAd(String slotId) {
        List<AdInfo> ads = adsOf(slotId);
        if (!ads.isEmpty()) {
            ads.remove(ads.size() - 1);
        }
    }

    public static synchronized AdInfo getAdInfo(String adKey, String slotId) {
        for (AdInfo adInfo : adsOf(slotId)) {
            if (TextUtils.equals(adInfo.getAdKey(), adKey)) {
                return adInfo;
            }
        }
        return null;
    }

    /**
     * 0 when the slot has no ad, else the type of its newest ad (5 cache first, 4 show now, 3
     * handed to the player).
     */
    public static synchronized int getSlotType(String slotId) {
        AdInfo adInfo = getAd(slotId);
        return adInfo == null ? 0 : adInfo.getAdType();
    }

    /**
     * An empty adKey means every ad of the slot. notPlaying puts an ad handed to the player (type
     * 3) back to cache first (type 5); otherwise the ad is marked as handed to the player.
     */
    public static synchronized void resetPlayState(boolean notPlaying, String adKey, String slotId) {
        for (AdInfo adInfo : adsOf(slotId)) {
            if (TextUtils.isEmpty(adKey) || TextUtils.equals(adInfo.getAdKey(), adKey)) {
                if (!notPlaying) {
                    adInfo.setAdType(3);
                } else if (adInfo.isPlaying()) {
                    adInfo.setAdType(5);
                }
            }
        }
    }

    private static Set<String> downloadingOf(String slotId) {
        Set<String> urls = downloadingBySlot.get(slotId);
        if (urls == null) {
            urls = new HashSet<String>();
            downloadingBySlot.put(slotId, urls);
        }
        return urls;
    }

    public static synchronized boolean isDownloading(String videoUrl, String slotId) {
        return downloadingOf(slotId).contains(videoUrl);
    }

    public static synchronized void markDownloading(String videoUrl, String slotId) {
        downloadingOf(slotId).add(videoUrl);
    }

    public static synchronized void markDownloaded(String videoUrl, String slotId) {
        downloadingOf(slotId).remove(videoUrl);
    }

    /**
     * Sends the event for the ad with this key to its trackUrl; nothing is sent when the slot does
     * not hold that ad.
     */
    public static void trackEvent(String adKey, int event, int value, String slotId) {
        AdInfo adInfo = getAdInfo(adKey, slotId);
        if (adInfo == null) {
            LogUtils.debug(String.format("track event %s: no ad %s in slot %s", event, adKey, slotId));
            return;
        }
        sendTrack(adInfo.getTrackUrl(), adKey, event, value);
    }

    // 关闭事件 2, value 1 为用户关闭
    public static void trackClose(boolean byUser, String adKey, String slotId) {
        trackEvent(adKey, 2, byUser ? 1 : 0, slotId);
    }

    /**
     * Like trackEvent, with the touch coordinates and the screen size added to the query.
     */
    public static void trackTouch(String adKey, int event, TouchData touchData, String slotId) {
        AdInfo adInfo = getAdInfo(adKey, slotId);
        if (adInfo == null) {
            LogUtils.debug(String.format("track touch %s: no ad %s in slot %s", event, adKey, slotId));
            return;
        }
        String touch = "&downX=" + touchData.downX + "&downY=" + touchData.downY
                + "&upX=" + touchData.upX + "&upY=" + touchData.upY
                + "&screenWidth=" + touchData.screenWidth + "&screenHeight=" + touchData.screenHeight;
        send(adInfo.getTrackUrl(), adKey, event, 0, touch);
    }

    // 下载点击 102008
    public static void trackDownload(AdInfo adInfo, String slotId) {
        sendTrack(adInfo.getTrackUrl(), adInfo.getAdKey(), 102008, 0);
    }

    // 视频缓存失败 30004
    public static void reportCacheFailure(String adKey, String slotId) {
        trackEvent(adKey, 30004, 0, slotId);
    }

    /**
     * Starts the host service with the download extras of the ad; the click id names the ad, the
     * trigger and the time of the click.
     */
    public static void startDownloadService(Context context, String adKey, int trigger, String slotId) {
        AdInfo adInfo = getAdInfo(adKey, slotId);
        if (adInfo == null) {
            LogUtils.debug(String.format("download: no ad %s in slot %s", adKey, slotId));
            return;
        }
        Intent intent = new Intent(context, AdConfig.getInstance().serviceClass);
        intent.putExtra("downloadUrl", adInfo.getDownloadUrl());
        intent.putExtra("downloadPackageName", adInfo.getPackageName());
        intent.putExtra("downloadAppName", adInfo.getAppName());
        intent.putExtra("downloadAdKey", adKey);
        intent.putExtra("click_id", adKey + "_" + trigger + "_" + System.currentTimeMillis());
        intent.putExtra("slotid", slotId);
        context.startService(intent);
    }

    public static void trackError(String msg) {
        LogUtils.logError("track error: " + msg);
    }

    /**
     * GET trackUrl?adKey=..&event=..&value=.. through HttpExecutor; nothing is sent when trackUrl is
     * empty.
     */
    public static void sendTrack(String trackUrl, String adKey, int event, int value) {
        send(trackUrl, adKey, event, value, "");
    }

    private static void send(String trackUrl, String adKey, int event, int value, String extraQuery) {
        if (TextUtils.isEmpty(trackUrl)) {
            return;
        }
        String key;
        try {
            key = URLEncoder.encode(adKey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            key = adKey;
        }
        String url = trackUrl + (trackUrl.contains("?") ? "&" : "?")
                + "adKey=" + key + "&event=" + event + "&value=" + value + extraQuery;
        LogUtils.debug("track " + url);
        HttpExecutor.submitRequest(new HttpRequest(url), trackResponse, trackErrorCallback);
    }
}
