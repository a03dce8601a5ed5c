/*
 * Drives a cached video ad from caching to landing page under Robolectric. cache() restarts the
 * local ad server, with the slot's inventory entry optionally edited, re-inits the SDK and waits
 * until AdTracker holds a cached ad for the slot. show() then calls showVideo, builds the
 * SdkHostActivity from the intent that call recorded, and fakes the media framework preparing a 15
 * s video. Tests work the player's views and its completion and error listeners. They assert on
 * the listener events collected in events, the track URLs the server records and the intents
 * Robolectric captured. cache() must run before show(), and the view helpers need the host that
 * show() sets.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import static com.veltatra.client.ads.internals.sdkbridge.ListenerBridge.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ksc.ad.sdk.ui.KsyunApplication;
import com.veltatra.client.ads.internals.AdConfig;
import com.veltatra.client.ads.internals.adviews.video.LandingPageView;
import com.veltatra.client.ads.internals.adviews.video.LineProgressView;
import com.veltatra.client.ads.internals.adviews.video.VideoAd;
import com.veltatra.client.ads.internals.download.DownloadDao;
import com.veltatra.client.ads.internals.download.DownloadRecord;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import adserver.StandInAdServer;
import testsupport.TestSupport;

/** VideoAd.showVideo, the player in SdkHostActivity, its routes and the in-ad download. */
@RunWith(RobolectricTestRunner.class)
public class VideoShowTest {
    private static final String SLOT = TestSupport.SLOT_ID;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Every put the SDK makes on the sdkListener map lands here as "key=value", so heard() can
     * match event code and data as one string.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Replaced on each cache() call and stopped there and in tearDown, so no server outlives its
     * scenario.
     */
    private StandInAdServer server;
    private Application app;
    /**
     * game is the caller activity that showVideo starts from; host is the SdkHostActivity built
     * from the intent that game recorded.
     */
    private Activity game, host;
    private VideoAd ad;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** Inits the SDK and lets VideoAd cache the ad of the default inventory with these fields changed. */
    private void cache(Object... fields) throws Exception {
        // A test may cache several times, one per scenario, so the previous server is stopped
        // before the statics are reset.
        if (server != null) server.stop();
        TestSupport.resetStatics();
        TestSupport.giveImei();
        File inv = TestSupport.DEFAULT_INVENTORY;
        // fields are name/value pairs put into the slot's object of the inventory JSON;
        // cache("downloadType", 1, "htmlLanding", false) sets two keys, so the count must be even.
        if (fields.length > 0) {
            JSONObject o = new JSONObject(new String(Files.readAllBytes(inv.toPath()), "UTF-8"));
            for (int i = 0; i < fields.length; i += 2) o.getJSONObject("slots").getJSONObject(SLOT).put((String) fields[i], fields[i + 1]);
            // Each edited inventory gets a fresh folder from the rule, so scenarios in one test do
            // not share files.
            inv = TestSupport.inventory(tmp.newFolder(), o.toString());
        }
        server = TestSupport.startServer(inv);
        app = RuntimeEnvironment.getApplication();
        KsyunApplication.getInstance().init(app, TestSupport.APP_ID, true);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> params = new HashMap<>();
        params.put("adSlotId", SLOT);
        // The SDK reports events by calling put on the map it was handed; this override records
        // each call instead of storing it.
        params.put("sdkListener", new HashMap<String, Object>() {
            @Override
            public Object put(String k, Object v) {
                events.add(k + "=" + v);
                return null;
            }
        });
        ad = new VideoAd(game, params);
        // Caching runs against the server in the background, so this polls until the tracker holds
        // the slot's ad and reports it cached.
        TestSupport.waitFor(() -> AdTracker.getAd(SLOT) != null && AdTracker.getAd(SLOT).isCached());
        // Events raised while caching are dropped, so tests see only those raised by showing.
        events.clear();
    }

    /** Shows the cached ad, launches the activity it starts as Android would, and the media framework prepares a 15 s video. */
    private void show() {
        ad.showVideo(game);
        // showVideo launches nothing here: the intent is only recorded on game and is checked for
        // its target class and its ad key and slot extras before the activity is built from it.
        Intent i = shadowOf(game).getNextStartedActivity();
        assertEquals(SdkHostActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(AdTracker.getAd(SLOT).getAdKey(), i.getStringExtra("videoAdKey"));
        assertEquals(SLOT, i.getStringExtra("videoSlotid"));
        host = Robolectric.buildActivity(SdkHostActivity.class, i).setup().get();
        // The host starts playback itself; the 15000 ms duration is set before the prepared
        // listener fires, so the countdown shows 15s.
        assertEquals(ShadowVideoView.START, shadowOf(video()).getCurrentVideoState());
        shadowOf(video()).setDuration(15000);
        shadowOf(video()).getOnPreparedListener().onPrepared(null);
        idle();
    }

    /**
     * Runs the tasks already due on the paused main looper without moving the clock; UI work the
     * SDK posts happens only here or in idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches from the host's decor view, so only the player's views are found; a miss gives
     * null, which the assertNull checks rely on.
     */
    private View find(Predicate<View> p) {
        return TestSupport.find(host.getWindow().getDecorView(), p);
    }

    private View text(String s) {
        return find(v -> v instanceof TextView && s.equals(((TextView) v).getText().toString()));
    }

    private VideoView video() {
        return (VideoView) find(v -> v instanceof VideoView);
    }

    private void click(View v) {
        v.performClick();
        idle();
    }

    /** Taps the view from (5, 6) to (7, 8). */
    private static void tap(View v) {
        // Both events share one timestamp; the points (5, 6) and (7, 8) come back as downX, downY,
        // upX and upY in the track URLs asserted later.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 6, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 7, 8, 0));
        idle();
    }

    private void complete() {
        shadowOf(video()).getOnCompletionListener().onCompletion(null);
        idle();
    }

    /**
     * Polls the server's recorded tracks for a substring; the trailing & in a query such as
     * event=100& keeps it from matching event=101000.
     */
    private void tracked(String query) throws InterruptedException {
        TestSupport.waitFor(() -> server.tracks().stream().anyMatch(t -> t.contains(query)));
    }

    /**
     * Matches the exact string the listener map built, so heard(EVENT_START, null) looks for the
     * code followed by =null.
     */
    private boolean heard(int event, Object data) {
        return events.contains(event + "=" + data);
    }

    @Test
    public void showPlaysTheAdTracksStartAndCompletionThenShowsTheLandingPage() throws Exception {
        cache();
        // Counts the Timer- threads before showing, so the end of the test can wait until the
        // player's timer threads have stopped.
        long timers = timers();
        show();
        assertEquals(AdTracker.getAd(SLOT).getVideoUrl(), shadowOf(video()).getVideoPath());
        assertNotNull(text("15s"));
        assertEquals(View.VISIBLE, text("立即下载 >").getVisibility());
        assertTrue(heard(EVENT_START, null));
        tracked("event=101000&");
        complete();
        assertTrue(heard(EVENT_VIDEO_COMPLETION, false));
        tracked("event=101002&");
        // Completion removes the VideoView and shows the landing WebView in its place.
        assertNull(video());
        WebView web = (WebView) find(v -> v instanceof WebView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Stand-in ad landing page"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        tracked("event=100&");
        assertFalse(host.isFinishing());
        // Polling gives the timer threads time to end on their own before the count must be back
        // at or below the start count.
        TestSupport.waitFor(() -> timers() <= timers);

        // A standalone LandingPageView loaded with this markup answers onPageFinished by loading
        // javascript:AutoPlayVideo().
        LandingPageView template = new LandingPageView(app, false);
        template.setLandingViewUrl("<p>INTERACION_TEMPLATE</p>");
        WebView page = template.getLandingView();
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        assertEquals("javascript:AutoPlayVideo()", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Counts live threads whose names start with Timer-, the default name java.util.Timer gives
     * its threads (Timer-0, Timer-1, and so on).
     */
    private static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void touchActionReplaysTheTapAfterPlaybackAndPlayerErrorsAreReported() throws Exception {
        // With touchAction set, the track carrying the tap's coordinates is awaited only after
        // playback completes.
        cache("touchAction", true);
        show();
        View tip = text("立即下载 >");
        tap(tip);
        complete();
        tracked("event=0&value=0&downX=5&downY=6&upX=7&upY=8");

        // Second scenario: a fresh cache and show, then a player error with what 1 and extra 42,
        // which is logged, reported as 0:42:1 and finishes the host.
        cache();
        show();
        shadowOf(video()).getOnErrorListener().onError(null, 1, 42);
        idle();
        assertTrue(ShadowLog.getLogsForTag("AdSdk").stream().anyMatch(l -> l.msg.equals("track error: 1")));
        assertTrue(heard(EVENT_ERROR, "0:42:1"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void completionOpensLandingWithLookBackOrDownloadPageOrDeepLink() throws Exception {
        cache();
        show();
        complete();
        // Child indexes follow the landing layout. Child 2 plays the video again: its completion
        // reports true, and start is still heard only once. Child 1 then closes the page and
        // reports finish with false.
        click(((ViewGroup) find(v -> v instanceof LandingPageView)).getChildAt(2));
        tracked("event=101052&");
        complete();
        assertTrue(heard(EVENT_VIDEO_COMPLETION, true));
        assertEquals(1, Collections.frequency(events, EVENT_START + "=null"));
        click(((ViewGroup) find(v -> v instanceof LandingPageView)).getChildAt(1));
        assertTrue(heard(EVENT_FINISH, false));
        assertTrue(host.isFinishing());

        // With downloadType 1, completion shows the landing page over the VideoView, which stays,
        // in portrait, and the host stays open.
        cache("downloadType", 1);
        show();
        complete();
        assertNotNull(video());
        assertEquals(View.VISIBLE, find(v -> v instanceof LandingPageView).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.getRequestedOrientation());
        assertFalse(host.isFinishing());

        // With the deep link enabled, completion starts the intent's component through the
        // application, tracks it and finishes the host.
        cache("deepLink", "intent:#Intent;component=jp.co.zenrerix.hunter/.qxactivity;end", "deepLinkEnabled", true);
        show();
        complete();
        assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith(".qxactivity"));
        tracked("event=102013&");
        assertTrue(host.isFinishing());
    }

    @Test
    public void closeAsksFirstThenStopsOrResumesAndBackIsSwallowed() throws Exception {
        cache();
        show();
        // Seeking to 6000 ms and moving the clock by 1 s lets the countdown update, so the close
        // button shows 15 - 6 = 9 s.
        video().seekTo(6000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View close = text("9s | 关闭");
        // The first click only pauses and opens a dialog; its resume button removes the dialog and
        // restarts playback.
        click(close);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video()).getCurrentVideoState());
        click(text("继续观看"));
        assertNull(text("继续观看"));
        assertEquals(ShadowVideoView.START, shadowOf(video()).getCurrentVideoState());
        // dispatchKeyEvent returns true for back, so the key is consumed and the host keeps
        // running.
        assertTrue(host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(host.isFinishing());
        click(close);
        click(text("关闭"));
        // Confirming the close reports the playback position, 6000 ms, as the close event's data.
        assertTrue(heard(EVENT_VIDEO_CLOSE, 6000));
        tracked("event=101009&");
        assertTrue(host.isFinishing());
    }

    @Test
    public void downloadTipChecksWifiAndPermissionThenStartsTheServiceOrOpensTheDownloadPage() throws Exception {
        cache();
        show();
        View tip = text("立即下载 >");
        // Before Wi-Fi is set up, a tap on the tip tracks the tap, pauses the video and shows a
        // dialog; its confirm button resumes playback and starts no service.
        tap(tip);
        tracked("event=102012&value=0&downX=5&downY=6&upX=7&upY=8");
        tracked("event=102008&");
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video()).getCurrentVideoState());
        click(text("确定"));
        assertNull(text("确定"));
        assertEquals(ShadowVideoView.START, shadowOf(video()).getCurrentVideoState());
        assertNull(shadowOf(app).getNextStartedService());

        // On Wi-Fi but without storage permission, the click asks for WRITE_EXTERNAL_STORAGE and
        // starts nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(tip);
        assertNull(shadowOf(app).getNextStartedService());
        assertArrayEquals(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(host).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        events.clear();
        click(tip);
        // Once permission is granted, the click starts SdkHostService with the download URL,
        // package, slot and click id, reports a click and leaves the host open.
        Intent s = shadowOf(app).getNextStartedService();
        assertEquals(SdkHostService.class.getName(), s.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/media/app.apk", s.getStringExtra("downloadUrl"));
        assertEquals("com.example.standin.adapp", s.getStringExtra("downloadPackageName"));
        assertEquals(SLOT, s.getStringExtra("slotid"));
        assertTrue(s.getStringExtra("click_id").startsWith("standin-video-1_12_"));
        assertTrue(heard(EVENT_AD_CLICK, null));
        assertFalse(heard(EVENT_FINISH, true));
        assertFalse(host.isFinishing());

        // With htmlLanding off, the detail link opens a WebView whose download listener hands the
        // APK to DownloadManager; the record is found by its init_state, and its request must
        // target the SDK's download dir.
        cache("downloadType", 1, "htmlLanding", false);
        show();
        click(text("详情点击 >"));
        WebView page = (WebView) find(v -> v instanceof WebView);
        String url = server.baseUrl() + "/media/app.apk";
        shadowOf(page).getDownloadListener().onDownloadStart(url, "ua", "", "application/vnd.android.package-archive", 157);
        DownloadRecord record = new DownloadDao(app).findWhere("init_state=?", new Object[]{512}).get(0);
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(record.downloadId);
        assertEquals(url, shadowOf(request).getUri().toString());
        assertEquals(new File(AdConfig.getInstance().downloadDir, "app.apk").getPath(), shadowOf(request).getDestination().getPath());
        assertTrue(host.isFinishing());
    }

    @Test
    public void noNetworkReportsAndStartsNothingAndAnExpiredAdIsRemoved() throws Exception {
        cache();
        // Without an active network, showVideo reports an error ending in 30005 and starts no
        // activity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ad.showVideo(game);
        assertTrue(events.get(0).startsWith(EVENT_ERROR + "=") && events.get(0).endsWith("30005"));
        assertNull(shadowOf(game).getNextStartedActivity());
        // A negative expiry makes the cached ad stale, so showing it starts nothing and removes it
        // from the tracker.
        AdConfig.getInstance().cacheExpiryMs = -1;
        ad.showVideo(game);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(0, AdTracker.getAdCount(SLOT));
    }

    @Test
    public void lineProgressDrawsCurrentOverMaxOfItsWidth() {
        LineProgressView v = new LineProgressView(RuntimeEnvironment.getApplication());
        v.setMax(4);
        v.setCurrent(1);
        v.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 200, 10);
        float[] right = {-1};
        // The Canvas override keeps the right edge of the last drawRect: with max 4 and current 1
        // on a 200 px view, 200 * 1 / 4 = 50.
        v.draw(new Canvas() {
            @Override
            public void drawRect(float l, float t, float r, float b, Paint p) {
                right[0] = r;
            }
        });
        assertEquals(50f, right[0], 0.01f);
    }
}
