/*
 * Describes one HTTP request for HttpConnections: URL, method code, timeout, optional body and
 * content type. The constructors chain down to the three-argument form, so the defaults are GET
 * and a 20000 ms timeout. getContentTypeHeader appends a fixed UTF-8 charset to the content type.
 */
package com.veltatra.client.http;

import java.util.Map;

public class HttpRequest {
    private String tag;
    /**
     * Form-encoded by default; HttpConnections sends it only for a POST with a non-null body.
     */
    private String contentType = "application/x-www-form-urlencoded";
    private String url;
    // 0 = GET, 1 = POST
    private int method;
    private int timeout;
    private byte[] body;
    private Map<String, String> headers;

    /**
     * Body and headers start null, so no body is sent unless setBody is called.
     */
    public HttpRequest(String url, int method, int timeout) {
        this.url = url;
        this.method = method;
        this.timeout = timeout;
        this.body = null;
        this.headers = null;
    }

    /**
     * 20000 is used for both the connect and read timeouts, so each is 20 seconds.
     */
    public HttpRequest(String url, int method) {
        this(url, method, 20000);
    }

    public HttpRequest(String url) {
        this(url, 0);
    }

    public String getUrl() {
        return this.url;
    }

    public int getMethod() {
        return this.method;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public byte[] getBody() {
        return this.body;
    }

    /**
     * Encodes with String.getBytes(), which uses the platform default charset; a null argument
     * throws NullPointerException.
     */
    public void setBody(String body) {
        this.body = body.getBytes();
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    private String getCharset() {
        return "UTF-8";
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * With the default content type this yields application/x-www-form-urlencoded; charset=UTF-8.
     */
    public String getContentTypeHeader() {
        return this.contentType + "; charset=" + getCharset();
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
