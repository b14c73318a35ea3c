package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the shop's REST backend (the app's domain_name): one process on 127.0.0.1 that
 * keeps its state in memory, seeded from data.json, and answers each endpoint from that state and
 * the request. Every call must carry the Basic credentials that the data file names.
 */
public class ShopServer {
    public static final int PORT = 18089;

    private final JSONObject state;
    private HttpServer http;

    public ShopServer(JSONObject state) {
        this.state = state;
    }

    /** The seed data, read anew from stubs/server/data.json. */
    public static JSONObject loadData() throws IOException, JSONException {
        File file = new File("stubs/server/data.json");
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public JSONObject state() {
        return state;
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/api/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        int code = 200;
        try {
            if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                code = 401;
                answer = new JSONObject().put("message", "Unauthorized").toString();
            } else {
                String name = exchange.getRequestURI().getPath().substring("/api/".length());
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                String body = readBody(exchange.getRequestBody());
                Object reply = answer(name, query, body.isEmpty() ? new JSONObject() : new JSONObject(body));
                if (reply == null) {
                    code = 404;
                    answer = new JSONObject().put("message", "No such service: " + name).toString();
                } else {
                    answer = reply.toString();
                }
            }
        } catch (JSONException e) {
            code = 400;
            answer = "{\"message\":\"Bad request\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One endpoint's answer, or null for a name the server does not know. */
    Object answer(String name, Map<String, String> query, JSONObject body) throws JSONException {
        synchronized (state) {
            switch (name) {
                case "GetAppVersion":
                    return appVersion(body);
                default:
                    return null;
            }
        }
    }

    private JSONObject appVersion(JSONObject body) throws JSONException {
        JSONObject app = state.getJSONObject("app");
        if (!app.getString("packageid").equals(body.optString("packageid"))) {
            return failure("This app is not registered.");
        }
        JSONObject data = new JSONObject()
                .put("vNo", app.getString("vNo"))
                .put("mvNo", app.getString("mvNo"))
                .put("applink", app.getString("applink"));
        return new JSONObject().put("status", "true").put("data", data);
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("status", "false").put("message", message);
    }

    private boolean authorized(String header) throws JSONException {
        JSONObject api = state.getJSONObject("api");
        String expected = api.getString("user") + ":" + api.getString("password");
        return header != null && header.equals("Basic "
                + Base64.getEncoder().encodeToString(expected.getBytes(StandardCharsets.UTF_8)));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws Exception {
        new ShopServer(loadData()).start();
        System.out.println("Replacement server on http://127.0.0.1:" + PORT + "/api/");
    }
}
