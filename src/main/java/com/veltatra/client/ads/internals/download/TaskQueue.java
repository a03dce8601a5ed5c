package com.veltatra.client.ads.internals.download;

import com.veltatra.client.ads.internals.entity.AdEntity;
import com.veltatra.client.ads.internals.sdkbridge.AdTracker;
import com.veltatra.client.ads.internals.utils.LogUtils;
import com.veltatra.client.ads.internals.utils.text.ListJoiner;
import com.veltatra.client.http.ErrorCallback;
import com.veltatra.client.http.ErrorInfo;
import com.veltatra.client.http.HttpExecutor;
import com.veltatra.client.http.HttpRequest;
import com.veltatra.client.http.HttpResponse;
import com.veltatra.client.http.ResponseCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends the tracking requests of a download step, then runs the step's callback
 */
public class TaskQueue {
    private AdEntity entity;//Ad of the current download

    public interface TaskCallback {
        void onReady();
    }

    /**
     * Binds the ad whose events are tracked
     */
    public void reset(AdEntity entity) {
        this.entity = entity;
    }

    /**
     * Sends a GET to each of the joined URLs; the callback runs once all have answered
     */
    public void enqueue(String joinedUrls, TaskCallback callback) {
        List<String> urls = ListJoiner.split(joinedUrls);
        if (urls.size() == 0) {
            callback.onReady();
            return;
        }
        UrlBatch batch = new UrlBatch(urls.size(), callback);
        for (String url : urls) {
            LogUtils.d("TaskQueue send:" + url);
            HttpExecutor.submitRequest(new HttpRequest(url), batch, batch);
        }
    }

    /**
     * Tracks the event for the current ad, then runs the callback
     */
    public void enqueue(String videoKey, int event, TaskCallback callback) {
        AdTracker.sendTrack(entity.getTrackUrl(), videoKey, event, 0);
        callback.onReady();
    }

    /**
     * Counts the answers of one enqueue; the last one runs the callback
     */
    private static class UrlBatch implements ResponseCallback, ErrorCallback {
        private final AtomicInteger remaining;
        private final TaskCallback callback;

        UrlBatch(int count, TaskCallback callback) {
            this.remaining = new AtomicInteger(count);
            this.callback = callback;
        }

        @Override
        public void onResponse(HttpResponse httpResponse) {
            answered();
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            LogUtils.w("TaskQueue request error:" + errorInfo.getMessage());
            answered();
        }

        private void answered() {
            if (remaining.decrementAndGet() == 0) {
                callback.onReady();
            }
        }
    }
}
