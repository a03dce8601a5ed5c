/*
 * Holds process-wide SDK settings in a lazily created singleton: the download directory chosen at
 * construction, values handed in by the host through parseMap, and cached assets. The constructor
 * schedules loadUserAgent on HttpExecutor, so userAgent is filled in on another thread. Asset
 * reads go through openAsset, which reads from the jar at dexPath when parseMap set one and from
 * the host app's assets otherwise. loadBitmap, loadDrawable and loadCloseButton all build on it,
 * so parseMap must run first if assets live in the SDK jar.
 */
package com.veltatra.client.ads.internals;

import android.Manifest;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.cloud.AppInfoCollector;
import com.veltatra.client.ads.internals.utils.CursorUtils;
import com.veltatra.client.ads.internals.utils.CommonUtils;
import com.veltatra.client.ads.internals.utils.LogUtils;
import com.veltatra.client.ads.internals.utils.PermissionUtils;
import com.veltatra.client.http.HttpExecutor;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class AdConfig {

    private static AdConfig instance = null;
    /**
     * Written on the HttpExecutor thread and read on others; volatile makes the written value
     * visible to those readers.
     */
    public  volatile String userAgent;

    public String wpUserId;

    public String appId;

    public String spName;

    public boolean debugEnabled = false;
    public boolean logEnabled = false;
    public boolean initialized = false;

    public Class activityClass;
    public Class serviceClass;
    public Class activityPermissionClass;

    /**
     * Stays 24 until setTargetSdkVersion changes it.
     */
    private int targetSdkVersion = 24;

    public Bitmap closeButtonBitmap;

    public String appKey;

    public int versionCode = 109;

    public String sdkVer;

    public String sdkPath;

    public String downloadDir; // 下载目录

    public String dexPath;

    /**
     * 180 000 ms, which is three minutes.
     */
    public int pollIntervalMs = 180 * 1000;
    public long retentionMs = 60 * 24 * 60 * 60 * 1000L;//60 days 5184000000
    public long cacheExpiryMs = 2 * 24 * 60 * 60 * 1000L;//2 days 172800000
    public AppInfoCollector listener;

    public String videoCacheDir; // 视频缓存目录
    public boolean mediaError;
    public boolean finishOnLaunch = false;
    public String adServerUrl = "https://adx.video-ads.example/api/ads";

    private AdConfig() {
        File folder = null;
        // External storage's Downloads folder is used only when storage is mounted; otherwise the
        // folder is placed under the system download cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS);
        } else {
            folder = new File(Environment.getDownloadCacheDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS);
        }

        downloadDir = folder.getAbsolutePath();
        // Loading starts from the constructor, so userAgent may still be null right after
        // getInstance returns.
        HttpExecutor.execute(EnvironmentInitTask.create(this));

    }



    /**
     * Synchronized so concurrent first calls build just one instance, and therefore schedule just
     * one init task.
     */
    public synchronized static AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    final void loadUserAgent() {
        this.userAgent = CommonUtils.getUserAgent();
    }

    public int getVersionCode() {
        return versionCode;
    }

    public File getSdkFile(String fileName) {
        return new File(sdkPath, fileName);
    }

    // 这里存在bitmap缓存
    public void loadCloseButton(Context context) {
        // Decoded once and kept. A decode that returns null without throwing leaves the field
        // null, so the next call tries again.
        if (closeButtonBitmap == null) {
            InputStream stream = null;
            try {
                stream = openAsset(context, "afk_ctrl_circle_close.png");
                closeButtonBitmap = BitmapFactory.decodeStream(stream);
            } catch (Throwable e) {
                LogUtils.logError("unable create closeButton bitmap resource.SDK will use a dump resource:" + e.getMessage(), e);
                // Any failure, such as a missing asset or a bad dexPath, installs the drawn 10x10
                // fallback instead of leaving the field null.
                closeButtonBitmap = createFallbackBitmap();
            } finally {
                CursorUtils.closeQuietly(stream);
            }
        }
    }

    /**
     * Returns false when a value has the wrong type, and fields set earlier in the method keep
     * their new values. The four $-prefixed strings, appId and $activityClass are assigned even
     * when absent, which resets them to null; the optional keys overwrite only when present.
     */
    public boolean parseMap(Map map, boolean isDebug) {
        Object tempTarget;

        try {
            dexPath = (String) map.get("$dexPath");
            sdkPath = (String) map.get("$sdkPath");
            spName = (String) map.get("$spName");
            sdkVer = (String) map.get("$sdkVer");

            appId = (String) map.get("appId");

            activityClass = (Class) map.get("$activityClass");
            tempTarget = map.get("$serviceClass");
            if (tempTarget != null) {
                serviceClass = (Class) tempTarget;
            }

            tempTarget = map.get("$activityPermissionClass");
            if (tempTarget != null) {
                activityPermissionClass = (Class) tempTarget;
            }

            tempTarget = map.get("wpUserId");
            if (tempTarget != null) {
                wpUserId = (String) tempTarget;
            }

            tempTarget = map.get("logSwitch");
            if (tempTarget != null) {
               // logSwitch must hold a Boolean; any other type throws a ClassCastException here,
               // and parseMap returns false.
               LogUtils.enabled = (boolean) tempTarget;
            }

            return true;
        } catch (Exception ex) {
            LogUtils.logDebug(String.format(" SDKEnivironment parseMap error %s", ex.getMessage()));
            return false;
        }
    }

    public void setTargetSdkVersion(int v, Context context) {
        this.targetSdkVersion = v;
        // M is API 23, so with the default of 24 this branch checks WRITE_EXTERNAL_STORAGE and
        // requests it when missing.
        if (v >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.getInstance().hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtils.getInstance().requestPermission(context, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    public int getTargetSdkVersion() {
        return this.targetSdkVersion;
    }

    /**
     * The caller owns the returned stream and must close it. The checked exceptions come from the
     * reflective AssetManager path and from opening the jar or asset.
     */
    public InputStream openAsset(Context context, String name) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        InputStream stream;
        if (!TextUtils.isEmpty(this.dexPath)) {
            LogUtils.logDebug(" dexPath isEmpty " + this.dexPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final JarFile sdkJar = new JarFile(this.dexPath);
                // Assets sit under assets/ inside the jar, so the name x.png reads the entry
                // assets/x.png.
                JarEntry sdkJarAsset = sdkJar.getJarEntry(String.format("assets/%s", name));
                // Closing the returned stream closes the jar too.
                stream = new FilterInputStream(sdkJar.getInputStream(sdkJarAsset)) {
                    @Override
                    public void close() throws IOException {
                        try {
                            super.close();
                        } finally {
                            sdkJar.close();
                        }
                    }
                };
            } else {
                // Before Lollipop, the jar is attached through the hidden addAssetPath method on a
                // fresh AssetManager.
                AssetManager assetManager = AssetManager.class.newInstance();
                Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
                int ret = (Integer) addAssetPath.invoke(assetManager, this.dexPath);
                // A 0 result is only logged; execution still goes on to open the asset.
                if (ret == 0) {
                   LogUtils.logWarning("addAssetPath error.code 0.");
                }
                stream = assetManager.open(name);
            }
        } else {
            // With no dexPath set, assets come from the host context.
            stream = context.getAssets().open(name);
        }
        return stream;
    }

    /**
     * Returns null when the asset can't be opened or decoded; errors are logged, never thrown.
     */
    public Bitmap loadBitmap(Context context, String assetName) {
        Bitmap ret = null;
        InputStream stream = null;
        try {
            stream = openAsset(context, assetName);
            ret = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (Throwable e) {
           LogUtils.logException("getBitmapFromAssets: ", e);
        } finally {
            CursorUtils.closeQuietly(stream);
        }
        return ret;
    }

    public Drawable loadDrawable(Context context, String assetName) {
        BitmapDrawable ret = null;
        InputStream stream = null;
        try {
            stream = openAsset(context, assetName);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            // If decoding yields null, the drawable is still built around it, so a non-null return
            // does not promise an image.
            ret = new BitmapDrawable(bitmap);
            stream.close();
        } catch (Throwable e) {
           LogUtils.logException("getBitmapFromAssets: ", e);
        } finally {
            CursorUtils.closeQuietly(stream);
        }

        return ret;
    }

    /**
     * Draws a close icon: a circle of radius 5 centred in the 10x10 bitmap, dark grey at alpha 230
     * of 255, crossed by two white lines from (1,1) to (9,9) and from (9,1) to (1,9).
     */
    private Bitmap createFallbackBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.argb(230, 62, 62, 62));
        canvas.drawCircle(5f, 5f, 5f, p);

        p.setColor(Color.WHITE);
        p.setStrokeWidth(1f);
        canvas.drawLine(1, 1, 9, 9, p);
        canvas.drawLine(9, 1, 1, 9, p);
        canvas.save();

        return bitmap;
    }
}
