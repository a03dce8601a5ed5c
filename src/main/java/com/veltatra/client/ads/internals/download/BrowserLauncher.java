/*
 * Opens a URL through an ACTION_VIEW intent, first trying four hard-coded third-party browser
 * activities and then whatever activity the system resolves for the URL. Each candidate is checked
 * with PackageManager.resolveActivity before startActivity, so an app that is not installed is
 * skipped instead of raising ActivityNotFoundException.
 */
package com.veltatra.client.ads.internals.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class BrowserLauncher {

    /**
     * Returns true once an activity was started; false means neither a preferred browser nor any
     * default handler matched, and nothing was launched.
     */
    public boolean openUrl(PackageManager pm, Context context, String url) {
        boolean success = tryBrowsers(pm, context, url);
        if (!success) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            // NEW_TASK is needed because the given context need not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                context.startActivity(intent);
                success = true;
            }
        }
        return success;
    }

    /**
     * One intent is reused and its explicit component overwritten for each candidate; the first
     * one that resolves is started and later ones are not tried.
     */
    private boolean tryBrowsers(PackageManager pm, Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setClassName("com.tencent.mtt", "com.tencent.mtt.SplashActivity");
        if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            context.startActivity(intent);
            return true;
        }

        intent.setClassName("com.tencent.mtt.x86", "com.tencent.mtt.x86.SplashActivity");
        if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            context.startActivity(intent);
            return true;
        }

        intent.setClassName("com.UCMobile", "com.UCMobile.main.UCMobile");
        if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            context.startActivity(intent);
            return true;
        }

        intent.setClassName("com.uc.browser.hd", "com.UCMobile.main.UCMobile");
        if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
