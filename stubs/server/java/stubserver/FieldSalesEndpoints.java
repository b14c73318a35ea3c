package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The field-sales endpoints of the replacement server: an FSO's retailers by beat day, the
 * retailer search by mobile, the suppliers' beat routes, and the sign-up or mapping of a retailer
 * onto beat routes. State is data.json's "fieldsales" (beat routes, each with its supplier, FSO
 * and day 1..7 for Mon..Sun; the retailers' route mappings; the retailers' statuses) beside the
 * core "users" and "stores".
 */
class FieldSalesEndpoints implements ShopServer.Endpoints {
    private final ShopServer server;

    FieldSalesEndpoints(ShopServer server) {
        this.server = server;
    }

    @Override
    public Object answer(String name, Map<String, String> query, JSONObject body) throws JSONException {
        switch (name) {
            case "Get_DayWiseRetailersFromFSO":
                return dayWiseRetailers(query.getOrDefault("user_no", ""), query.getOrDefault("day_num", "0"));
            case "Get_Retailer_List":
                return retailerList(body.optString("mobile"));
            case "search_retailer_sf":
                return server.user(body.optString("mobile"), null) == null ? ShopServer.failure("No retailer with this mobile number.")
                        : new JSONObject().put("status", "true").put("message", "Retailer already exists.");
            case "Get_Beatroutes":
                return beatRoutes(body.optString("User_No"), body.optString("Cust_No"));
            case "fso_retailer_signup":
                return signUp(body.getJSONObject("cust_details"));
            default:
                return null;
        }
    }

    private JSONObject fieldSales() throws JSONException {
        return server.state().getJSONObject("fieldsales");
    }

    /** The retailers on the FSO's beat routes of one day (1..7), or of every day (0). */
    private JSONObject dayWiseRetailers(String fsoNo, String day) throws JSONException {
        JSONArray mappings = fieldSales().getJSONArray("mappings");
        JSONArray result = new JSONArray();
        JSONArray listed = new JSONArray();
        for (int i = 0; i < mappings.length(); i++) {
            JSONObject mapping = mappings.getJSONObject(i);
            JSONObject route = route(mapping.getString("beatroute_no"));
            String custNo = mapping.getString("cust_no");
            if (route.getString("fso_no").equals(fsoNo) && (day.equals("0") || route.getString("day").equals(day))
                    && !ShopServer.contains(listed, custNo)) {
                JSONObject account = server.account(custNo);
                listed.put(custNo);
                result.put(new JSONObject().put("cust_no", custNo).put("cust_name", account.getString("UserName"))
                        .put("outlet_name", account.getString("OutletName")));
            }
        }
        if (result.length() == 0) {
            return ShopServer.flag("0", "No retailers on this day.");
        }
        return new JSONObject().put("flag", "1").put("result", result);
    }

    /** The customers' outlets whose mobile number contains the query, with their status. */
    private JSONObject retailerList(String mobile) throws JSONException {
        JSONArray retailers = new JSONArray();
        JSONArray users = server.state().getJSONArray("users");
        for (int i = 0; !mobile.isEmpty() && i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("type").equals("Self") && user.getString("mobile").contains(mobile)) {
                JSONArray accounts = user.getJSONArray("accounts");
                for (int j = 0; j < accounts.length(); j++) {
                    String custNo = accounts.getJSONObject(j).getString("UserNo");
                    retailers.put(new JSONObject().put("Cust_No", custNo)
                            .put("Outlet_Name", accounts.getJSONObject(j).getString("OutletName"))
                            .put("Status", fieldSales().getJSONObject("statuses").optString(custNo, "A"))
                            .put("Mobile_No", user.getString("mobile")));
                }
            }
        }
        if (retailers.length() == 0) {
            return ShopServer.failure("No retailer found.");
        }
        return new JSONObject().put("status", "true").put("message", "Retailers found.")
                .put("data", new JSONObject().put("retailers", retailers));
    }

    /** The FSO's beat routes by supplier, leaving out the suppliers the customer already has. */
    private JSONObject beatRoutes(String fsoNo, String custNo) throws JSONException {
        JSONArray routes = fieldSales().getJSONArray("beat_routes");
        JSONArray stores = new JSONArray();
        for (int i = 0; i < routes.length(); i++) {
            JSONObject route = routes.getJSONObject(i);
            JSONObject store = server.store(route.getString("store_no"));
            if (!route.getString("fso_no").equals(fsoNo) || ShopServer.contains(store.getJSONArray("customers"), custNo)) {
                continue;
            }
            JSONObject group = null;
            for (int j = 0; j < stores.length(); j++) {
                if (stores.getJSONObject(j).getString("Store_No").equals(store.getString("store_no"))) {
                    group = stores.getJSONObject(j);
                }
            }
            if (group == null) {
                group = new JSONObject().put("Store_No", store.getString("store_no"))
                        .put("Store_Name", store.getString("store_name"))
                        .put("Beat_Routes", new JSONArray()).put("beatroute_no", new JSONArray());
                stores.put(group);
            }
            group.getJSONArray("Beat_Routes").put(route.getString("name"));
            group.getJSONArray("beatroute_no").put(route.getString("beatroute_no"));
        }
        if (stores.length() == 0) {
            return ShopServer.failure("No suppliers to map.");
        }
        return new JSONObject().put("status", "true").put("message", "Beat routes found.")
                .put("data", new JSONObject().put("beatroutes", stores));
    }

    /**
     * Signs a retailer up ("I": a new mobile; "B": a new outlet, for a new or a known mobile), or
     * maps a known customer (custno) onto more suppliers, with one beat route per supplier.
     */
    private JSONObject signUp(JSONObject details) throws JSONException {
        JSONArray mapping = details.optJSONArray("mapping");
        if (mapping == null || mapping.length() == 0) {
            return ShopServer.failure("Select a beat route.");
        }
        for (int i = 0; i < mapping.length(); i++) {
            JSONObject route = route(mapping.getJSONObject(i).getString("beatroute"));
            if (route == null || !route.getString("store_no").equals(mapping.getJSONObject(i).getString("supplier"))
                    || !route.getString("fso_no").equals(details.optString("fsono"))) {
                return ShopServer.failure("Invalid beat route.");
            }
        }
        String custNo = details.optString("custno");
        String message = "Retailer mapped successfully.";
        if (custNo.isEmpty()) {
            String mobile = details.optString("mobile");
            String name = details.optString("name");
            JSONObject user = server.user(mobile, null);
            if (!mobile.matches("\\d{10}") || name.isEmpty()) {
                return ShopServer.failure("Enter the retailer's name and 10 digit mobile number.");
            }
            if (user != null && !details.optString("cust_type").equals("B")) {
                return ShopServer.failure("Retailer with this mobile number already exists.");
            }
            if (user == null) {
                user = new JSONObject().put("mobile", mobile).put("password", details.optString("password"))
                        .put("type", "Self").put("accounts", new JSONArray());
                server.state().getJSONArray("users").put(user);
            }
            custNo = server.nextCustomerNo();
            user.getJSONArray("accounts").put(new JSONObject().put("UserNo", custNo).put("UserName", name)
                    .put("OutletName", details.optString("outlet_name", name)));
            fieldSales().getJSONObject("statuses").put(custNo, "A");
            message = "Retailer signed up successfully.";
        } else if (server.account(custNo) == null) {
            return ShopServer.failure("No such retailer.");
        }
        for (int i = 0; i < mapping.length(); i++) {
            String storeNo = mapping.getJSONObject(i).getString("supplier");
            JSONArray customers = server.store(storeNo).getJSONArray("customers");
            if (!ShopServer.contains(customers, custNo)) {
                customers.put(custNo);
            }
            fieldSales().getJSONArray("mappings").put(new JSONObject().put("cust_no", custNo).put("store_no", storeNo)
                    .put("beatroute_no", mapping.getJSONObject(i).getString("beatroute")));
        }
        return new JSONObject().put("status", "true").put("message", message);
    }

    private JSONObject route(String beatRouteNo) throws JSONException {
        JSONArray routes = fieldSales().getJSONArray("beat_routes");
        for (int i = 0; i < routes.length(); i++) {
            if (routes.getJSONObject(i).getString("beatroute_no").equals(beatRouteNo)) {
                return routes.getJSONObject(i);
            }
        }
        return null;
    }

}
