/*
 * Checks HttpExecutor against a JDK HttpServer on a loopback port the OS picks. For each request
 * the handler logs the method, Content-Type and body into seen, then echoes the path. It answers
 * /missing with 404 and delays /slow by one second. call() submits a request with or without a
 * Handler and waits for the first callback. A success becomes "ranOnMainThread code body" and an
 * error becomes its type.
 */
package com.veltatra.client.http;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.TestSupport;

/** The SDK's HTTP client. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            // The body is read before responding, so a missing Content-Type header shows as null
            // and an empty body as an empty string.
            seen.add(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Content-Type") + " " + new String(x.getRequestBody().readAllBytes()));
            if (path.equals("/slow")) try { Thread.sleep(1000); } catch (InterruptedException e) { }
            byte[] b = ("echo " + path).getBytes();
            x.sendResponseHeaders(path.equals("/missing") ? 404 : 200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Object call(HttpRequest request, Handler handler) throws Exception {
        List<Object> got = new CopyOnWriteArrayList<>();
        // The first field tells which thread ran the callback: true only on the main looper's
        // thread.
        ResponseCallback ok = r -> got.add((Looper.myLooper() == Looper.getMainLooper()) + " " + r.getCode() + " " + r.getBodyString());
        ErrorCallback error = e -> got.add(e.getErrorType());
        if (handler == null) HttpExecutor.submitRequest(request, ok, error);
        else HttpExecutor.submitRequestWithHandler(request, ok, error, handler);
        TestSupport.waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void getAndPostAnswerOnTheGivenHandlerOrThePoolThread() throws Exception {
        HttpRequest post = new HttpRequest(base + "/p", 1);
        post.setBody("{\"a\":1}");
        post.setContentType("application/json");
        // With a main-looper Handler the callback runs on the main thread; without one it does
        // not, so the second call's prefix is false.
        assertEquals("true 200 echo /p", call(post, new Handler(Looper.getMainLooper())));
        assertEquals("false 200 echo /g", call(new HttpRequest(base + "/g"), null));
        // The client appends a charset to the POST content type; the GET carries no Content-Type
        // header and an empty body.
        assertEquals(List.of("POST application/json; charset=UTF-8 {\"a\":1}", "GET null "), seen);
    }

    @Test
    public void taggedRequestStreamsToFileAndErrorsAreTyped() throws Exception {
        File file = new File(tmp.getRoot(), "f.download");
        HttpRequest tagged = new HttpRequest(base + "/file");
        tagged.setTag(file.getPath());
        // A tag holding a file path makes the client write the body to that file, so the
        // callback's body string is empty.
        assertEquals("false 200 ", call(tagged, null));
        assertEquals("echo /file", new String(Files.readAllBytes(file.toPath())));
        assertEquals(ErrorInfo.ErrorType.STATUSCODE, call(new HttpRequest(base + "/missing"), null));
        // /slow sleeps 1000 ms on the server, longer than the 300 given to this request, and the
        // test expects TIMEOUT.
        assertEquals(ErrorInfo.ErrorType.TIMEOUT, call(new HttpRequest(base + "/slow", 0, 300), null));
    }
}
