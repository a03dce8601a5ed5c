/*
 * Checks which activity BrowserLauncher.openUrl starts for a URL, depending on the activities the
 * package manager can resolve.
 */
package com.veltatra.client.ads.internals.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class BrowserLauncherTest {
    private static final Uri URL = Uri.parse("http://127.0.0.1/landing");
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();

    /**
     * Registers a handler for the URL, either any viewer or one named component. It then expects
     * openUrl to start the URL with only FLAG_ACTIVITY_NEW_TASK set, and returns the chosen
     * component's package, or null when none was set.
     */
    private String open(String pkg, String cls) {
        Intent i = new Intent(Intent.ACTION_VIEW, URL);
        if (pkg != null) i.setClassName(pkg, cls);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg == null ? "viewer" : pkg;
        shadowOf(pm).addResolveInfoForIntent(i, ri);
        assertTrue(new BrowserLauncher().openUrl(pm, app, URL.toString()));
        i = shadowOf(app).getNextStartedActivity();
        assertEquals(URL, i.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
        return i.getComponent() == null ? null : i.getComponent().getPackageName();
    }

    @Test
    public void preferredBrowsersInOrderElseDefaultViewerElseFalse() {
        // Nothing resolves yet, so openUrl returns false and starts nothing.
        assertFalse(new BrowserLauncher().openUrl(pm, app, URL.toString()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(open(null, null));
        // Handlers accumulate within the test, so each newly added package being picked means it
        // ranks ahead of every package added before it.
        assertEquals("com.uc.browser.hd", open("com.uc.browser.hd", "com.UCMobile.main.UCMobile"));
        assertEquals("com.UCMobile", open("com.UCMobile", "com.UCMobile.main.UCMobile"));
        assertEquals("com.tencent.mtt.x86", open("com.tencent.mtt.x86", "com.tencent.mtt.x86.SplashActivity"));
        assertEquals("com.tencent.mtt", open("com.tencent.mtt", "com.tencent.mtt.SplashActivity"));
    }
}
