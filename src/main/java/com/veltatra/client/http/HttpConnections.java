/*
 * Static helpers that prepare an HttpURLConnection from an HttpRequest. openConnection applies the
 * timeouts and input settings, then applyMethod sets the verb and, for POST, writes the body.
 * applyMethod must run after openConnection and before the response is read, because
 * setRequestMethod and getOutputStream only work before the connection is established.
 */
package com.veltatra.client.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnections {
    public static synchronized HttpURLConnection openConnection(URL url, HttpRequest httpRequest) throws IOException {
        HttpURLConnection httpURLConnection;
        httpURLConnection = (HttpURLConnection) url.openConnection();
        // One timeout value, in milliseconds, limits both connecting and each read; zero means no
        // limit in HttpURLConnection.
        httpURLConnection.setConnectTimeout(httpRequest.getTimeout());
        httpURLConnection.setReadTimeout(httpRequest.getTimeout());
        // Caching is disabled so each request reaches the server rather than a local cache.
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setDoInput(true);
        return httpURLConnection;
    }

    public static synchronized void applyMethod(HttpURLConnection httpURLConnection, HttpRequest httpRequest) throws IOException {
        // Method codes follow HttpRequest: 0 is GET and 1 is POST; any other value throws
        // IllegalArgumentException before anything is sent.
        switch (httpRequest.getMethod()) {
            case 0:
                httpURLConnection.setRequestMethod("GET");
                break;
            case 1:
                httpURLConnection.setRequestMethod("POST");
                writeBody(httpURLConnection, httpRequest);
                break;
            default:
                throw new IllegalArgumentException("Unknown method type.");
        }
    }

    private static void writeBody(HttpURLConnection httpURLConnection, HttpRequest httpRequest) throws IOException {
        byte[] body = httpRequest.getBody();
        // A POST with a null body sends no Content-Type and opens no output stream.
        if (body != null) {
            // setDoOutput and the Content-Type header must be set before getOutputStream, which
            // connects and sends the headers.
            httpURLConnection.setDoOutput(true);
            httpURLConnection.addRequestProperty("Content-Type", httpRequest.getContentTypeHeader());
            DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            dataOutputStream.write(body);
            dataOutputStream.flush();
            dataOutputStream.close();
        }
    }
}
