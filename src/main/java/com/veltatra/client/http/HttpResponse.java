/*
 * Holds the result of a request: status code, raw body bytes, headers and a not-modified flag, all
 * set once in the constructor; only the code and body have getters.
 */
package com.veltatra.client.http;

import java.util.Map;

public class HttpResponse {
    private int code;
    private byte[] body;
    private Map<String, String> headers;
    private boolean notModified;

    public HttpResponse(int code, byte[] body, Map<String, String> headers, boolean notModified) {
        this.code = code;
        this.body = body;
        this.headers = headers;
        this.notModified = notModified;
    }

    public int getCode() {
        return this.code;
    }

    public byte[] getBody() {
        return this.body;
    }

    /**
     * Decodes the bytes with the platform default charset; a null body throws
     * NullPointerException.
     */
    public String getBodyString() {
        return new String(this.body);
    }
}
