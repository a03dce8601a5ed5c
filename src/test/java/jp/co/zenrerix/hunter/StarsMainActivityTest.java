/*
 * Covers how the game activity reacts to the engine's string calls, the SDK's listener events, its
 * lifecycle, the network check and its thread factory. `launch()` brings every test to the same
 * point: permissions granted, game running, slot video cached, banner shown, and the list of
 * started activities cleared. A shadow replaces the native `MrNCallC`, so the codes the game sends
 * to the engine can be asserted. Log output, captured stdout and started intents are the only
 * signals read.
 */
package jp.co.zenrerix.hunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.veltatra.client.ads.internals.entity.AdInfo;
import com.veltatra.client.ads.internals.sdkbridge.AdTracker;
import com.veltatra.client.ads.internals.sdkbridge.SdkHostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import adserver.StandInAdServer;
import testsupport.TestSupport;

/** The game's calls, its SDK listener, lifecycle, network check and thread factory. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StarsMainActivityTest.NativeSide.class)
public class StarsMainActivityTest {
    /** The engine's C++ side: records the codes StarsMainActivity.MrNCallC sends. */
    @Implements(StarsMainActivity.class)
    public static class NativeSide extends ShadowActivity {
        /**
         * The list is static because the shadowed method is static. It outlives each test, so
         * `setUp` clears it.
         */
        static final List<Integer> codes = new ArrayList<>();

        @Implementation
        protected static void MrNCallC(int num) {
            codes.add(num);
        }
    }

    private StandInAdServer server;
    private Application app;
    private ActivityController<StarsMainActivity> game;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        server = TestSupport.startServer(TestSupport.DEFAULT_INVENTORY);
        TestSupport.giveImei();
        app = RuntimeEnvironment.getApplication();
        // Without this clear, codes from an earlier test would make `isEmpty` and list-equality
        // checks fail.
        NativeSide.codes.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Permission results of 0 are `PERMISSION_GRANTED`, so this path differs from `LaunchTest`,
     * which denies both. The method waits for the slot's video to be cached, then advances 2 s so
     * the banner is in place. Finally it clears started activities, so a test only sees intents
     * its own calls start.
     */
    private StarsMainActivity launch() throws Exception {
        ActivityController<qxactivity> launcher = Robolectric.buildActivity(qxactivity.class).setup();
        ShadowActivity.PermissionsRequest r = shadowOf(launcher.get()).getLastRequestedPermission();
        launcher.get().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{0, 0});
        game = Robolectric.buildActivity(StarsMainActivity.class, shadowOf(launcher.get()).getNextStartedActivity()).setup();
        TestSupport.waitFor(() -> ad() != null && ad().isCached());
        idle(2000);
        shadowOf(app).clearNextStartedActivities();
        return game.get();
    }

    private static AdInfo ad() {
        return AdTracker.getAd(StarsMainActivity.adslot_id);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Matches the log line written by the reward worker's `show()`.
     */
    private static boolean shown() {
        return logs("MimoStandIn").stream().anyMatch(m -> m.startsWith("reward video show"));
    }

    /**
     * The cached video file is deleted first, so the first call finds the ad not cached. Each of
     * the four call names sends no code to the engine and logs the worker's load first, which
     * fails with "no ad". On the first call the SDK re-downloads the video instead of opening a
     * screen. By the second call the file is back, so the SDK's host activity is started with the
     * ad's key. In every round the worker's `show` runs exactly 800 ms after the call: 799 ms is
     * not enough, 1 ms more is.
     */
    @Test
    public void rewardRequestsLoadShowLaterAndHandOverToSdkVideo() throws Exception {
        launch();
        File video = new File(ad().getVideoPath());
        assertTrue(video.delete());
        String[] calls = {"ShowVideo_InfoChara", "ShowVideo_Item", "ShowVideo_Talk", "ShowVideo_Exp"};
        for (int i = 0; i < calls.length; i++) {
            // The log is cleared each round, so `get(0)` refers to this call's first worker log.
            ShadowLog.clear();
            StarsMainActivity.MrNCallJava(calls[i]);
            assertTrue(NativeSide.codes.isEmpty());
            assertTrue(logs("MimoStandIn").get(0).startsWith("reward video load"));
            assertTrue(logs("Mr").contains("onAdFailed : no ad"));
            if (i == 0) { // not cached: the SDK caches the video instead of showing it
                TestSupport.waitFor(video::exists);
                assertNull(shadowOf(app).getNextStartedActivity());
            } else if (i == 1) {
                Intent show = shadowOf(app).getNextStartedActivity();
                assertEquals(SdkHostActivity.class.getName(), show.getComponent().getClassName());
                assertEquals(ad().getAdKey(), show.getStringExtra("videoAdKey"));
            }
            // With `idle` advancing 799 ms and then 1 ms, this pins the delay to exactly 800 ms.
            idle(799);
            assertFalse(shown());
            idle(1);
            assertTrue(shown());
        }
    }

    /**
     * An unknown `ShowVideo_` name adds nothing under tag `Mr.N`. `ShowSplash` and `start` each
     * log one line, and `Quit` sends code 50 to the engine. With no active network,
     * `ShowVideo_Item` starts no load and no activity even after 800 ms, while `Quit` still sends
     * 50.
     */
    @Test
    public void otherCallsAndNoNetwork() throws Exception {
        StarsMainActivity main = launch();
        ShadowLog.clear();
        StarsMainActivity.MrNCallJava("ShowVideo_Unknown");
        StarsMainActivity.MrNCallJava("ShowSplash");
        StarsMainActivity.MrNCallJava("start");
        StarsMainActivity.MrNCallJava("Quit");
        assertEquals(Arrays.asList("-------------------ShowSplash", "-------------------start"), logs("Mr.N"));
        assertEquals(Arrays.asList(50), NativeSide.codes);

        // A null context counts as not connected rather than throwing.
        assertFalse(StarsMainActivity.isNetworkConnected(null));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(StarsMainActivity.isNetworkConnected(main));
        StarsMainActivity.MrNCallJava("ShowVideo_Item");
        StarsMainActivity.MrNCallJava("Quit");
        idle(800);
        assertEquals(Arrays.asList(50, 50), NativeSide.codes);
        assertTrue(logs("MimoStandIn").isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * `System.out` is swapped for a UTF-8 buffer so the game listener's printed messages can be
     * read. The `finally` block restores it for later tests. After launch, the "has ad" and "video
     * cached" messages are printed but not "start playing". Opening the host activity prints
     * "start playing". Firing the `VideoView`'s completion listener directly stands in for the
     * video ending: it prints "reward issued" and sends code 2 to the engine.
     */
    @Test
    public void gameListenerHearsSdkEventsThroughKsyunParams() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            launch();
            assertTrue(logs("Mr.N").contains("-------------------onAdExist---1"));
            String text = printed.toString("UTF-8");
            assertTrue(text.contains("有广告") && text.contains("已缓存广告视频"));
            assertFalse(text.contains("开始播放"));
            StarsMainActivity.MrNCallJava("ShowVideo_Item");
            SdkHostActivity host = Robolectric.buildActivity(SdkHostActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            // Runs the callbacks the host activity posted during `setup()`.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(printed.toString("UTF-8").contains("开始播放"));
            assertTrue(NativeSide.codes.isEmpty());
            // Robolectric plays no video, so the completion callback is taken from the found
            // `VideoView` and called by hand.
            shadowOf((VideoView) TestSupport.find(host.getWindow().getDecorView(), v -> v instanceof VideoView)).getOnCompletionListener().onCompletion(null);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(printed.toString("UTF-8").contains("奖励已发放"));
            assertEquals(Arrays.asList(2), NativeSide.codes);
        } finally {
            System.setOut(out);
        }
    }

    /**
     * One pause/resume pair must log `onPause` and `onResume` under tag `UMGameAgent` and call the
     * registered resume listener once. The banner container keeps its one child through this.
     * After destroy, the container is left empty.
     */
    @Test
    public void lifecycleReachesAnalyticsResumeListenerAndBanner() throws Exception {
        StarsMainActivity main = launch();
        // An array is used because the lambda can only capture an effectively final variable.
        int[] told = {0};
        main.setOnResumeListener(() -> told[0]++);
        ShadowLog.clear();
        game.pause().resume();
        assertEquals(Arrays.asList("onPause StarsMainActivity", "onResume StarsMainActivity"), logs("UMGameAgent"));
        assertEquals(1, told[0]);
        FrameLayout content = main.findViewById(android.R.id.content);
        FrameLayout banner = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(1, banner.getChildCount());
        // `ActivityController` needs the steps in order from resumed: pause, stop, destroy.
        game.pause().stop().destroy();
        assertEquals(0, banner.getChildCount());
    }

    /**
     * Threads are made from inside a daemon, max-priority thread in group "ads". The test checks
     * that each new thread takes the caller's group but resets to non-daemon and normal priority.
     */
    @Test
    public void adThreadFactoryNamesGroupDaemonAndPriority() throws Exception {
        ThreadGroup group = new ThreadGroup("ads");
        List<Thread> made = new ArrayList<>();
        Thread maker = new Thread(group, () -> {
            StarsMainActivity.AdThreadFactory first = new StarsMainActivity.AdThreadFactory();
            made.add(first.newThread(() -> { }));
            made.add(first.newThread(() -> { }));
            made.add(new StarsMainActivity.AdThreadFactory().newThread(() -> { }));
        });
        maker.setDaemon(true);
        maker.setPriority(Thread.MAX_PRIORITY);
        maker.start();
        // `join` makes sure all three threads are in `made` before the list is read.
        maker.join();
        // The pool and total counters carry over from earlier use, so their starting values are
        // read from the first name. For example, "pool-id-3-thread-id-1-total-thread-num7" splits
        // on non-digits into ["", "3", "1", "7"], giving pool 3 and total 7.
        String[] p = made.get(0).getName().split("\\D+");
        int pool = Integer.parseInt(p[1]), total = Integer.parseInt(p[3]);
        // A second thread from the same factory keeps the pool id and becomes thread 2. A new
        // factory gets the next pool id and restarts at thread 1. The total grows by one per
        // thread across both factories. There is no dash before the total, as the expected names
        // show.
        String[] names = {"pool-id-" + pool + "-thread-id-1-total-thread-num" + total,
                "pool-id-" + pool + "-thread-id-2-total-thread-num" + (total + 1),
                "pool-id-" + (pool + 1) + "-thread-id-1-total-thread-num" + (total + 2)};
        for (int i = 0; i < 3; i++) {
            Thread t = made.get(i);
            assertEquals(names[i], t.getName());
            assertEquals(group, t.getThreadGroup());
            assertFalse(t.isDaemon());
            assertEquals(Thread.NORM_PRIORITY, t.getPriority());
        }
    }
}
