/*
 * Drives VideoAd against a local ad server and small loopback HTTP servers, recording every
 * VideoEventListener callback as the method name followed by its arguments. The tests cover a
 * preload that caches the video, request failures with their error codes, and answers that carry
 * no usable ad. They also cover the IMEI requirement, request throttling with a per-day request
 * count kept in preferences, and a cut video download that is retried and later expires. Requests
 * and callbacks arrive on other threads, so each test waits with waitFor or settle before it
 * checks anything.
 */
package com.veltatra.client.ads.internals.adviews.video;

import static org.junit.Assert.*;
import static testsupport.TestSupport.*;

import android.app.Activity;

import com.ksc.ad.sdk.ui.KsyunApplication;
import com.ksc.ad.sdk.ui.KsyunParams;
import com.ksc.ad.sdk.ui.VideoEventListener;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.veltatra.client.ads.internals.AdConfig;
import com.veltatra.client.ads.internals.entity.AdInfo;
import com.veltatra.client.ads.internals.sdkbridge.AdTracker;
import com.veltatra.client.ads.internals.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import adserver.StandInAdServer;

/** VideoAd loads an ad from the ad server and caches its video; its error paths and request gates. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> events = new ArrayList<>();
    /**
     * Counts every request that reaches the loopback server built by tiny, whatever its path.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private Activity activity;
    private StandInAdServer server;
    private HttpServer tiny;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        if (tiny != null) tiny.stop(0);
    }

    private void init(boolean imei) {
        if (imei) giveImei();
        KsyunApplication.getInstance().init(activity, APP_ID, true);
    }

    private VideoAd newAd(String slot) {
        events.clear();
        // Each listener call appends its name plus Arrays.toString of its arguments, for example
        // "onAdExist[true, -1]", and returns null.
        VideoEventListener l = (VideoEventListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{VideoEventListener.class}, (p, m, a) -> events.add(m.getName() + Arrays.toString(a)) ? null : null);
        return new VideoAd(activity, new KsyunParams().setmAdSlotId(slot).setVideoEventListener(l));
    }

    private String tiny(HttpHandler h) throws Exception {
        // Port 0 lets the system pick a free loopback port. The server is kept in a field so that
        // tearDown stops it.
        tiny = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tiny.createContext("/", x -> { hits.incrementAndGet(); h.handle(x); });
        tiny.start();
        return "http://127.0.0.1:" + tiny.getAddress().getPort() + "/";
    }

    private static boolean logged(String s) {
        return ShadowLog.getLogsForTag("AdSdk").stream().anyMatch(l -> l.msg.contains(s));
    }

    @Test
    public void preloadRequestsAdAndCachesItsVideo() throws Exception {
        init(true);
        server = startServer(DEFAULT_INVENTORY);
        VideoAd ad = newAd(SLOT_ID);
        waitFor(() -> events.size() == 2);
        assertEquals(List.of("onAdExist[true, -1]", "onVideoCached[true]"), events);
        // Across these tests checkAdState gives 2 once the video is cached, 1 when the ad is held
        // but its video is not, and 0 when there is no usable ad.
        assertEquals(2, ad.checkAdState(activity));
        AdInfo info = AdTracker.getAd(SLOT_ID);
        // FileNameFormatter names the cache file from the video URL. No ".download" file may be
        // left beside it once the copy has finished.
        File file = new File(AdConfig.getInstance().videoCacheDir, new FileNameFormatter().generate(info.getVideoUrl()));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/adserver/ad.mp4")), Files.readAllBytes(file.toPath()));
        assertFalse(new File(file + ".download").exists());
        assertEquals(1, server.requests().size());
        JSONObject req = new JSONObject(server.requests().get(0));
        assertEquals(SLOT_ID, req.getString("slotId"));
        assertEquals(APP_ID, req.getString("appId"));
        assertEquals("860000000000001", req.getString("imei"));
        assertEquals(9, req.getInt("adType"));
    }

    @Test
    public void requestErrorsReachListenerWithTheirCodeAndAllowRetry() throws Exception {
        init(true);
        String url = tiny(x -> {
            // The /slow path sleeps 3.5 s before answering, which is long enough that the ad
            // request ends with code 20002 rather than the 20001 of the plain 500 answer.
            if (x.getRequestURI().getPath().equals("/slow")) try { Thread.sleep(3500); } catch (InterruptedException e) { }
            x.sendResponseHeaders(500, -1);
            x.close();
        });
        // Binding and then closing a socket leaves a loopback port with nothing listening, so
        // connecting to it fails with code 20003.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        String[][] cases = {{url, "20001"}, {url + "slow", "20002"}, {"http://127.0.0.1:" + closed.getLocalPort() + "/", "20003"}};
        VideoAd first = null;
        for (String[] c : cases) {
            AdConfig.getInstance().adServerUrl = c[0];
            VideoAd ad = newAd(SLOT_ID);
            // The first ad is kept to show below that a failed request does not block a later
            // load.
            first = first == null ? ad : first;
            waitFor(() -> events.size() == 2);
            assertEquals(List.of("onVideoError[slotId " + SLOT_ID + " GetResponse error " + c[1] + "]", "onAdExist[false, -1]"), events);
        }
        AdConfig.getInstance().adServerUrl = url;
        first.loadAd(activity);
        // Cases one and two reached the loopback server and the third never connected, so the
        // retry is the third hit.
        waitFor(() -> hits.get() == 3);
    }

    @Test
    public void answersWithoutUsableAdStoreNothing() throws Exception {
        init(true);
        server = startServer(inventory(tmp.getRoot(), "{\"appId\":\"" + APP_ID + "\",\"slots\":{\"s\":{\"adKey\":\"k\",\"videoUrl\":\"\"}}}"));
        String other = tiny(x -> {
            // A 200 answer with length 10, the exact size of {"code":7}; the SDK logs it as error
            // code 7.
            x.sendResponseHeaders(200, 10);
            x.getResponseBody().write("{\"code\":7}".getBytes());
            x.close();
        });
        // Each row holds a slot id, an app id, a server URL and the expected log text: unknown
        // slot, wrong app, non-zero code, and an ad whose video URL is empty.
        String[][] cases = {{"nope", APP_ID, server.adUrl(), "no ad fill 20000"}, {"s", "otherApp", server.adUrl(), "please check 40001"},
                {"s", APP_ID, other, "error code = [7] 20003"}, {"s", APP_ID, server.adUrl(), "video url is null 30003"}};
        for (String[] c : cases) {
            AdConfig.getInstance().appId = c[1];
            AdConfig.getInstance().adServerUrl = c[2];
            VideoAd ad = newAd(c[0]);
            waitFor(() -> logged(c[3]));
            // settle lets late callbacks arrive before the event list is compared.
            settle();
            // The empty-video case logs its error but sends no callback at all; the other cases
            // report onAdExist false.
            assertEquals(c[3], c[3].endsWith("30003") ? List.of() : List.of("onAdExist[false, -1]"), events);
            assertEquals(0, ad.checkAdState(activity));
        }
        // Three rows went to the ad server and one to the loopback server, so four requests in all
        // means each row sent exactly one.
        assertEquals(4, server.requests().size() + hits.get());
    }

    @Test
    public void requestsNeedImeiAndKeepThrottleAndDailyLimit() throws Exception {
        init(false);
        server = startServer(DEFAULT_INVENTORY);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        // Preference keys are the date as yyyyMMdd followed by "requestTime". Yesterday's key is
        // seeded to show that it gets removed.
        String today = f.format(new Date()) + "requestTime";
        String yesterday = f.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000)) + "requestTime";
        PreferenceUtils.putInt(activity, yesterday, 5);
        VideoAd ad = newAd("nope");
        // Without an IMEI no request is sent and no callback fires, but yesterday's counter is
        // still removed.
        settle();
        assertEquals(0, server.requests().size());
        assertEquals(List.of(), events);
        assertEquals(-1, PreferenceUtils.getInt(activity, yesterday, -1));
        giveImei();
        ad.loadAd(activity);
        waitFor(() -> events.size() == 1);
        // The one request made today is counted under today's key.
        assertEquals(1, PreferenceUtils.getInt(activity, today, 0));
        // A second load straight after the first sends no request.
        ad.loadAd(activity);
        // With today's count raised to 30 a new ad sends nothing either. The server still saw a
        // single request, and the count stays unchanged.
        PreferenceUtils.putInt(activity, today, 30);
        newAd("nope");
        settle();
        assertEquals(1, server.requests().size());
        assertEquals(30, PreferenceUtils.getInt(activity, today, 0));
    }

    @Test
    public void failedDownloadIsCleanedUpAndRetriedThenExpiredAdRemoved() throws Exception {
        init(true);
        byte[] video = Files.readAllBytes(Paths.get("stubs/adserver/ad.mp4"));
        String url = tiny(x -> {
            // Length 0 makes the server use chunked encoding, so the client cannot know the size
            // in advance.
            x.sendResponseHeaders(200, 0);
            // hits is raised before the handler runs. The first request therefore gets only 100
            // bytes before the exception breaks the connection, and later requests get the whole
            // file.
            x.getResponseBody().write(video, 0, hits.get() == 1 ? 100 : video.length);
            x.getResponseBody().flush();
            if (hits.get() == 1) throw new java.io.IOException("cut");
            x.close();
        });
        server = startServer(inventory(tmp.getRoot(), "{\"appId\":\"" + APP_ID + "\",\"slots\":{\"" + SLOT_ID
                + "\":{\"adKey\":\"k\",\"videoUrl\":\"" + url + "v.mp4\",\"trackUrl\":\"${BASE}/track\"}}}"));
        VideoAd ad = newAd(SLOT_ID);
        waitFor(() -> events.size() == 3);
        // A failed cache still reports onAdExist true first, then error 30004, then onVideoCached
        // false.
        assertEquals(List.of("onAdExist[true, -1]", "onVideoError[slotId " + SLOT_ID + " videoAd cache video file error 30004]",
                "onVideoCached[false]"), events);
        AdInfo info = AdTracker.getAd(SLOT_ID);
        assertFalse(info.isCached());
        // The partial ".download" file is deleted after the cut.
        assertFalse(new File(info.getVideoPath() + ".download").exists());
        assertEquals(1, ad.checkAdState(activity));
        // The 30004 failure is also sent to the ad's track URL.
        waitFor(() -> server.tracks().stream().anyMatch(t -> t.contains("event=30004")));
        // loadAd, with the ad already held, downloads the video again, this time whole.
        ad.loadAd(activity);
        waitFor(() -> events.contains("onVideoCached[true]"));
        assertEquals(2, ad.checkAdState(activity));
        assertArrayEquals(video, Files.readAllBytes(Paths.get(info.getVideoPath())));
        // Moving createTime one second past cacheExpiryMs makes checkAdState drop the ad: the
        // state is 0 and no ad is left for the slot.
        info.setCreateTime(System.currentTimeMillis() - AdConfig.getInstance().cacheExpiryMs - 1000);
        assertEquals(0, ad.checkAdState(activity));
        assertEquals(0, AdTracker.getAdCount(SLOT_ID));
    }
}
