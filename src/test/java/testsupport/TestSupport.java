package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.veltatra.client.ads.internals.AdConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import adserver.StandInAdServer;

/**
 * Shared by the tests: resets the SDK's process-wide singletons (Robolectric keeps statics between
 * tests), starts the stand-in ad server with an inventory and points the SDK at it, gives the
 * device an IMEI, and waits for background HTTP work while running the main looper.
 */
public final class TestSupport {
    public static final String APP_ID = "YOUR_KSYUN_APP_ID";
    public static final String SLOT_ID = "YOUR_AD_SLOT_ID";
    public static final File DEFAULT_INVENTORY = new File("stubs/adserver/inventory.json");

    private TestSupport() {
    }

    /** Clears the singletons and static stores of the SDK and the game. */
    public static void resetStatics() throws Exception {
        String[] singletons = {
                "com.veltatra.client.ads.internals.AdConfig", "instance",
                "com.veltatra.client.ads.internals.DeviceInfo", "instance",
                "com.veltatra.client.ads.internals.sdkbridge.SingletonDownloadService", "instance",
                "com.veltatra.client.ads.internals.download.DownloadTaskManager", "instance",
                "com.veltatra.client.ads.internals.download.engine.DownloadFileManager", "instance",
        };
        for (int i = 0; i < singletons.length; i += 2) {
            setStatic(Class.forName(singletons[i]), singletons[i + 1], null);
        }
        Class<?> tracker = Class.forName("com.veltatra.client.ads.internals.sdkbridge.AdTracker");
        for (Field f : tracker.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && Map.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                ((Map<?, ?>) f.get(null)).clear();
            }
        }
    }

    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Grants the phone and storage permissions and gives the device an IMEI. */
    public static void giveImei() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("860000000000001");
    }

    /** Starts the stand-in ad server on the given inventory and points the SDK's ad server URL at it. */
    public static StandInAdServer startServer(File inventory) throws IOException {
        StandInAdServer server = new StandInAdServer(inventory);
        server.start();
        AdConfig.getInstance().adServerUrl = server.adUrl();
        return server;
    }

    /** Writes an inventory beside the default media files (so /media/ad.mp4 etc. are served). */
    public static File inventory(File dir, String json) throws IOException {
        for (String name : new String[]{"ad.mp4", "ad.png", "app.apk"}) {
            java.nio.file.Files.copy(new File(DEFAULT_INVENTORY.getParentFile(), name).toPath(),
                    new File(dir, name).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        File file = new File(dir, "inventory.json");
        try (FileWriter w = new FileWriter(file)) {
            w.write(json);
        }
        return file;
    }

    /** The first view in the tree under v that passes the test, or null. */
    public static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    /** Runs the main looper and gives background threads time until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not reached in 10 s", condition.getAsBoolean());
    }

    /** Lets background work in flight land (about 0.5 s) while running the main looper. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
