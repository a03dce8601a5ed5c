/*
 * Runs SdkHostService under Robolectric to download an ad's app and install it. The download goes
 * through the system DownloadManager, or through the SDK's own engine when the DownloadManager
 * provider package is absent. setUp starts the ad server, gives an IMEI and initialises the SDK,
 * then parses the default inventory's ad for SLOT_ID into an AdInfo saved with AdTracker, so that
 * service intents can find it by ad key. Progress is checked through DownloadRecord rows read back
 * with DownloadDao by package name, and reports are checked through the track URLs the server
 * received. The helpers drive the service directly, finish DownloadManager requests by broadcast,
 * and name the APK as the MD5 of its download URL inside downloadDir.
 */
package com.veltatra.client.ads.internals.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.SLOT_ID;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.ksc.ad.sdk.ui.KsyunApplication;
import com.veltatra.client.ads.internals.AdConfig;
import com.veltatra.client.ads.internals.entity.AdBeanNormal;
import com.veltatra.client.ads.internals.entity.AdEntity;
import com.veltatra.client.ads.internals.entity.AdInfo;
import com.veltatra.client.ads.internals.protocol.ResponseParser;
import com.veltatra.client.ads.internals.sdkbridge.AdTracker;
import com.veltatra.client.ads.internals.sdkbridge.SdkHostService;
import com.veltatra.client.ads.internals.utils.Md5Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import adserver.StandInAdServer;
import testsupport.TestSupport;

/** The SDK's host service downloads the ad's app, installs it and tracks each step. */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest {
    private static final String PKG = "com.example.standin.adapp";
    private StandInAdServer server;
    private Application app;
    private AdInfo ad;
    private DownloadDao dao;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        // FileProvider keeps its path mappings in a static cache; a fresh map stops a mapping
        // built for an earlier test's application from being reused.
        TestSupport.setStatic(FileProvider.class, "sCache", new HashMap<>());
        // Downloads go to external storage, which must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = TestSupport.startServer(TestSupport.DEFAULT_INVENTORY);
        TestSupport.giveImei();
        app = RuntimeEnvironment.getApplication();
        KsyunApplication.getInstance().init(app, TestSupport.APP_ID, true);
        dao = new DownloadDao(app);
        // The inventory holds ${BASE} placeholders; replacing them with the server's base URL
        // gives reachable download and track URLs.
        String inv = new String(Files.readAllBytes(TestSupport.DEFAULT_INVENTORY.toPath())).replace("${BASE}", server.baseUrl());
        ad = new AdInfo();
        // The slot's ad object is wrapped as an answer with code 0, so ResponseParser fills the
        // AdInfo as it would for a server reply.
        ResponseParser.getInstance().parse(ad, ("{\"code\":0,\"ad\":" + new JSONObject(inv)
                .getJSONObject("slots").getJSONObject(SLOT_ID) + "}").getBytes(), SLOT_ID);
        AdTracker.saveAd(ad, SLOT_ID);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void slotIntentStartsSystemDownloadAndRecordsIt() throws Exception {
        useDownloadManager();
        String clickId = startSlot();
        DownloadManager.Request req = dm().getRequest(0);
        assertEquals(ad.getDownloadUrl(), shadowOf(req).getUri().toString());
        // The request fetches the ad's download URL into downloadDir, under the APK file named by
        // the MD5 of that URL.
        assertEquals(Uri.fromFile(apk()), shadowOf(req).getDestination());
        DownloadRecord r = record(0);
        assertEquals(Long.valueOf(0), r.downloadId);
        assertEquals(512, r.initState);
        assertEquals(512, r.preState);
        assertEquals(1, r.currentState);
        assertEquals("StandInAdApp.apk", r.apkName);
        // The start action's track URL carries the click id created by startDownloadService.
        assertEquals(server.baseUrl() + "/track?act=start&click=" + clickId, r.actUrl);
        assertTrue(r.installBeginUrl.endsWith("act=install&click=" + clickId));
        TestSupport.waitFor(() -> tracked("adKey=" + ad.getAdKey() + "&event=102009"));
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void normalIntentStartsDownloadAndSecondStartIsRefused() throws Exception {
        useDownloadManager();
        Bundle bundle = new Bundle();
        bundle.putParcelable("addata", new AdBeanNormal(ad));
        Intent intent = new Intent(app, SdkHostService.class).putExtra("downloadUrl", ad.getDownloadUrl())
                .putExtra("downloadPackageName", PKG).putExtra("downloadAppName", ad.getAppName())
                .putExtra("downloadAdKey", ad.getAdKey()).putExtra("normal", true).putExtra("bundle", bundle);
        start(intent);
        DownloadRecord r = record(0);
        assertEquals(1, r.currentState);
        // For a normal intent the record keeps the installed URL with its ${CLICKID} placeholder
        // unreplaced.
        assertEquals(server.baseUrl() + "/track?act=installed&click=${CLICKID}", r.installUrl);
        TestSupport.waitFor(() -> tracked("event=102009"));
        // The same package is still downloading, so the second start only shows a toast; it adds
        // no second request and no second record.
        start(intent);
        assertEquals("已有一个相同的应用正在下载，请稍后再试.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dm().getRequestCount());
        assertEquals(1, dao.findByPkg(PKG).size());
    }

    @Test
    public void completeBroadcastFailsOrReportsAndInstallsThenPackageAddedCompletes() throws Exception {
        useDownloadManager();
        startSlot();
        // A failed download sets the record's state to 4, removes the request and starts no
        // installer.
        complete(0, DownloadManager.STATUS_FAILED);
        assertEquals(4, record(0).currentState);
        assertNull(dm().getRequest(0));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The second start creates DownloadManager request 1 and record 1.
        String clickId = startSlot();
        complete(1, DownloadManager.STATUS_SUCCESSFUL);
        // Polled until the two states sum to 10, because the record keeps changing after complete
        // returns.
        TestSupport.waitFor(() -> record(1).preState + record(1).currentState == 10);
        assertTrue(tracked("act=downloaded&click=" + clickId));
        assertTrue(tracked("act=install&click=" + clickId));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // Installing uses a content URI from FileProvider, with the APK MIME type and a read grant
        // for the installer.
        assertEquals("content://jp.co.zenrerix.hunter.fileprovider/external/Download/" + apk().getName(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The package-added broadcast moves record 1 from 16 to 32 and leaves the failed record 0
        // at 4.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        TestSupport.waitFor(() -> record(1).currentState == 32);
        assertEquals(16, record(1).preState);
        assertEquals(4, record(0).currentState);
        assertTrue(tracked("act=start&click=" + clickId));
        // pendingTasks is private, so it is read by reflection; its first task must be record 1.
        Field kept = DownloadTaskManager.class.getDeclaredField("pendingTasks");
        kept.setAccessible(true);
        assertEquals(record(1).id, ((Set<DownloadRecord>) kept.get(DownloadTaskManager.getInstance())).iterator().next().id);
    }

    @Test
    public void withoutDownloadManagerOwnEngineDownloadsFromServerAndInstallsByFileUri() throws Exception {
        // No downloads provider package is registered in this test, so the service uses its own
        // engine.
        AdConfig.getInstance().setTargetSdkVersion(23, app);
        startSlot();
        // That engine stores the download URL's hashCode as the download id.
        assertEquals(Long.valueOf(ad.getDownloadUrl().hashCode()), record(0).downloadId);
        TestSupport.waitFor(() -> record(0).preState + record(0).currentState == 10);
        assertArrayEquals(Files.readAllBytes(new File(TestSupport.DEFAULT_INVENTORY.getParentFile(), "app.apk").toPath()),
                Files.readAllBytes(apk().toPath()));
        // This path installs by a file URI and makes no DownloadManager request.
        assertEquals(Uri.fromFile(apk()), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(0, dm().getRequestCount());
    }

    @Test
    public void badApkDeletedAndDownloadedAgainGoodApkInstalled() throws Exception {
        useDownloadManager();
        apk().getParentFile().mkdirs();
        // A file that is not a valid APK already sits at the target path; starting the download
        // deletes it and queues a new request.
        Files.write(apk().toPath(), "bad".getBytes());
        startSlot();
        assertFalse(apk().exists());
        assertEquals(1, dm().getRequestCount());

        // the download finished while another app's download runs in the system download manager
        shadowOf(dm().getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // An unrelated request, so that the second start finds a DownloadManager request that is
        // not this ad's.
        manager().enqueue(new DownloadManager.Request(Uri.parse(server.baseUrl() + "/media/ad.mp4")));
        Files.write(apk().toPath(), "good".getBytes());
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        // Registering archive info for PKG makes the new file read as a valid APK of the right
        // package.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk().getPath(), info);
        String clickId = startSlot();
        assertEquals(2, dm().getRequestCount());
        // With a valid APK on disk, no download id is stored and no request is added; the count of
        // 2 is the first request plus the unrelated one.
        assertNull(record(1).downloadId);
        assertEquals(512, record(1).initState);
        TestSupport.waitFor(() -> record(1).currentState == 8);
        assertTrue(tracked("act=install&click=" + clickId));
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith(apk().getName()));
    }

    @Test
    public void oneControllerSavesEachAdsApkUnderItsOwnUrl() throws Exception {
        useDownloadManager();
        // One controller handles two entities, and each APK path comes from the MD5 of that
        // entity's own URL.
        DownloadController controller = new DownloadController(app);
        String[] urls = {ad.getDownloadUrl(), server.baseUrl() + "/media/other.apk"};
        for (int i = 0; i < urls.length; i++) {
            AdEntity entity = new AdEntity();
            entity.setAdKey("ad" + i);
            entity.setDownloadUrl(urls[i]);
            controller.startDownload(entity);
            assertEquals(Uri.fromFile(new File(AdConfig.getInstance().downloadDir, Md5Utils.md5(urls[i]) + ".apk")),
                    shadowOf(dm().getRequest(i)).getDestination());
        }
    }

    @Test
    public void recordsOlderThanRetentionCleanedUpWithDownloadManagerEntries() throws Exception {
        useDownloadManager();
        DownloadRecord old = new DownloadRecord();
        old.downloadId = manager().enqueue(new DownloadManager.Request(Uri.parse(ad.getDownloadUrl())));
        old.pkg = PKG;
        long id = dao.insert(old);
        // Backdates the record one second past retentionMs, directly in the records table.
        new DownloadDbHelper(app).getWritableDatabase().execSQL("UPDATE records SET init_time=? WHERE id=?",
                new Object[]{System.currentTimeMillis() - AdConfig.getInstance().retentionMs - 1000, id});
        startSlot();
        // Starting a download removes the outdated record's DownloadManager request, and only the
        // new record, with request id 1, remains.
        TestSupport.waitFor(() -> dm().getRequest(0) == null);
        List<DownloadRecord> left = dao.findByPkg(PKG);
        assertEquals(1, left.size());
        assertEquals(Long.valueOf(1), left.get(0).downloadId);
        assertEquals(1, dm().getRequestCount());
    }

    /**
     * Sets the request's status, broadcasts its completion and runs the main looper, so the
     * receiver has handled it before the test checks.
     */
    private void complete(long id, int status) {
        shadowOf(dm().getRequest(id)).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DownloadManager manager() {
        return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private void useDownloadManager() {
        // Registering the downloads provider package makes the service choose DownloadManager.
        shadowOf(app.getPackageManager()).addPackage("com.android.providers.downloads");
    }

    private String startSlot() {
        // startDownloadService only starts the service. The started intent is taken from the
        // shadow and run here, and its click_id is returned.
        AdTracker.startDownloadService(app, ad.getAdKey(), 1, SLOT_ID);
        Intent intent = shadowOf(app).getNextStartedService();
        start(intent);
        return intent.getStringExtra("click_id");
    }

    private void start(Intent intent) {
        // Builds a fresh service for each intent and calls onStartCommand with start id 1.
        Robolectric.buildService(SdkHostService.class, intent).create().startCommand(0, 1);
    }

    private ShadowDownloadManager dm() {
        return shadowOf(manager());
    }

    private File apk() {
        return new File(AdConfig.getInstance().downloadDir, Md5Utils.md5(ad.getDownloadUrl()) + ".apk");
    }

    private DownloadRecord record(int i) {
        return dao.findByPkg(PKG).get(i);
    }

    private boolean tracked(String part) {
        return server.tracks().stream().anyMatch(t -> t.contains(part));
    }
}
