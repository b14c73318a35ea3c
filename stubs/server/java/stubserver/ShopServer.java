/*
 * Runs an HTTP server on the loopback address whose every answer is built from one in-memory JSON
 * state, and `stop` needs a prior `start` because `start` creates the server it shuts down.
 * Requests under /api/ must carry Basic credentials matching the state's api user and password,
 * except the Update_Payment path. A form-encoded body's fields are merged with the query string,
 * while a body starting with "{" is parsed as JSON instead. The endpoint name is then matched
 * against a few answers built here; any other name goes to each area in the order the constructor
 * adds them until one returns non-null. No match gives 404 and a JSONException gives 400. Every
 * dispatch holds a lock on the state object, so the areas' reads and writes of the shared state
 * run one request at a time, while /web/ and /parse/ go to separate handlers.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Replacement for the shop's REST backend (the app's domain_name): one process on 127.0.0.1 that
 * keeps its state in memory, seeded from data.json, and answers each endpoint from that state and
 * the request. Every call must carry the Basic credentials that the data file names.
 */
public class ShopServer {
    public static final int PORT = 18089;

    private final JSONObject state;
    private final List<Endpoints> areas = new ArrayList<>();
    private final CatalogEndpoints catalog = new CatalogEndpoints(this);
    private HttpServer http;

    /** One area's endpoints: its answer, or null for a name it does not serve. */
    interface Endpoints {
        Object answer(String name, Map<String, String> query, JSONObject body) throws JSONException;
    }

    public ShopServer(JSONObject state) {
        this.state = state;
        areas.add(new InfoEndpoints(this));
        areas.add(new AccountEndpoints(this));
        areas.add(new LedgerEndpoints(this));
        areas.add(new FieldSalesEndpoints(this));
        areas.add(new AddressEndpoints(this));
        areas.add(new CartEndpoints(this));
        areas.add(catalog);
        areas.add(new OrderEndpoints(this));
        areas.add(new PaymentEndpoints(this));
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
        http.createContext("/web/", InfoEndpoints::serveFile);
        http.createContext("/parse/", new PushEndpoints(this));
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        int code = 200;
        try {
            // the payment server's Update_Payment is called without credentials (RetryPaymentFragment)
            if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))
                    && !exchange.getRequestURI().getPath().equals("/api/Update_Payment")) {
                code = 401;
                answer = new JSONObject().put("message", "Unauthorized").toString();
            } else {
                String name = exchange.getRequestURI().getPath().substring("/api/".length());
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                String body = readBody(exchange.getRequestBody());
                boolean form = !body.isEmpty() && !body.startsWith("{");
                if (form) {
                    query.putAll(parseQuery(body)); // a form body's fields join the query's
                }
                Object reply = answer(name, query, body.isEmpty() || form ? new JSONObject() : new JSONObject(body));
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
                case "User_Login":
                    return userLogin(body);
                case "Get_Suppliers":
                    return suppliers(query.get("param"));
                case "Get_Cart":
                    return cart("carts", query.get("param"));
                case "Get_Fav_List":
                    return cart("favourites", query.get("param"));
                case "Get_Address_Cust":
                    return addresses(query.get("param"));
                case "LevelWise_Cat":
                    return categories(query);
                case "Get_Offerred_Products":
                    return offeredProducts(query.get("param"));
                default:
                    for (Endpoints area : areas) {
                        Object reply = area.answer(name, query, body);
                        if (reply != null) {
                            return reply;
                        }
                    }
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

    /** A mobile number and hashed password that match a user: the user's type and accounts. */
    private JSONObject userLogin(JSONObject body) throws JSONException {
        JSONArray users = state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("mobile").equals(body.optString("mobile"))
                    && user.getString("password").equals(body.optString("password"))) {
                JSONObject data = new JSONObject().put("LoginType", user.getString("type"))
                        .put("user", user.getJSONArray("accounts"));
                return new JSONObject().put("status", "true").put("data", data);
            }
        }
        return failure("Invalid mobile number or password.");
    }

    /** The suppliers (stores) that serve a customer. */
    private JSONObject suppliers(String custNo) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray stores = state.getJSONArray("stores");
        for (int i = 0; i < stores.length(); i++) {
            JSONObject store = stores.getJSONObject(i);
            if (contains(store.getJSONArray("customers"), custNo)) {
                JSONObject row = new JSONObject(store.toString());
                row.remove("customers");
                result.put(row);
            }
        }
        JSONObject reply = new JSONObject().put("supplier_count", String.valueOf(result.length()));
        if (result.length() == 0) {
            return reply.put("flag", "0").put("message", "No suppliers mapped. Please contact customer care.");
        }
        return reply.put("flag", "1").put("result", result);
    }

    /** A customer's saved cart or favourites ("carts" / "favourites"), grouped by store. */
    private JSONObject cart(String list, String custNo) throws JSONException {
        JSONArray lines = state.getJSONObject(list).optJSONArray(custNo);
        JSONArray stores = new JSONArray();
        for (int i = 0; lines != null && i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject store = store(line.getString("store_no"));
            JSONObject group = null;
            for (int j = 0; j < stores.length(); j++) {
                if (stores.getJSONObject(j).getString("store_no").equals(store.getString("store_no"))) {
                    group = stores.getJSONObject(j);
                }
            }
            if (group == null) {
                group = new JSONObject().put("store_no", store.getString("store_no"))
                        .put("store_name", store.getString("store_name"))
                        .put("min", store.getString("min_order_amt"))
                        .put("min_free", store.getString("min_order_amt_without_chrg"))
                        .put("charge", store.getString("delivery_charge"))
                        .put("items", new JSONArray());
                stores.put(group);
            }
            JSONObject item = productRow(store.getString("store_no"), line.getString("no"));
            item.put("quantity", line.optInt("quantity", 0));
            group.getJSONArray("items").put(item);
        }
        return new JSONObject().put("flag", "1").put("cart_data", new JSONObject().put("stores", stores));
    }

    private JSONObject addresses(String custNo) throws JSONException {
        JSONArray saved = state.getJSONObject("addresses").optJSONArray(custNo);
        JSONArray result = new JSONArray();
        for (int i = 0; saved != null && i < saved.length(); i++) {
            result.put(new JSONObject(saved.getJSONObject(i).toString()).put("cust_no", custNo));
        }
        return new JSONObject().put("flag", result.length() > 0 ? "1" : "0").put("addresses", result);
    }

    /**
     * A store's categories at one level (1 when none is asked), under a parent when one is given,
     * each with its number of products; of a brand's products only, when Brand_No names one.
     */
    private JSONArray categories(Map<String, String> query) throws JSONException {
        String level = query.getOrDefault("Cat_Level", "");
        String parent = query.getOrDefault("Parent_Cat", "");
        String storeNo = query.getOrDefault("Store_No", "");
        String brandNo = query.getOrDefault("Brand_No", "");
        JSONArray all = state.getJSONObject("categories").optJSONArray(storeNo);
        JSONArray result = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject category = all.getJSONObject(i);
            int count = catalog.products(storeNo, category.getString("cat"), brandNo).length();
            if (category.getString("depth").equals(level.isEmpty() ? "1" : level)
                    && (parent.isEmpty() || category.getString("parent").equals(parent))
                    && (count > 0 || brandNo.isEmpty() || brandNo.equals("null"))) {
                JSONObject row = new JSONObject(category.toString());
                row.remove("parent");
                result.put(row.put("product_count", count));
            }
        }
        return result;
    }

    /** The products a store has on offer, under the key names of the product lists. */
    private JSONArray offeredProducts(String storeNo) throws JSONException {
        JSONArray all = state.getJSONObject("products").optJSONArray(storeNo);
        JSONArray result = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).optBoolean("offered")) {
                JSONObject row = productRow(storeNo, all.getJSONObject(i).getString("no"));
                row.put("article_no", row.remove("no")).put("desc", row.remove("descp")).put("img", row.remove("image"));
                result.put(row);
            }
        }
        return result;
    }

    JSONObject store(String storeNo) throws JSONException {
        JSONArray stores = state.getJSONArray("stores");
        for (int i = 0; i < stores.length(); i++) {
            if (stores.getJSONObject(i).getString("store_no").equals(storeNo)) {
                return stores.getJSONObject(i);
            }
        }
        throw new JSONException("No store " + storeNo);
    }

    /** A copy of a product as the cart lists it. */
    JSONObject productRow(String storeNo, String no) throws JSONException {
        JSONArray all = state.getJSONObject("products").getJSONArray(storeNo);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("no").equals(no)) {
                JSONObject row = new JSONObject(all.getJSONObject(i).toString());
                row.remove("cat");
                row.remove("offered");
                return row;
            }
        }
        throw new JSONException("No product " + no);
    }

    static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("status", "false").put("message", message);
    }

    static JSONObject flag(String flag, String message) throws JSONException {
        return new JSONObject().put("flag", flag).put("message", message);
    }

    static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** The user with this mobile number, of this type unless the type is null. */
    JSONObject user(String mobile, String type) throws JSONException {
        JSONArray users = state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("mobile").equals(mobile) && (type == null || user.getString("type").equals(type))) {
                return user;
            }
        }
        return null;
    }

    /** The user one of whose accounts (outlets) has this customer number. */
    JSONObject owner(String custNo) throws JSONException {
        JSONArray users = state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (account(users.getJSONObject(i), custNo) != null) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** A customer's account (outlet) by its number, or null. */
    JSONObject account(String custNo) throws JSONException {
        JSONObject owner = owner(custNo);
        return owner == null ? null : account(owner, custNo);
    }

    static JSONObject account(JSONObject user, String custNo) throws JSONException {
        JSONArray accounts = user.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("UserNo").equals(custNo)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    /** A saved address by its id, of this customer, or of any customer when custNo is null; or null. */
    JSONObject address(String custNo, String addressId) throws JSONException {
        JSONObject all = state.getJSONObject("addresses");
        for (String owner : custNo == null ? all.keySet() : Set.of(custNo)) {
            JSONArray saved = all.optJSONArray(owner);
            for (int i = 0; saved != null && i < saved.length(); i++) {
                if (saved.getJSONObject(i).getString("add_id").equals(addressId)) {
                    return saved.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** An order by its number, or null. */
    JSONObject order(String orderNo) throws JSONException {
        JSONArray orders = state.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("Order_No").equals(orderNo)) {
                return orders.getJSONObject(i);
            }
        }
        return null;
    }

    /** "C" and one more than the highest customer number in use or waiting for its OTP ("signups"). */
    String nextCustomerNo() throws JSONException {
        JSONArray accounts = new JSONArray();
        JSONArray users = state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            for (int j = 0; j < users.getJSONObject(i).getJSONArray("accounts").length(); j++) {
                accounts.put(users.getJSONObject(i).getJSONArray("accounts").getJSONObject(j));
            }
        }
        JSONObject signups = state.has("signups") ? state.getJSONObject("signups") : new JSONObject();
        for (String mobile : signups.keySet()) {
            accounts.put(signups.getJSONObject(mobile).getJSONObject("account"));
        }
        int highest = 100;
        for (int i = 0; i < accounts.length(); i++) {
            String no = accounts.getJSONObject(i).getString("UserNo");
            if (no.matches("C\\d+")) {
                highest = Math.max(highest, Integer.parseInt(no.substring(1)));
            }
        }
        return "C" + (highest + 1);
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
