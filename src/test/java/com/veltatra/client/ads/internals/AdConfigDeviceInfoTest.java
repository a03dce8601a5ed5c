/*
 * Checks under Robolectric how AdConfig reads settings maps, loads assets from the app or from a
 * jar at dexPath, and asks for storage permission by target SDK level. It also checks how
 * DeviceInfo gathers device ids. Each test starts from TestSupport.resetStatics and a fresh
 * AdConfig instance taken in setUp, so values set by one test do not reach the next through these
 * singletons.
 */
package com.veltatra.client.ads.internals;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.ContentResolver;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.veltatra.client.ads.internals.utils.LogUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.*;
import java.util.*;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AdConfigDeviceInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdConfig c;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        c = AdConfig.getInstance();
    }

    @Test
    public void parseMapKeepsSomeWhenAbsentStopsAtWrongTypeAndUserAgentLoads() throws Exception {
        // setProperty returns the earlier value so it can be put back below. setUp runs again so
        // that a new AdConfig instance sees the property, and its user agent is filled in
        // asynchronously, hence the wait.
        String ua = System.setProperty("http.agent", "Agent/1");
        setUp();
        TestSupport.waitFor(() -> "Agent/1".equals(c.userAgent));
        if (ua == null) System.clearProperty("http.agent"); else System.setProperty("http.agent", ua);
        Map<String, Object> m = new HashMap<>();
        m.put("$dexPath", "d"); m.put("$activityClass", Activity.class); m.put("$serviceClass", String.class);
        m.put("$activityPermissionClass", Integer.class); m.put("wpUserId", "u"); m.put("logSwitch", true);
        assertTrue(c.parseMap(m, false));
        m.clear();
        m.put("appId", "b");
        assertTrue(c.parseMap(m, false));
        // For keys missing from the second map, dexPath and activityClass fall back to null.
        // serviceClass, activityPermissionClass, wpUserId and the log switch keep the values from
        // the first call.
        assertEquals(Arrays.asList(null, null, "b", String.class, Integer.class, "u", true), Arrays.asList(c.dexPath,
                c.activityClass, c.appId, c.serviceClass, c.activityPermissionClass, c.wpUserId, LogUtils.enabled));
        m.put("appId", "c"); m.put("$serviceClass", "x");
        // A String under $serviceClass is the wrong type, so parseMap returns false. appId has
        // still taken the new value "c", while serviceClass keeps String.class.
        assertFalse(c.parseMap(m, false));
        assertEquals("c", c.appId);
        assertEquals(String.class, c.serviceClass);
        // The logSwitch entry turned the static log flag on; it is switched back off so later
        // tests do not log.
        LogUtils.enabled = false;
    }

    @Test
    public void assetsFromAppOrDexJarAndCloseButtonFallback() throws Exception {
        assertNull(c.loadBitmap(app, "no"));
        assertNull(c.loadDrawable(app, "no"));
        // With no close-button asset to load, the fallback bitmap is 66 pixels wide.
        c.loadCloseButton(app);
        assertEquals(66, c.closeButtonBitmap.getWidth());
        File jar = new File(app.getCacheDir(), "sdk.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("assets/a.txt"));
            out.write("jar".getBytes());
        }
        // Pointing dexPath at the jar lets openAsset find entries under assets/ inside it.
        c.dexPath = jar.getPath();
        try (InputStream in = c.openAsset(app, "a.txt")) {
            assertEquals("jar", new String(in.readAllBytes()));
        }
        // Clearing the field makes loadCloseButton load again now that dexPath is set. The result
        // must have a width times height of 100, unlike the 66-wide fallback.
        c.closeButtonBitmap = null;
        c.loadCloseButton(app);
        assertEquals(100, c.closeButtonBitmap.getWidth() * c.closeButtonBitmap.getHeight());
    }

    @Test
    public void storagePermissionAskedFromMWhenNotGranted() {
        String w = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        shadowOf(app).denyPermissions(w);
        Activity a = Robolectric.setupActivity(Activity.class);
        // Below level 23 no request is made, even though the permission is denied.
        c.setTargetSdkVersion(22, a);
        assertNull(shadowOf(a).getLastRequestedPermission());
        c.setTargetSdkVersion(23, a);
        assertArrayEquals(new String[]{w}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(w);
        // A fresh activity is used so that the request recorded at level 23 cannot answer the null
        // check after the grant.
        a = Robolectric.setupActivity(Activity.class);
        c.setTargetSdkVersion(30, a);
        assertNull(shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void deviceInfoInitFillsIdsAndGettersLookUpAgainWhileEmpty() throws Exception {
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        ContentResolver cr = app.getContentResolver();
        Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "aid-1");
        tm.setMeid("A01");
        DeviceInfo d = DeviceInfo.getInstance();
        d.init(app);
        // The id is changed after init, yet getAdvertisingId still returns "aid-1", so it is read
        // once during init.
        Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "aid-2");
        assertEquals("aid-1", d.getAdvertisingId());
        // Empty although a MEID was set on the telephony shadow; both ids stay empty until
        // giveImei.
        assertEquals("", d.getImei());
        assertEquals("", d.getMeid());
        // The sides are multiplied so the check holds in either orientation of Robolectric's
        // default 320 by 470 screen.
        assertEquals(320 * 470, d.getScreenWidth() * d.getScreenHeight());
        TestSupport.giveImei();
        // While the ids are empty the getters look them up again, so the values appear without
        // another init.
        assertEquals("860000000000001", d.getImei());
        assertEquals("A01", d.getMeid());
        TestSupport.resetStatics();
        DeviceInfo.getInstance().init(app);
        // Set after an IMEI was already found, so the getter keeps "860000000000001"; a non-empty
        // id is not looked up again.
        tm.setImei("222");
        assertEquals("860000000000001", DeviceInfo.getInstance().getImei());
    }
}
