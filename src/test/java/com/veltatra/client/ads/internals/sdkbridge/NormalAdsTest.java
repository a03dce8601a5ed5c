/*
 * Exercises the ad views built on the SDK's command proxies: the landing-page SdkHostActivity, the
 * banner, the interstitial, the host activity calls, and the results sent back to the host. The
 * ads come from a local ad server with three slots, and each proxy is driven by numeric function
 * ids through dispatch with an ArgList. The load helper hands the proxy a plain map as the SDK
 * listener, so events can be checked by their key strings. Banner refreshes are checked by
 * advancing the main looper one poll interval at a time and counting server requests.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ksc.ad.sdk.ui.KsyunApplication;
import com.veltatra.client.ads.internals.AdConfig;
import com.veltatra.client.ads.internals.adviews.CustomerWebView;
import com.veltatra.client.ads.internals.constants.Config;
import com.veltatra.client.ads.internals.entity.AdBeanNormal;
import com.veltatra.client.ads.internals.entity.AdInfo;
import com.veltatra.client.ads.internals.utils.CommandDispatcher;
import com.veltatra.client.ads.internals.utils.CommandDispatcher.ArgList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adserver.StandInAdServer;
import testsupport.TestSupport;

/** Landing page activity, banner, interstitial, host calls and events. */
@RunWith(RobolectricTestRunner.class)
public class NormalAdsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInAdServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Object> events = new HashMap<>();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        // Ad template: adKey "k" plus the slot's digit, an image file, a downloadType, and shared
        // page, APK and track URLs. Single quotes are swapped for double quotes below to make
        // valid JSON.
        String ad = "{'adKey':'k%s','imageUrl':'${BASE}/media/%s','downloadType':%s,'landingPageUrl':'${BASE}/page',"
                + "'downloadUrl':'${BASE}/media/app.apk','packageName':'com.example.app','trackUrl':'${BASE}/track'}";
        // Three slots: s0 and s2 differ only in downloadType, and "bad" points its image at a file
        // the server does not have.
        server = TestSupport.startServer(TestSupport.inventory(tmp.getRoot(), ("{'appId':'" + TestSupport.APP_ID
                + "','slots':{'s0':" + String.format(ad, 0, "ad.png", 0) + ",'s2':" + String.format(ad, 2, "ad.png", 2)
                + ",'bad':" + String.format(ad, 9, "none.png", 0) + "}}").replace('\'', '"')));
        KsyunApplication.getInstance().init(app, TestSupport.APP_ID, true);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Dispatches function 1 with the host activity and a params map whose sdkListener is the
     * events map. It then waits for event "4" or "5", requires event "2", and returns the "5"
     * value, which is null when the load succeeded.
     */
    private Object load(CommandDispatcher proxy, String slot) throws Exception {
        events.clear();
        Map<String, Object> params = new HashMap<>();
        params.put("adSlotId", slot);
        params.put("sdkListener", events);
        proxy.dispatch(1, new ArgList(host, params));
        TestSupport.waitFor(() -> events.containsKey("4") || events.containsKey("5"));
        assertTrue(events.containsKey("2"));
        return events.get("5");
    }

    /**
     * Advances the main looper by one poll interval and checks that exactly the expected number of
     * new ad requests follows; settle lets any late extra request show up.
     */
    private void tick(int expected) throws Exception {
        int before = server.requests().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdConfig.getInstance().pollIntervalMs));
        TestSupport.waitFor(() -> server.requests().size() >= before + expected);
        TestSupport.settle();
        assertEquals(before + expected, server.requests().size());
    }

    private static int imageWidth(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void landingPageLoadsShowsProgressWalksBackAndClosesWithReport() throws Exception {
        AdInfo info = new AdInfo();
        info.setAdKey("k7");
        info.setTrackUrl(server.baseUrl() + "/track");
        Bundle bundle = new Bundle();
        bundle.putString(Config.INTENT_WEB_URL, server.baseUrl() + "/page");
        Intent intent = new Intent(app, SdkHostActivity.class).putExtra(Config.INTENT_BUNDLE, bundle)
                .putExtra(Config.INTENT_ADDATA, new AdBeanNormal(info));
        ActivityController<SdkHostActivity> c = Robolectric.buildActivity(SdkHostActivity.class, intent).setup();
        // The content root holds the progress bar, the web view and the close button, in that
        // order.
        ViewGroup root = (ViewGroup) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
        View bar = root.getChildAt(0);
        CustomerWebView web = (CustomerWebView) root.getChildAt(1);
        View close = root.getChildAt(2);
        ShadowWebView sw = shadowOf(web);
        assertEquals(server.baseUrl() + "/page", sw.getLastLoadedUrl());

        // Below 100 the bar shows the progress and the close button stays hidden; at 100 the two
        // swap.
        sw.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, ((ProgressBar) bar).getProgress());
        assertEquals(View.GONE, close.getVisibility());
        sw.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());

        sw.setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history, the back key goes back in the page and is consumed without starting key
        // tracking.
        assertTrue(c.get().onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, sw.getGoBackInvocations());
        assertEquals(0, back.getFlags() & KeyEvent.FLAG_START_TRACKING);
        sw.setCanGoBack(false);
        // Without history, the key is still consumed but marked for tracking, and the activity
        // does not finish on key down.
        assertTrue(c.get().onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertNotEquals(0, back.getFlags() & KeyEvent.FLAG_START_TRACKING);
        assertEquals(1, sw.getGoBackInvocations());
        assertFalse(c.get().isFinishing());

        // The close button finishes the activity and reports event 2 with value 0 for ad k7.
        close.performClick();
        assertTrue(c.get().isFinishing());
        TestSupport.waitFor(() -> server.tracks().contains("adKey=k7&event=2&value=0"));
        // Destroying the activity detaches the web view and destroys it.
        c.pause().stop().destroy();
        assertNull(web.getParent());
        assertTrue(sw.wasDestroyCalled());
    }

    @Test
    public void bannerLoadsRefreshesWhileStartedAndClicksOpenLandingOrDownload() throws Exception {
        BannerProxy banner = new BannerProxy();
        assertNull(load(banner, "s0"));
        // Function 6 returns the banner view showing the 64-pixel-wide ad image.
        View view = (View) banner.dispatch(6, new ArgList());
        assertEquals(64, imageWidth(view));
        assertTrue(server.requests().get(0).contains("\"slotId\":\"s0\""));

        // Clicking an ad with downloadType 0 opens SdkHostActivity with the landing page URL and
        // the ad.
        view.performClick();
        Intent landing = shadowOf(host).getNextStartedActivity();
        assertEquals(SdkHostActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/page", landing.getBundleExtra(Config.INTENT_BUNDLE).getString(Config.INTENT_WEB_URL));
        assertEquals("k0", ((AdBeanNormal) landing.getParcelableExtra(Config.INTENT_ADDATA)).getAdKey());

        // After function 3 each poll interval brings one request. After 5 none come; after 4 they
        // resume and the listener gets event "1"; after 2 none come again.
        banner.dispatch(3, new ArgList());
        tick(1);
        tick(1);
        banner.dispatch(5, new ArgList());
        tick(0);
        banner.dispatch(4, new ArgList());
        assertTrue(events.containsKey("1"));
        tick(1);
        banner.dispatch(2, new ArgList());
        tick(0);

        BannerProxy download = new BannerProxy();
        // s2's downloadType of 2 makes the click start SdkHostService to download the APK, with a
        // click id prefixed "k2_banner_".
        load(download, "s2");
        ((View) download.dispatch(6, new ArgList())).performClick();
        Intent service = shadowOf(host).getNextStartedService();
        assertEquals(SdkHostService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("normal", false));
        assertEquals(server.baseUrl() + "/media/app.apk", service.getStringExtra("downloadUrl"));
        assertTrue(service.getStringExtra("click_id").startsWith("k2_banner_"));

        // An unknown slot fails with "200000". An unknown function id returns null and is logged.
        assertEquals("200000", load(new BannerProxy(), "nofill"));
        assertNull(download.dispatch(9, new ArgList()));
        assertTrue(ShadowLog.getLogsForTag("AdSdk").stream().anyMatch(l -> l.msg.equals("unknown funcId:9")));
    }

    @Test
    public void interstitialLoadsShowsOverActivityClicksClosesAndDestroys() throws Exception {
        InterstitialProxy ad = new InterstitialProxy();
        ViewGroup content = host.findViewById(android.R.id.content);
        int children = content.getChildCount();
        // Function 6 answers false before anything is loaded.
        assertEquals(false, ad.dispatch(6, new ArgList()));
        // Interstitial requests carry adType 2.
        assertNull(load(ad, "s2"));
        assertTrue(server.requests().get(0).contains("\"adType\":2"));
        assertEquals(true, ad.dispatch(5, new ArgList()));
        assertEquals(true, ad.dispatch(6, new ArgList()));
        // Function 7 shows the ad over the host's content view, after which 6 answers false again.
        ad.dispatch(7, new ArgList());
        assertEquals(false, ad.dispatch(6, new ArgList()));
        ViewGroup overlay = (ViewGroup) content.getChildAt(children);
        assertEquals(64, imageWidth(overlay.getChildAt(0)));
        // The close button shows AdConfig's closeButtonBitmap object itself.
        assertSame(AdConfig.getInstance().closeButtonBitmap,
                ((BitmapDrawable) ((ImageView) overlay.getChildAt(1)).getDrawable()).getBitmap());
        // Clicking the image starts the download service with the ad in the bundle; clicking close
        // removes the overlay and sends event "3".
        overlay.getChildAt(0).performClick();
        Intent service = shadowOf(host).getNextStartedService();
        assertTrue(service.getBooleanExtra("normal", false));
        assertEquals("k2", ((AdBeanNormal) service.getBundleExtra(Config.INTENT_BUNDLE).getParcelable("addata")).getAdKey());
        overlay.getChildAt(1).performClick();
        assertEquals(children, content.getChildCount());
        assertTrue(events.containsKey("3"));

        load(ad, "s0");
        ad.dispatch(7, new ArgList());
        // Functions 4 and 3 leave the overlay shown and send event "1"; function 2 then removes
        // it.
        ad.dispatch(4, new ArgList());
        ad.dispatch(3, new ArgList());
        assertTrue(events.containsKey("1"));
        assertEquals(children + 1, content.getChildCount());
        ad.dispatch(2, new ArgList());
        assertEquals(children, content.getChildCount());

        // A missing image fails the load with an error that mentions 404, and function 5 then
        // answers false.
        assertTrue(((String) load(ad, "bad")).contains("404"));
        assertEquals(false, ad.dispatch(5, new ArgList()));
    }

    @Test
    public void hostCallsReachDelegateByIdAndResultsGoOutOnChannelOne() {
        // put records each call and, for key "8", returns whether the key code is BACK, giving the
        // delegate a result to pass back; for other keys it returns null.
        Map<String, Object> calls = new HashMap<String, Object>() {
            @Override
            public Object put(String key, Object value) {
                super.put(key, value);
                return "8".equals(key) ? ((Object[]) value)[0].equals(KeyEvent.KEYCODE_BACK) : null;
            }
        };
        ActivityLifecycleProxy proxy = new ActivityLifecycleProxy(new MapActivityDelegate(calls));
        Bundle state = new Bundle();
        Intent data = new Intent();
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Arguments for ids 1 to 9 in turn. Each dispatch must add exactly one entry under its own
        // id, and only id 8 returns a value.
        Object[][] args = {{state, events}, {}, {}, {}, {}, {}, {1, 2, data}, {KeyEvent.KEYCODE_BACK, key}, {}};
        for (int id = 1; id <= 9; id++) {
            assertEquals(id == 8 ? Boolean.TRUE : null, proxy.dispatch(id, new ArgList(args[id - 1])));
            assertEquals(id, calls.size());
            assertTrue(calls.containsKey(String.valueOf(id)));
        }
        assertSame(state, calls.get("1"));
        assertArrayEquals(new Object[]{1, 2, data}, (Object[]) calls.get("7"));
        // A key other than back makes the key handler return false.
        assertEquals(false, proxy.dispatch(8, new ArgList(KeyEvent.KEYCODE_MENU, key)));

        // ResultDispatcher writes each result as a map under key "1" of the listener map,
        // replacing the previous one.
        ResultDispatcher results = new ResultDispatcher(events);
        List<Object> items = Arrays.asList("a", "b");
        results.onItemsLoaded(items);
        Map<?, ?> event = (Map<?, ?>) events.get("1");
        // Loaded items go out with code 200, an empty message and the list as data.
        assertEquals(Arrays.asList(android.R.attr.type, 200, "", items),
                Arrays.asList(event.get("eventId"), event.get("code"), event.get("message"), event.get("data")));
        results.onIndexChanged(7);
        event = (Map<?, ?>) events.get("1");
        // An index change goes out with the index as event id, code 500 and no data; the map still
        // holds one entry.
        assertEquals(Arrays.asList(7, 500, null), Arrays.asList(event.get("eventId"), event.get("code"), event.get("data")));
        assertEquals(1, events.size());
    }
}
