/*
 * Wraps a Runnable so that any Throwable it throws is logged with the current thread id instead of
 * propagating to the thread that runs it.
 */
package com.veltatra.client.http;

import com.veltatra.client.ads.internals.utils.LogUtils;

public class SafeRunnable implements Runnable {
    private final Runnable runnable;

    public SafeRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            this.runnable.run();
        } catch (Throwable th) {
            LogUtils.logException(String.format("run error in thread:%s", Thread.currentThread().getId()), th);
        }
    }
}
