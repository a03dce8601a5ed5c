package jp.co.zenrerix.hunter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.veltatra.client.ads.internals.AdConfig;

import adserver.StandInAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app inside Robolectric the way Android would: launcher activity, permission answer
 * "allow", every activity the app starts, the main looper through the start chain, then the calls
 * the game engine would make (-Dcalls=ShowVideo_Item,Quit). Ads come from the stand-in ad server
 * with -Dinventory (default stubs/adserver/inventory.json). The app's log goes to stdout and the
 * screen on top is saved to target/screen.png. Not part of the normal test run.
 *
 * Run: mvn -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@DoNotInstrument
public class AppRunner {
    private static final long STEP_MS = 100;
    /**
     * The banner comes 2 s after start; at 5 s the reward worker's first load runs, and as the
     * stand-in Mimo SDK has no fill, the SDK's video takes over. The start stops at 3 s (the main
     * screen with its banner); -DstartMs=6000 runs on into that first load.
     */
    private static final long START_MS = Long.getLong("startMs", 3000);

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private Application app;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        StandInAdServer server = new StandInAdServer(new File(System.getProperty("inventory", "stubs/adserver/inventory.json")));
        server.start();
        try {
            AdConfig.getInstance().adServerUrl = server.adUrl();
            app = RuntimeEnvironment.getApplication();
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("860000000000001");

            ActivityController<qxactivity> launcher = Robolectric.buildActivity(qxactivity.class).setup();
            activities.add(launcher);
            ShadowActivity.PermissionsRequest request = shadowOf(launcher.get()).getLastRequestedPermission();
            if (request != null) {
                System.out.println("AppRunner: permission request " + Arrays.toString(request.requestedPermissions) + " -> allow");
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                launcher.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            advance(START_MS);

            for (String call : System.getProperty("calls", "").split(",")) {
                if (!call.trim().isEmpty()) {
                    System.out.println("AppRunner: MrNCallJava(\"" + call.trim() + "\")");
                    StarsMainActivity.MrNCallJava(call.trim());
                    advance(1500);
                }
            }

            System.out.println("AppRunner: ad server requests " + server.requests());
            System.out.println("AppRunner: ad server tracks " + server.tracks());
            Activity top = activities.get(activities.size() - 1).get();
            File png = screenshot(top, new File("target/screen.png"));
            System.out.println("AppRunner: screen of " + top.getClass().getName() + " saved to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper over ms of app time in steps, giving background HTTP threads real time between steps. */
    private void advance(long ms) throws Exception {
        for (long t = 0; t < ms; t += STEP_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            follow();
            Thread.sleep(30);
        }
        for (int i = 0; i < 20; i++) { // let work in flight land without moving the clock
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            follow();
        }
    }

    /** Launches what the app started: activities on top (the one below paused and stopped), services created; finished activities closed. */
    private void follow() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                System.out.println("AppRunner: not followed (no activity of the app) " + intent);
                continue;
            }
            System.out.println("AppRunner: start activity " + intent);
            ActivityController<? extends Activity> below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
            if (below != null) {
                below.pause();
            }
            activities.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
            prepared(activities.get(activities.size() - 1).get().getWindow().getDecorView());
            if (below != null) {
                below.stop();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("AppRunner: start service " + intent);
            if (intent.getComponent() != null) {
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
            }
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == activities.size() - 1;
                controller.close();
                activities.remove(i);
                System.out.println("AppRunner: finished " + controller.get().getClass().getName());
                if (wasTop && !activities.isEmpty()) {
                    activities.get(activities.size() - 1).restart().resume();
                }
            }
        }
    }

    /** The media framework answers as a device would: each video of the screen reports it is prepared. */
    private static void prepared(View v) {
        if (v instanceof VideoView && shadowOf((VideoView) v).getOnPreparedListener() != null) {
            shadowOf((VideoView) v).getOnPreparedListener().onPrepared(null);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            prepared(((ViewGroup) v).getChildAt(i));
        }
    }

    private static File screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
