/*
 * Performs one HttpURLConnection request on whatever thread runs it. It adds the request headers,
 * lets HttpConnections set the method and body, and then sorts the result. A 2xx code reads the
 * body into memory, or into a file when the request has a tag. Other codes, timeouts and IO
 * failures become an ErrorInfo of type STATUSCODE, TIMEOUT or IO. Both callbacks go through
 * deliver, which posts to the handler when one is set.
 */
package com.veltatra.client.http;

import android.os.Handler;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.utils.CursorUtils;
import com.veltatra.client.ads.internals.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one request on a pool thread. A 2xx answer goes to the response callback, anything else to
 * the error callback; with a handler both are posted to it, otherwise they run on the pool thread.
 */
public class HttpRequestRunnable implements Runnable {
    /**
     * Either callback may be null; that outcome is then dropped.
     */
    private final HttpRequest request;
    private final ResponseCallback responseCallback;
    private final ErrorCallback errorCallback;
    /**
     * Set this before the runnable runs. If it stays null, callbacks run on the same thread as
     * run.
     */
    private Handler handler;

    public HttpRequestRunnable(HttpRequest request, ResponseCallback responseCallback, ErrorCallback errorCallback) {
        this.request = request;
        this.responseCallback = responseCallback;
        this.errorCallback = errorCallback;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            // A malformed URL throws MalformedURLException, an IOException, so it is reported as
            // an IO error.
            connection = HttpConnections.openConnection(new URL(request.getUrl()), request);
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // addRequestProperty keeps any earlier value for the same key, so repeated
                    // keys send both values.
                    connection.addRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Headers go first: for POST applyMethod already sends the body.
            HttpConnections.applyMethod(connection, request);
            int code = connection.getResponseCode();
            // Only 200 to 299 counts as success. A 204 takes this branch with an empty body, while
            // a 304 or 404 is reported as STATUSCODE.
            if (code >= 200 && code < 300) {
                byte[] body = readBody(connection);
                deliverResponse(new HttpResponse(code, body, readHeaders(connection), false));
            } else {
                deliverError(ErrorInfo.ErrorType.STATUSCODE, String.format("%s response code %d", request.getUrl(), code));
            }
        } catch (SocketTimeoutException e) {
            deliverError(ErrorInfo.ErrorType.TIMEOUT, String.format("%s timeout: %s", request.getUrl(), e.getMessage()));
        } catch (IOException e) {
            deliverError(ErrorInfo.ErrorType.IO, String.format("%s io error: %s", request.getUrl(), e.getMessage()));
        } finally {
            if (connection != null) {
                // The connection is disconnected on every path, including after errors.
                connection.disconnect();
            }
        }
    }

    /**
     * With a tag the body is written to the file the tag names and the response carries an empty
     * body; otherwise the whole body is returned.
     */
    private byte[] readBody(HttpURLConnection connection) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = connection.getInputStream();
            // The tag is used as a file path. FileOutputStream replaces any file already at that
            // path.
            String tag = request.getTag();
            ByteArrayOutputStream buffer = null;
            if (tag != null) {
                out = new FileOutputStream(tag);
            } else {
                buffer = new ByteArrayOutputStream();
                out = buffer;
            }
            byte[] chunk = new byte[8192];
            int len;
            while ((len = in.read(chunk)) != -1) {
                out.write(chunk, 0, len);
            }
            out.flush();
            // With a file target, buffer stays null, so the response gets a zero-length body
            // instead of the data.
            return buffer != null ? buffer.toByteArray() : new byte[0];
        } finally {
            // The output is closed before the input; any close error is only logged.
            CursorUtils.closeQuietly(out);
            CursorUtils.closeQuietly(in);
        }
    }

    // 响应头, 多个值以逗号连接; 状态行 (key 为 null) 不算
    private Map<String, String> readHeaders(HttpURLConnection connection) {
        Map<String, String> headers = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            // HttpURLConnection lists the status line under a null key. Skipping it keeps that
            // line out of the map.
            if (field.getKey() != null) {
                // Repeated headers are joined into one value: two Set-Cookie values a and b become
                // "a,b".
                headers.put(field.getKey(), TextUtils.join(",", field.getValue()));
            }
        }
        return headers;
    }

    private void deliverResponse(final HttpResponse response) {
        if (responseCallback != null) {
            deliver(() -> responseCallback.onResponse(response));
        }
    }

    private void deliverError(ErrorInfo.ErrorType type, String message) {
        // The failure is logged even when no error callback is set.
        LogUtils.w("HttpRequestRunnable " + message);
        if (errorCallback == null) {
            return;
        }
        final ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setErrorType(type);
        errorInfo.setMessage(message);
        deliver(() -> errorCallback.onError(errorInfo));
    }

    private void deliver(Runnable callback) {
        if (handler != null) {
            // post runs the callback later on the handler's looper thread. run has already
            // returned by then.
            handler.post(callback);
        } else {
            callback.run();
        }
    }
}
