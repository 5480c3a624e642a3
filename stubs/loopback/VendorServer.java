// Stand-in for the vendor servers (analytics collector, remote config and its confirm report, push token report):
// one small HTTP server on 127.0.0.1 that stores what it is sent and serves the config it holds.
package loopback;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VendorServer {
    /** Bodies posted to the collector, one per batch. */
    public final List<String> batches = new CopyOnWriteArrayList<>();
    /** Bodies of the config fetches answered (with SdkAuthorization), and of the confirm reports. */
    public final List<String> configRequests = new CopyOnWriteArrayList<>();
    public final List<String> configReports = new CopyOnWriteArrayList<>();
    /** Forms posted to the push token report. */
    public final List<Map<String, String>> pushForms = new CopyOnWriteArrayList<>();
    private volatile JsonObject config = new JsonObject();
    private HttpServer server;

    /** Config data file: {"<ga_project_id>": {"<key>": {"value": .., "group": .., "name": ..}, ..}, ..} */
    public void loadConfig(Path file) throws IOException {
        config = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    public void start() throws IOException {
        start(0);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Points the address settings of the analytics, remote config and push servers at this server. */
    public void setProperties() {
        System.setProperty("ludo.url.analytics", url() + "/");
        System.setProperty("ludo.url.analytics.internal", url() + "/");
        System.setProperty("ludo.url.remoteconfig", url() + "/api/ga/v1/feature");
        System.setProperty("ludo.url.push", url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(ex.getRequestMethod())) {
            answer(ex, 405, "{\"code\":405,\"message\":\"POST only\"}");
        } else if (path.endsWith("/api/bilog5/ga")) {
            batches.add(body);
            answer(ex, 200, "{\"code\":0,\"message\":\"success\"}");
        } else if (path.endsWith("/config/base")) {
            String auth = ex.getRequestHeaders().getFirst("SdkAuthorization");
            if (auth == null || auth.isEmpty()) {
                answer(ex, 401, "{\"code\":401,\"message\":\"no SdkAuthorization\"}");
                return;
            }
            configRequests.add(body);
            JsonObject data = config.getAsJsonObject(String.valueOf(ex.getRequestHeaders().getFirst("ga_project_id")));
            JsonObject res = new JsonObject();
            res.addProperty("code", 0);
            res.addProperty("message", "success");
            res.add("data", data == null ? new JsonObject() : data);
            answer(ex, 200, res.toString());
        } else if (path.endsWith("/config/report")) {
            configReports.add(body);
            answer(ex, 200, "{\"code\":0,\"message\":\"success\"}");
        } else if (path.equals("/api/push/ga/report_data.json")) {
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) form.put(pair.substring(0, i), pair.substring(i + 1));
            }
            pushForms.add(form);
            answer(ex, 200, "{\"code\":0,\"message\":\"success\"}");
        } else {
            answer(ex, 404, "{\"code\":404,\"message\":\"not found\"}");
        }
    }

    private static void answer(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
