// Stand-in for the video-ad SDK's ad server (https://adx.video-ads.example/api/ads): a small HTTP
// server on 127.0.0.1 that answers the SDK's protocol from an inventory file, serves the media
// files beside that file and records the tracking requests. Not part of the app.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInAdServer {
    private final File inventoryJson;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> tracks = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private JSONObject inventory;

    public StandInAdServer(File inventoryJson) {
        this.inventoryJson = inventoryJson;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String text = new String(Files.readAllBytes(inventoryJson.toPath()), StandardCharsets.UTF_8);
        try {
            inventory = new JSONObject(text.replace("${BASE}", baseUrl()));
        } catch (JSONException e) {
            throw new IOException("bad inventory " + inventoryJson, e);
        }
        server.createContext("/api/ads", this::ads);
        server.createContext("/media/", this::media);
        server.createContext("/track", this::track);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String adUrl() {
        return baseUrl() + "/api/ads";
    }

    /** POST bodies received on /api/ads, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Query strings of the GET /track requests, in order. */
    public List<String> tracks() {
        synchronized (tracks) {
            return new ArrayList<>(tracks);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void ads(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        requests.add(body);
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = new JSONObject(body);
            JSONObject ad = inventory.getJSONObject("slots").optJSONObject(request.optString("slotId"));
            if (!inventory.optString("appId").equals(request.optString("appId"))) {
                answer.put("code", 400000);
            } else if (ad == null) {
                answer.put("code", 200000);
            } else {
                answer.put("code", 0);
                answer.put("ad", ad);
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        File file = new File(inventoryJson.getAbsoluteFile().getParentFile(), name);
        if (name.isEmpty() || name.contains("/") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(name), Files.readAllBytes(file.toPath()));
    }

    private void track(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        tracks.add(query == null ? "" : query);
        send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static String contentType(String name) {
        if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length); // sets Content-Length
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
