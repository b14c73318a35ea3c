package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Iterator;
import java.util.UUID;

/**
 * Parse's server for the app's push channels (the manifest's com.parse.SERVER_URL, under /parse/):
 * the installations the Parse SDK creates and updates, with their channels, kept in the state's
 * "push" entry. Calls must name the application id that the data file gives.
 */
class PushEndpoints implements HttpHandler {
    private static final String INSTALLATIONS = "/parse/classes/_Installation";

    private final ShopServer server;

    PushEndpoints(ShopServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code;
        JSONObject reply;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            JSONObject request = body.size() == 0 ? new JSONObject() : new JSONObject(body.toString(StandardCharsets.UTF_8));
            synchronized (server.state()) {
                JSONObject push = server.state().getJSONObject("push");
                String method = exchange.getRequestMethod();
                if (!push.getString("applicationId").equals(exchange.getRequestHeaders().getFirst("X-Parse-Application-Id"))) {
                    code = 403;
                    reply = error(0, "unauthorized");
                } else if (method.equals("POST") && path.equals(INSTALLATIONS)) {
                    JSONObject installation = find(push, "installationId", request.optString("installationId"));
                    code = installation == null ? 201 : 200;
                    if (installation == null) {
                        // Parse Server makes objectIds of ten letters and digits, but this stub
                        // takes the first ten characters of a random UUID, which are hex digits
                        // with a hyphen in ninth place.
                        installation = new JSONObject().put("objectId", UUID.randomUUID().toString().substring(0, 10))
                                .put("createdAt", now());
                        push.getJSONArray("installations").put(installation);
                    }
                    apply(installation, request);
                    reply = new JSONObject().put("objectId", installation.getString("objectId"))
                            .put("createdAt", installation.getString("createdAt"));
                } else if (method.equals("PUT") && path.startsWith(INSTALLATIONS + "/")) {
                    JSONObject installation = find(push, "objectId", path.substring(INSTALLATIONS.length() + 1));
                    code = installation == null ? 404 : 200;
                    reply = installation == null ? error(101, "object not found for update")
                            : new JSONObject().put("updatedAt", apply(installation, request).getString("updatedAt"));
                } else {
                    code = 404;
                    reply = error(0, "No such service: " + method + " " + path);
                }
            }
        } catch (JSONException e) {
            code = 400;
            // A JSON error gets status 400 with an empty object, where Parse Server replies with
            // an error code and message.
            reply = new JSONObject();
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject find(JSONObject push, String key, String value) throws JSONException {
        JSONArray installations = push.getJSONArray("installations");
        for (int i = 0; i < installations.length(); i++) {
            if (installations.getJSONObject(i).optString(key).equals(value)) {
                return installations.getJSONObject(i);
            }
        }
        return null;
    }

    /** The request's fields set on the installation; {"__op":"AddUnique"} adds to a list the items it lacks. */
    private static JSONObject apply(JSONObject installation, JSONObject request) throws JSONException {
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject operation = request.optJSONObject(key);
            if (operation != null && "AddUnique".equals(operation.optString("__op"))) {
                JSONArray list = installation.optJSONArray(key);
                list = list == null ? new JSONArray() : list;
                JSONArray objects = operation.getJSONArray("objects");
                for (int i = 0; i < objects.length(); i++) {
                    if (!ShopServer.contains(list, objects.getString(i))) {
                        list.put(objects.getString(i));
                    }
                }
                installation.put(key, list);
            } else {
                // Parse Server also carries out other "__op" objects such as Add, Remove,
                // Increment and Delete, but this stub stores any of them as the field's literal
                // value.
                installation.put(key, request.get(key));
            }
        }
        return installation.put("updatedAt", now());
    }

    private static String now() {
        return Instant.now().toString();
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("error", message);
    }
}
