package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The replacement server's order endpoints: the order list with its status and year choices (a
 * customer's orders, or every customer's for a DO), one order's details, cancel, delivery, return
 * requests and collected returns (a return is a new order that names its original), reorder into
 * the cart, the photo (bulk) orders kept under "bulk_orders", and an FSO's daily order totals.
 */
class OrderEndpoints implements ShopServer.Endpoints {
    private static final String ALL = "All";
    private static final String LAST_30_DAYS = "Last 30 Days";
    private final ShopServer server;

    OrderEndpoints(ShopServer server) {
        this.server = server;
    }

    @Override
    public Object answer(String name, Map<String, String> query, JSONObject body) throws JSONException {
        switch (name) {
            case "My_Order":
                return orderList(body);
            case "My_Order_List":
                return orderDetails(query.getOrDefault("Cust_No", ""), query.getOrDefault("Order_No", ""));
            case "Order_Cancel":
                return cancel(query.getOrDefault("Order_No", ""));
            case "Cust_Order_Deliver":
                return deliver(body.optString("Order_No"));
            case "returnorder":
                return returnOrder(body.getJSONObject("order_info"), body.optJSONArray("item_detail"));
            case "Reorder":
                return reorder(after("order_no=", query.getOrDefault("param", "")));
            case "Bulk_Order_list":
                return bulkOrders(query);
            case "Bulk_order_details":
                return bulkOrder(after("Order_Code=", query.getOrDefault("param", "")), query.getOrDefault("Cust_No", ""));
            case "Get_Order_Summary":
                return orderSummary(body.optString("fsono"));
            default:
                return null;
        }
    }

    /** The part of a "key=value" parameter after its key (the app appends these to "?param="). */
    private static String after(String key, String param) {
        return param.startsWith(key) ? param.substring(key.length()) : param;
    }

    /**
     * A customer's orders (CustNo "0": every customer's, as a DO sees them), newest first, that
     * match the status ("All" or none: any) and the year ("Last 30 Days", a year, or none: any);
     * with the statuses and years the customer's orders have, to filter by.
     */
    private JSONObject orderList(JSONObject body) throws JSONException {
        String custNo = body.optString("CustNo");
        String status = body.optString("Order_Status", ALL);
        String year = body.optString("Order_Year", "null");
        JSONArray orders = server.state().getJSONArray("orders");
        TreeSet<String> statuses = new TreeSet<>();
        TreeSet<String> years = new TreeSet<>();
        JSONArray rows = new JSONArray();
        for (int i = orders.length() - 1; i >= 0; i--) {
            JSONObject order = orders.getJSONObject(i);
            if (!custNo.equals("0") && !order.getString("Cust_No").equals(custNo)) {
                continue;
            }
            statuses.add(order.getString("Order_Status"));
            years.add(order.getString("Order_Date").substring(0, 4));
            if ((status.equals(ALL) || status.equals(order.getString("Order_Status"))) && inYear(order, year)) {
                JSONObject row = new JSONObject(order.toString());
                row.remove("items");
                rows.put(row);
            }
        }
        if (rows.length() == 0) {
            return ShopServer.failure("No orders found.");
        }
        JSONArray statusChoices = new JSONArray().put(ALL);
        statuses.forEach(statusChoices::put);
        JSONArray yearChoices = new JSONArray().put(LAST_30_DAYS);
        years.descendingSet().forEach(yearChoices::put);
        JSONObject data = new JSONObject().put("orders", rows).put("order_status", statusChoices).put("order_year", yearChoices);
        return new JSONObject().put("status", "true").put("data", data);
    }

    private static boolean inYear(JSONObject order, String year) throws JSONException {
        String date = order.getString("Order_Date");
        if (year.equals(LAST_30_DAYS)) {
            return !LocalDate.parse(date).isBefore(LocalDate.now().minusDays(30));
        }
        return year.isEmpty() || year.equals("null") || date.startsWith(year);
    }

    /**
     * One order with its lines, its store and its delivery address (with the customer's mobile),
     * and the offers that discounted it. A customer number, when given, must be the order's.
     */
    private JSONObject orderDetails(String custNo, String orderNo) throws JSONException {
        JSONObject order = server.order(orderNo);
        if (order == null || !custNo.isEmpty() && !custNo.equals(order.getString("Cust_No"))) {
            return ShopServer.flag("0", "Order " + orderNo + " not found.");
        }
        JSONObject store = new JSONObject(server.store(order.getString("Store_No")).toString());
        store.remove("customers");
        JSONObject address = address(order.getString("Cust_No"), order.optString("Address_ID"));
        JSONArray discounts = new JSONArray();
        if (Double.parseDouble(order.getString("Header_Discount")) > 0) {
            discounts.put(order.optString("Offer_Desc"));
        }
        return new JSONObject().put("flag", "1").put("order", order).put("store", store)
                .put("address", address).put("discounts", discounts);
    }

    /** A customer's saved address (an empty one if it is gone), with the customer's mobile. */
    private JSONObject address(String custNo, String addressId) throws JSONException {
        JSONObject saved = server.address(custNo, addressId);
        JSONObject found = saved == null ? new JSONObject() : new JSONObject(saved.toString());
        JSONObject owner = server.owner(custNo);
        if (owner != null) {
            found.put("mobile", owner.getString("mobile"));
            found.put("cust_name", ShopServer.account(owner, custNo).getString("UserName"));
        }
        return found;
    }

    /** An Open or Accepted order becomes Cancelled. */
    private JSONObject cancel(String orderNo) throws JSONException {
        JSONObject order = server.order(orderNo);
        if (order == null || !order.getString("Order_Status").equals("Open") && !order.getString("Order_Status").equals("Accepted")) {
            return ShopServer.flag("0", "Order " + orderNo + " can not be cancelled.");
        }
        order.put("Order_Status", "Cancelled");
        return ShopServer.flag("1", "Order " + orderNo + " is cancelled.");
    }

    /** A Ready To Deliver order becomes Delivered. */
    private JSONObject deliver(String orderNo) throws JSONException {
        JSONObject order = server.order(orderNo);
        if (order == null || !order.getString("Order_Status").equals("Ready To Deliver")) {
            return ShopServer.failure("Order " + orderNo + " is not ready to deliver.");
        }
        order.put("Order_Status", "Delivered");
        return new JSONObject().put("status", "true").put("message", "Order " + orderNo + " is delivered.");
    }

    /**
     * A customer's return request or a collection of goods on a Delivered order makes a new
     * return order (status Return Request or Goods Collected) of the whole order or of the given
     * lines and quantities, which names the original and which the original lists. On a Return
     * Request, goods collected closes it with the collected quantities; a rejection rejects it.
     */
    private JSONObject returnOrder(JSONObject info, JSONArray itemDetail) throws JSONException {
        JSONObject order = server.order(info.optString("Order_No"));
        String action = info.optString("OrderAction");
        if (order == null || !order.getString("Order_Status").equals(info.optString("CurrentOrderStatus"))) {
            return ShopServer.failure("The order has changed; please reload it.");
        }
        if (info.optString("Return_Reason_Type").equals("Other") && info.optString("ReturnDescription").isEmpty()) {
            return ShopServer.failure("Please give the reason for the return.");
        }
        boolean partial = info.optString("PartialFlag").equals("Y");
        JSONArray lines = partial ? returnedLines(order, itemDetail) : order.getJSONArray("items");
        if (lines == null) {
            return ShopServer.failure("Please select item(s) to return within the ordered quantities.");
        }
        String status = order.getString("Order_Status");
        if (status.equals("Return Request") && action.equals("Return request rejected")) {
            order.put("Order_Status", "Return Rejected");
        } else if (status.equals("Return Request") && action.equals("Goods collected")) {
            order.put("Order_Status", "Goods Collected").put("items", lines);
            total(order, lines);
        } else if (status.equals("Delivered") && (action.equals("Return requested") || action.equals("Goods collected"))) {
            JSONArray orders = server.state().getJSONArray("orders");
            JSONObject back = new JSONObject(order.toString());
            back.put("Order_No", String.valueOf(nextOrderNo(orders))).put("Order_Date", LocalDate.now().toString())
                    .put("Order_Status", action.equals("Goods collected") ? "Goods Collected" : "Return Request")
                    .put("Original_Order_No", order.getString("Order_No")).put("Return_Order_No", new JSONArray())
                    .put("Header_Discount", "0.00").put("Delivery_Charges", "0.00").put("Offer_Desc", "")
                    .put("Return_Reason", info.optString("Return_Reason_Type")).put("items", lines);
            total(back, lines);
            orders.put(back);
            order.getJSONArray("Return_Order_No").put(back.getString("Order_No"));
        } else {
            return ShopServer.failure("A " + status + " order can not be returned.");
        }
        return new JSONObject().put("status", "true").put("message", "Saved");
    }

    /** The order's lines at the returned quantities, or null if none or more than ordered. */
    private static JSONArray returnedLines(JSONObject order, JSONArray itemDetail) throws JSONException {
        JSONArray lines = new JSONArray();
        JSONArray items = order.getJSONArray("items");
        for (int i = 0; itemDetail != null && i < itemDetail.length(); i++) {
            JSONObject detail = itemDetail.getJSONObject(i);
            int quantity = Integer.parseInt(detail.getString("Order_Quantity"));
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                if (item.getString("no").equals(detail.getString("ArticleID"))) {
                    if (quantity < 0 || quantity > item.getInt("quantity")) {
                        return null;
                    }
                    lines.put(new JSONObject(item.toString()).put("quantity", quantity)
                            .put("amount", ShopServer.money(quantity * Double.parseDouble(item.getString("price")))));
                }
            }
        }
        return lines.length() == 0 ? null : lines;
    }

    private static void total(JSONObject order, JSONArray lines) throws JSONException {
        double total = 0;
        for (int i = 0; i < lines.length(); i++) {
            total += Double.parseDouble(lines.getJSONObject(i).getString("amount"));
        }
        order.put("Order_Amount", ShopServer.money(total)).put("Net_Amount", ShopServer.money(total));
    }

    static int nextOrderNo(JSONArray orders) throws JSONException {
        int last = 1000;
        for (int i = 0; i < orders.length(); i++) {
            last = Math.max(last, Integer.parseInt(orders.getJSONObject(i).getString("Order_No")));
        }
        return last + 1;
    }

    /** The order's lines are added to its customer's saved cart, which Get_Cart then reads. */
    private JSONObject reorder(String orderNo) throws JSONException {
        JSONObject order = server.order(orderNo);
        if (order == null) {
            return ShopServer.flag("0", "Order " + orderNo + " not found.");
        }
        JSONObject carts = server.state().getJSONObject("carts");
        JSONArray cart = carts.optJSONArray(order.getString("Cust_No"));
        if (cart == null) {
            cart = new JSONArray();
            carts.put(order.getString("Cust_No"), cart);
        }
        JSONArray items = order.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject line = null;
            for (int j = 0; j < cart.length(); j++) {
                if (cart.getJSONObject(j).getString("no").equals(item.getString("no"))
                        && cart.getJSONObject(j).getString("store_no").equals(order.getString("Store_No"))) {
                    line = cart.getJSONObject(j);
                }
            }
            if (line == null) {
                cart.put(new JSONObject().put("store_no", order.getString("Store_No")).put("no", item.getString("no"))
                        .put("quantity", item.getInt("quantity")));
            } else {
                line.put("quantity", line.getInt("quantity") + item.getInt("quantity"));
            }
        }
        return ShopServer.flag("1", "Items added to cart");
    }

    /** A customer's photo orders (the customer number stands alone in the query). */
    private JSONObject bulkOrders(Map<String, String> query) throws JSONException {
        JSONArray all = server.state().getJSONArray("bulk_orders");
        JSONArray rows = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject order = all.getJSONObject(i);
            if (query.containsKey(order.getString("Cust_No"))) {
                rows.put(new JSONObject().put("Order_Code", order.getString("Order_Code"))
                        .put("Order_ID", order.getString("Order_ID"))
                        .put("Store_Name", server.store(order.getString("Store_No")).getString("store_name"))
                        .put("Order_Date", order.getString("Order_Date")).put("Order_Status", order.getString("Order_Status"))
                        .put("City_Name", address(order.getString("Cust_No"), order.getString("Address_ID")).optString("city_name")));
            }
        }
        if (rows.length() == 0) {
            return ShopServer.flag("0", "No photo orders found.");
        }
        return new JSONObject().put("flag", "1").put("orders", rows);
    }

    /** One of a customer's photo orders: the order, its store, its address and its images. */
    private JSONObject bulkOrder(String code, String custNo) throws JSONException {
        JSONArray all = server.state().getJSONArray("bulk_orders");
        for (int i = 0; i < all.length(); i++) {
            JSONObject order = all.getJSONObject(i);
            if (order.getString("Order_Code").equals(code) && order.getString("Cust_No").equals(custNo)) {
                JSONObject store = server.store(order.getString("Store_No"));
                JSONObject address = address(custNo, order.getString("Address_ID"));
                JSONArray images = new JSONArray();
                for (int j = 0; j < order.getJSONArray("images").length(); j++) {
                    images.put(new JSONObject().put("Image_Path", order.getJSONArray("images").getString(j)));
                }
                return new JSONObject()
                        .put("order_info", new JSONObject().put("Order_Code", code).put("Order_ID", order.getString("Order_ID"))
                                .put("Pref_Del_Date", order.getString("Pref_Del_Date")).put("Order_Status", order.getString("Order_Status")))
                        .put("store_info_info", new JSONObject().put("Store_Name", store.getString("store_name"))
                                .put("Address1", store.optString("address")).put("Locality", store.optString("locality"))
                                .put("City_Name", store.optString("city_name")).put("State_Name", store.optString("state_name"))
                                .put("Email_ID", store.optString("email")).put("Mobile_No_1", store.optString("mobile")))
                        .put("address_info", new JSONObject().put("Cust_Name", address.optString("cust_name"))
                                .put("Flat_No", address.optString("flat_no")).put("Address", address.optString("address"))
                                .put("Locality", address.optString("locality")).put("City_Name", address.optString("city_name"))
                                .put("State_Name", address.optString("state_name")).put("Email_ID", address.optString("email"))
                                .put("Mobile_No", address.optString("mobile")))
                        .put("list_detail", images);
            }
        }
        return new JSONObject().put("message", "Photo order " + code + " not found.");
    }

    /** The net total and the number of the orders an FSO placed, per order date. */
    private JSONObject orderSummary(String fsoNo) throws JSONException {
        TreeMap<String, double[]> days = new TreeMap<>();
        JSONArray orders = server.state().getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (!fsoNo.isEmpty() && order.optString("FSO_No").equals(fsoNo) && order.optString("Original_Order_No").isEmpty()) {
                double[] day = days.computeIfAbsent(order.getString("Order_Date"), d -> new double[2]);
                day[0] += Double.parseDouble(order.getString("Net_Amount"));
                day[1]++;
            }
        }
        if (days.isEmpty()) {
            return ShopServer.failure("No orders placed yet.");
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, double[]> day : days.entrySet()) {
            data.put(new JSONObject().put("Order_Date", day.getKey()).put("Order_Total", ShopServer.money(day.getValue()[0]))
                    .put("Order_Count", (int) day.getValue()[1]));
        }
        return new JSONObject().put("status", "true").put("data", data);
    }

}
