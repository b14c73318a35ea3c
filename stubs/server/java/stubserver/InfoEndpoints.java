package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

/**
 * The info and support area of the replacement server: the support number (customerservice), the
 * open-source projects the app lists with their licence links (get_app_projects), and feedback,
 * which it records in the state's "feedback" list. Also serves the files under stubs/server/web/
 * that the app's web views and PDF viewer load without credentials.
 */
class InfoEndpoints implements ShopServer.Endpoints {
    private static final File WEB = new File("stubs/server/web");
    private final ShopServer server;

    InfoEndpoints(ShopServer server) {
        this.server = server;
    }

    @Override
    public Object answer(String name, Map<String, String> query, JSONObject body) throws JSONException {
        JSONObject info = server.state().getJSONObject("info");
        switch (name) {
            case "customerservice":
                return new JSONObject().put("customerSupport",
                        new JSONObject().put("contactNo", info.getString("contactNo")));
            case "get_app_projects":
                return new JSONObject().put("status", "true").put("message", "")
                        .put("data", info.getJSONArray("projects"));
            case "feedback":
                return feedback(query);
            default:
                return null;
        }
    }

    /** Records a feedback of one of the known types, with a title and a message. */
    private JSONObject feedback(Map<String, String> query) throws JSONException {
        JSONObject info = server.state().getJSONObject("info");
        String type = query.getOrDefault("Type", "");
        if (!ShopServer.contains(info.getJSONArray("feedbackTypes"), type)) {
            return ShopServer.flag("0", "Please choose the type of your feedback.");
        }
        if (query.getOrDefault("Title", "").isEmpty() || query.getOrDefault("Message", "").isEmpty()) {
            return ShopServer.flag("0", "Please give a title and a message.");
        }
        JSONObject record = new JSONObject();
        for (String key : new String[] {"Cust_No", "Store_No", "FSO_No", "Cust_Type", "Title", "Type", "Message"}) {
            record.put(key, query.getOrDefault(key, ""));
        }
        server.state().getJSONArray("feedback").put(record);
        return ShopServer.flag("1", "Thank you. Your feedback is recorded.");
    }

    /** A file under stubs/server/web/ by its path after the context, or 404. */
    static void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        File file = new File(WEB, path);
        byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : "Not found".getBytes();
        exchange.getResponseHeaders().set("Content-Type",
                path.endsWith(".pdf") ? "application/pdf" : path.endsWith(".html") ? "text/html; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
