package com.veltatra.client.http;

import java.util.Map;

public class HttpResponse {
    private int code;
    private byte[] body;
    private Map<String, String> headers;
    private boolean notModified;

    /**
     * The last flag marks the response as not modified.
     */
    public HttpResponse(int i, byte[] bArr, Map<String, String> map, boolean z) {
        this.code = i;
        this.body = bArr;
        this.headers = map;
        this.notModified = z;
    }

    public int getCode() {
        return this.code;
    }

    public byte[] getBody() {
        return this.body;
    }

    /**
     * Decodes with the platform default charset; throws NullPointerException when the body is
     * null.
     */
    public String getBodyString() {
        return new String(this.body);
    }
}
