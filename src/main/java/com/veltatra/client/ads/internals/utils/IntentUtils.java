package com.veltatra.client.ads.internals.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/**
 * Opens non-web links (app schemes, intent: URIs) in the app that handles them.
 */
public class IntentUtils {

    /**
     * Returns false for http(s) links, which the caller loads itself, and for links no activity
     * handles; otherwise starts the handling activity and returns true.
     */
    public static boolean handleUrl(Context context, String url, boolean newTask) {
        String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        Intent intent = parseIntent(url);
        if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
            LogUtils.d("handleUrl no activity for " + url);
            return false;
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * The deep link as an intent startable from the application context, or null when nothing
     * resolves it.
     */
    public static Intent getDeepLinkIntent(Context context, String uri) {
        Intent intent = parseIntent(uri);
        if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
            LogUtils.d("deep link not resolved: " + uri);
            return null;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    // intent: 形式按 Intent URI 解析, 其他形式成为 ACTION_VIEW
    private static Intent parseIntent(String uri) {
        try {
            return Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            LogUtils.w("bad intent uri: " + uri, e);
            return null;
        }
    }
}
