/*
 * Single-method callback that is handed the HttpResponse of a request.
 */
package com.veltatra.client.http;

public interface ResponseCallback {
    void onResponse(HttpResponse httpResponse);
}
