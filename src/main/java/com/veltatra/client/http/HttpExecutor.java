/*
 * Runs work off the calling thread on two lazily created static pools: an unbounded cached pool
 * for plain runnables and requests, and a three-thread pool for requests that carry a Handler.
 * Each entry point first calls initThreadPools, then builds or wraps its task and submits it.
 * Exceptions raised during submission are logged, not thrown. Only execute wraps its task in
 * SafeRunnable.
 */
package com.veltatra.client.http;

import android.os.Handler;

import com.veltatra.client.ads.internals.utils.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpExecutor {
    /**
     * Creates threads on demand and reuses idle ones; execute and submitRequest use this pool.
     */
    private static ExecutorService cachedExecutor = null;
    // Bounded pool used for requests that report back through a Handler
    private static ExecutorService fixedExecutor = null;

    /**
     * Creates each pool only when it is still null, so later calls leave existing pools untouched.
     */
    public static void initThreadPools() {
        if (cachedExecutor == null) {
            cachedExecutor = Executors.newCachedThreadPool();
        }
        if (fixedExecutor == null) {
            fixedExecutor = Executors.newFixedThreadPool(3);
        }
    }

    public static synchronized void execute(Runnable runnable) {
        try {
            initThreadPools();
            // The catch handles failures of submission itself, such as a rejected task; exceptions
            // thrown inside the runnable are logged by SafeRunnable instead.
            cachedExecutor.submit(new SafeRunnable(runnable));
        } catch (Exception e) {
            LogUtils.logError(String.format("HttpRequestRunnable execute  exception : %s", e.getMessage()));
        }
    }

    public static synchronized void submitRequest(HttpRequest httpRequest, ResponseCallback responseCallback, ErrorCallback errorCallback) {
        initThreadPools();
        HttpRequestRunnable requestRunnable = new HttpRequestRunnable(httpRequest, responseCallback, errorCallback);
        try {
            cachedExecutor.submit(requestRunnable);
        } catch (Exception e) {
            LogUtils.logError(String.format("HttpRequestRunnable execute  exception : %s", e.getMessage()));
        }
    }

    /**
     * At most three such requests run at once, and extra ones wait in the pool's queue. The
     * Handler is set before submission so the runnable already has it when a thread picks it up.
     */
    public static synchronized HttpRequestRunnable submitRequestWithHandler(HttpRequest httpRequest, ResponseCallback responseCallback, ErrorCallback errorCallback, Handler handler) {
        HttpRequestRunnable requestRunnable;
        initThreadPools();
        requestRunnable = new HttpRequestRunnable(httpRequest, responseCallback, errorCallback);
        requestRunnable.setHandler(handler);
        try {
            fixedExecutor.submit(requestRunnable);
        } catch (Exception e) {
            LogUtils.logError(String.format("HttpRequestRunnable execute  exception : %s", e.getMessage()));
        }
        // The runnable is returned whether or not submission succeeded.
        return requestRunnable;
    }
}
