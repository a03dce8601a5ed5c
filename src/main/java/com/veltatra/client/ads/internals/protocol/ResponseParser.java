/*
 * Turns the raw bytes of an ad server answer into the fields of an existing AdInfo. parse writes
 * the result code first, so a caller can tell no fill or a mismatch from a parse failure by
 * reading getErrorCode afterwards. toList converts the answer's URL arrays.
 */
package com.veltatra.client.ads.internals.protocol;

import com.veltatra.client.ads.internals.entity.AdInfo;
import com.veltatra.client.ads.internals.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ad server's answer {"code":0,"ad":{...}} into an AdInfo. Codes: 0 ad, 200000 no fill,
 * 400000 slot does not match the app or ad type.
 */
public class ResponseParser {
    private static ResponseParser instance;

    private ResponseParser() {
    }

    /**
     * Lazily created shared instance; synchronized so only one is ever built.
     */
    public static synchronized ResponseParser getInstance() {
        if (instance == null) {
            instance = new ResponseParser();
        }
        return instance;
    }

    /**
     * Sets the target's error code to the answer's code and, for code 0, fills it from "ad";
     * missing strings become "". An answer that is not such JSON sets error code -1.
     */
    public void parse(AdInfo target, byte[] body, String slotId) {
        try {
            // Decoded as UTF-8 whatever the server declares; text that is not a JSON object throws
            // and becomes error code -1.
            JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            // A missing or non-numeric "code" throws here, so the error code becomes -1.
            long code = json.getLong("code");
            target.setErrorCode(code);
            // For a non-zero code, such as 200000, the target keeps only the code; none of its
            // other fields are touched.
            if (code != 0L) {
                return;
            }
            // If "ad" is missing with code 0, this throws, and the catch overwrites the code 0
            // already stored with -1.
            JSONObject ad = json.getJSONObject("ad");
            target.setAdKey(ad.optString("adKey"));
            target.setInStream(ad.optBoolean("inStream"));
            target.setVideoUrl(ad.optString("videoUrl"));
            target.setImageUrl(ad.optString("imageUrl"));
            target.setLandingUrl(ad.optString("landingUrl"));
            target.setLandingPageUrl(ad.optString("landingPageUrl"));
            target.setHtmlLanding(ad.optBoolean("htmlLanding"));
            target.setDownloadType(ad.optInt("downloadType"));
            target.setDownloadUrl(ad.optString("downloadUrl"));
            target.setPackageName(ad.optString("packageName"));
            target.setAppName(ad.optString("appName"));
            target.setDeepLink(ad.optString("deepLink"));
            target.deepLinkEnabled = ad.optBoolean("deepLinkEnabled");
            target.setTouchAction(ad.optBoolean("touchAction"));
            target.setTrackUrl(ad.optString("trackUrl"));
            // Each list is non-null after a successful parse, even when the array is absent.
            target.setActUrls(toList(ad.optJSONArray("actUrls")));
            target.setInstallUrls(toList(ad.optJSONArray("installUrls")));
            target.setDownloadCompleteUrls(toList(ad.optJSONArray("downloadCompleteUrls")));
            target.setInstallBeginUrls(toList(ad.optJSONArray("installBeginUrls")));
            LogUtils.d(String.format("slotId %s parsed ad %s", slotId, target.getAdKey()));
        } catch (JSONException e) {
            LogUtils.e(String.format("slotId %s bad ad response: %s", slotId, e.getMessage()));
            // -1 marks a parse failure, not a server code.
            target.setErrorCode(-1L);
        }
    }

    // 缺少的数组为空列表
    private static List<String> toList(JSONArray array) throws JSONException {
        // A new list for each array, so the target never shares a list with the JSON.
        List<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // A failure here propagates to parse's catch, leaving the target partly filled and
                // its error code at -1.
                list.add(array.getString(i));
            }
        }
        return list;
    }
}
