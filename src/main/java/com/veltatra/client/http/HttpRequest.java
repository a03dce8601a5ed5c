package com.veltatra.client.http;

import java.util.Map;

public class HttpRequest {
    private String tag;
    private String contentType = "application/x-www-form-urlencoded";
    private String url;
    // 0 = GET, 1 = POST
    private int method;
    private int timeout;
    private byte[] body;
    private Map<String, String> headers;

    /**
     * Timeout is in milliseconds and serves as both connect and read timeout; body and headers
     * start null.
     */
    public HttpRequest(String str, int i, int i2) {
        this.url = str;
        this.method = i;
        this.timeout = i2;
        this.body = null;
        this.headers = null;
    }

    public HttpRequest(String str, int i) {
        // Defaults to a 20000 ms timeout.
        this(str, i, 20000);
    }

    public HttpRequest(String str) {
        // Defaults to GET.
        this(str, 0);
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

    public void setBody(String str) {
        // Encodes with the platform default charset, while the content type header always claims
        // UTF-8.
        this.body = str.getBytes();
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    private String getCharset() {
        return "UTF-8";
    }

    public void setContentType(String str) {
        this.contentType = str;
    }

    /**
     * For example "application/x-www-form-urlencoded; charset=UTF-8" with the default type.
     */
    public String getContentTypeHeader() {
        return this.contentType + "; charset=" + getCharset();
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String str) {
        this.tag = str;
    }
}
