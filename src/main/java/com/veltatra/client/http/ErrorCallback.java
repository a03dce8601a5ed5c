/*
 * Single-method callback that is handed an ErrorInfo describing an error.
 */
package com.veltatra.client.http;

public interface ErrorCallback {
    void onError(ErrorInfo errorInfo);
}
