/*
 * Runs one full cold start under Robolectric and checks what the game sets up. The launcher
 * activity asks for permissions, and both are denied. The test then follows the intent the
 * launcher started into the game activity. It checks one notification channel, the SDK
 * configuration and cache folder, a preload whose video ends up cached from the local ad server,
 * and after two seconds of main-looper time a banner container at the foot of the content view.
 */
package jp.co.zenrerix.hunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.veltatra.client.ads.internals.AdConfig;
import com.veltatra.client.ads.internals.sdkbridge.AdTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import adserver.StandInAdServer;
import testsupport.TestSupport;

/** The launcher asks for the permissions and opens the game, which starts the SDK and its ads. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * A new server is started for each test, and `server.stop()` releases it in `tearDown`.
     */
    private StandInAdServer server;

    @Before
    public void setUp() throws Exception {
        // The reset must come first. `startServer` writes the ad URL into
        // `AdConfig.getInstance()`, and resetting afterwards would null that singleton and lose
        // the URL.
        TestSupport.resetStatics();
        server = TestSupport.startServer(TestSupport.DEFAULT_INVENTORY);
        TestSupport.giveImei();
    }

    @After
    public void tearDown() {
        // Stops at once (`stop(0)`), so the loopback port is freed before the next test starts its
        // own server.
        server.stop();
    }

    @Test
    public void launcherOpensGameWhichInitsSdkPreloadsAndShowsBanner() throws Exception {
        ActivityController<qxactivity> launcher = Robolectric.buildActivity(qxactivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher.get()).getLastRequestedPermission();
        // Null here would mean the launcher never requested permissions during `setup()`, and the
        // rest of the flow would not run.
        assertNotNull(request);
        // 拒绝也进入游戏
        launcher.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // This is the intent the launcher started. It is passed unchanged to `buildActivity`
        // below, so the game sees the same extras.
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(StarsMainActivity.class.getName(), next.getComponent().getClassName());

        StarsMainActivity game = Robolectric.buildActivity(StarsMainActivity.class, next).setup().get();
        // The launcher has to finish itself once it hands over to the game.
        assertTrue(launcher.get().isFinishing());
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, nm.getNotificationChannels().size());
        AdConfig config = AdConfig.getInstance();
        assertEquals(StarsMainActivity.ksyun_Ad_Appid, config.appId);
        assertNotNull(config.activityClass);
        assertNotNull(config.serviceClass);
        // The video cache folder must already exist on disk after start-up, not only be
        // configured.
        assertTrue(new java.io.File(config.videoCacheDir).isDirectory());

        // the preload request reaches the ad server and the video is cached for the slot
        TestSupport.waitFor(() -> AdTracker.getAd(StarsMainActivity.adslot_id) != null
                && AdTracker.getAd(StarsMainActivity.adslot_id).isCached());
        // `requests()` keeps POST bodies in arrival order, so index 0 is the first call, the
        // preload, and its body must name the slot.
        assertTrue(server.requests().get(0).contains(StarsMainActivity.adslot_id));

        // 2 s later the banner sits at the bottom centre, 50 dp high
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The banner container is expected to be the last child added to the content frame.
        FrameLayout content = game.findViewById(android.R.id.content);
        View container = content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, lp.gravity);
        // The density is cast to int before multiplying, so the expected height is 50 times the
        // truncated density. For example, density 2.0 expects 100 px, while density 1.5 expects 50
        // px.
        assertEquals(50 * (int) RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density, lp.height);
        assertEquals(1, ((FrameLayout) container).getChildCount());
        // The reward video worker must be created during start-up, before any reward call.
        assertNotNull(StarsMainActivity.mPortraitVideoAdWorker);
    }
}
