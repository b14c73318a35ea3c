package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * The replacement server's cart and checkout endpoints: saving the cart and the favourites that
 * Get_Cart and Get_Fav_List read back, the credit figures, a store's delivery slots and payment
 * modes, the delivery charge, promo codes, the default address, and placing an order, which is
 * numbered and kept under "orders" with the fields the order list reads.
 */
class CartEndpoints implements ShopServer.Endpoints {
    private final ShopServer server;

    CartEndpoints(ShopServer server) {
        this.server = server;
    }

    @Override
    public Object answer(String name, Map<String, String> query, JSONObject body) throws JSONException {
        switch (name) {
            case "Save_Cart":
                return save("carts", body);
            case "Save_Favorite":
                return save("favourites", body);
            case "Get_Time_Slot":
                return timeSlots(query.getOrDefault("Cust_No", ""), query.getOrDefault("Store_No", ""));
            case "checkdeliverychangeapp":
                return deliveryCharge(query);
            case "promo_code":
                return promoCode(query.getOrDefault("store_no", ""), query.getOrDefault("promo_code", ""),
                        amount(query.get("total_amount")));
            case "Order_Placed":
                return placeOrder(body.optJSONArray("Order_Details"));
            default:
                return null;
        }
    }

    /** Keeps a customer's cart or favourites lines ({store_no, no, quantity}) as the app sends them. */
    private JSONObject save(String list, JSONObject body) throws JSONException {
        String custNo = body.optString("cust_no");
        JSONArray items = body.optJSONArray("items");
        if (custNo.isEmpty() || items == null) {
            return ShopServer.failure("No customer or items given.");
        }
        server.state().getJSONObject(list).put(custNo, items);
        return new JSONObject().put("status", "true").put("message", "Saved");
    }

    /**
     * The customer's addresses under the checkout's key names, the estimated delivery date, the
     * store's pickup and delivery slots (the later days counted from today) and its payment modes.
     */
    private JSONObject timeSlots(String custNo, String storeNo) throws JSONException {
        server.store(storeNo);
        JSONObject delivery = server.state().getJSONObject("delivery").getJSONObject(storeNo);
        JSONArray address = new JSONArray();
        JSONArray saved = server.state().getJSONObject("addresses").optJSONArray(custNo);
        for (int i = 0; saved != null && i < saved.length(); i++) {
            JSONObject a = saved.getJSONObject(i);
            address.put(new JSONObject().put("Cust_No", custNo).put("Address_ID", a.getString("add_id"))
                    .put("Name", a.getString("name")).put("Flat_No", a.getString("flat_no"))
                    .put("pincode", a.getString("pincode")).put("Locality", a.getString("locality"))
                    .put("City_Code", a.getString("city_code")).put("City_Name", a.getString("city_name"))
                    .put("State_Code", a.getString("state_code")).put("State_Name", a.getString("state_name"))
                    .put("Default_Flag", a.getString("def_flag")).put("Address", a.getString("address"))
                    .put("landmark", a.optString("landmark")));
        }
        JSONObject details = new JSONObject();
        for (String type : new String[]{"instore_pickup", "home_delivery"}) {
            JSONObject slots = delivery.getJSONObject(type);
            JSONArray days = new JSONArray();
            for (int i = 1; i <= slots.getInt("later_days"); i++) {
                days.put(LocalDate.now().plusDays(i).toString());
            }
            JSONObject detail = new JSONObject().put("available", slots.getInt("available")).put("now", slots.getInt("now"))
                    .put("today", new JSONObject().put("available", slots.getInt("today"))
                            .put("time_slots", slots.getJSONArray("time_slots")))
                    .put("later", new JSONObject().put("days", days).put("time_slots", slots.getJSONArray("time_slots")));
            if (type.equals("home_delivery")) {
                detail.put("delivery_charge_type", slots.getString("delivery_charge_type"));
            }
            details.put(type, detail);
        }
        return new JSONObject().put("address", address)
                .put("est_del_date", LocalDate.now().plusDays(delivery.getInt("days")).toString())
                .put("store_delivery_details", details)
                .put("payments", server.state().getJSONObject("payments").getJSONObject(storeNo));
    }

    /** The store's delivery charge for a cart total to one of its customers' addresses. */
    private JSONObject deliveryCharge(Map<String, String> query) throws JSONException {
        JSONObject store = server.store(query.getOrDefault("Store_No", ""));
        if (server.address(null, query.getOrDefault("address_id", "")) == null) {
            return ShopServer.flag("1", "Please select a delivery address.");
        }
        return new JSONObject().put("flag", "0")
                .put("Delivery_Charge", ShopServer.money(charge(store, amount(query.get("total_amount")))));
    }

    private static double charge(JSONObject store, double total) throws JSONException {
        return total >= amount(store.getString("min_order_amt_without_chrg")) ? 0 : amount(store.getString("delivery_charge"));
    }

    /** A store's promo code for a cart total: its discount, or why it does not apply. */
    private JSONObject promoCode(String storeNo, String code, double total) throws JSONException {
        JSONObject promo = findPromo(storeNo, code);
        if (promo == null) {
            return ShopServer.flag("1", "Sorry, " + code + " is not a valid promo code.");
        }
        if (total < amount(promo.getString("min_amount"))) {
            return new JSONObject().put("flag", "1")
                    .put("message", "Promo code " + code + " needs a minimum order of Rs." + promo.getString("min_amount"));
        }
        return new JSONObject().put("flag", "0").put("offer_desc", promo.getString("offer_desc"))
                .put("discount_applied", ShopServer.money(discount(promo, total)));
    }

    private JSONObject findPromo(String storeNo, String code) throws JSONException {
        JSONArray promos = server.state().getJSONObject("promo_codes").optJSONArray(storeNo);
        for (int i = 0; promos != null && i < promos.length(); i++) {
            if (promos.getJSONObject(i).getString("code").equals(code)) {
                return promos.getJSONObject(i);
            }
        }
        return null;
    }

    /** A percentage ("percent") or a fixed amount off, never more than the total. */
    private static double discount(JSONObject promo, double total) throws JSONException {
        double value = amount(promo.getString("value"));
        double off = promo.getString("type").equals("percent") ? total * value / 100 : value;
        return Math.min(off, total);
    }

    /**
     * Creates one numbered order per entry of Order_Details, priced from the store's products
     * (scheme price, else the slab price for the quantity, else the offer price), with the promo
     * code's discount and the delivery charge for home delivery. Answers the first order's number
     * and amounts.
     */
    private JSONObject placeOrder(JSONArray details) throws JSONException {
        if (details == null || details.length() == 0) {
            return ShopServer.failure("No order details given.");
        }
        JSONArray orders = server.state().getJSONArray("orders");
        JSONObject first = null;
        for (int d = 0; d < details.length(); d++) {
            JSONObject detail = details.getJSONObject(d);
            JSONObject part = detail.getJSONArray("stores").getJSONObject(0);
            String custNo = detail.getString("cust_no");
            String storeNo = detail.getString("store_no");
            JSONObject store = server.store(storeNo);
            if (server.address(null, detail.optString("address")) == null) {
                return ShopServer.failure("Please select a delivery address.");
            }
            JSONArray items = part.getJSONArray("items");
            if (items.length() == 0) {
                return ShopServer.failure("The order has no items.");
            }
            JSONArray lines = new JSONArray();
            double total = 0;
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject product = server.productRow(storeNo, item.getString("articleId"));
                int quantity = item.getInt("quantity");
                double price = price(product, quantity);
                total += price * quantity;
                lines.put(new JSONObject(product.toString()).put("quantity", quantity)
                        .put("price", ShopServer.money(price)).put("amount", ShopServer.money(price * quantity)));
            }
            JSONObject promo = findPromo(storeNo, part.optString("promo_code"));
            double discount = promo == null || total < amount(promo.getString("min_amount")) ? 0 : discount(promo, total);
            double charge = detail.optString("delivery_type").equals("home_delivery") ? charge(store, total) : 0;
            LocalDateTime now = LocalDateTime.now();
            JSONObject order = new JSONObject().put("Order_No", String.valueOf(OrderEndpoints.nextOrderNo(orders)))
                    .put("Cust_No", custNo).put("Store_No", storeNo).put("Store_Name", store.getString("store_name"))
                    .put("Order_Date", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")))
                    .put("Order_Time", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")))
                    .put("Order_Amount", ShopServer.money(total)).put("Header_Discount", ShopServer.money(discount))
                    .put("Delivery_Charges", ShopServer.money(charge)).put("Net_Amount", ShopServer.money(total - discount + charge))
                    .put("Offer_Desc", promo == null ? "" : promo.getString("offer_desc"))
                    .put("Order_Status", "Open").put("Payment_Status", "Pending")
                    .put("Payment_Type", PaymentEndpoints.recordedType(server, storeNo, detail.optString("payment_type")))
                    .put("Delivery_Date", part.optString("pref_date")).put("Address_ID", detail.optString("address"))
                    .put("Cust_Type", part.optString("custType")).put("FSO_No", part.optString("fsoNo"))
                    .put("Original_Order_No", "").put("Return_Order_No", new JSONArray())
                    .put("items", lines);
            orders.put(order);
            if (first == null) {
                first = order;
            }
        }
        JSONObject data = new JSONObject().put("Order_No", first.getString("Order_No"))
                .put("Order_Tot_Amt", first.getString("Order_Amount")).put("Order_Net_Tot_Amt", first.getString("Net_Amount"));
        return new JSONObject().put("status", "true").put("data", data);
    }

    private static double price(JSONObject product, int quantity) throws JSONException {
        if (Integer.parseInt(product.getString("scheme_id")) != 0) {
            return amount(product.getString("scheme_price"));
        }
        JSONArray slabs = product.getJSONArray("slabs");
        for (int i = 0; product.getString("slabs_flag").equals("Y") && i < slabs.length(); i++) {
            JSONObject slab = slabs.getJSONObject(i);
            if (quantity >= slab.getInt("Min_Qty") && quantity <= slab.getInt("Max_Qty")) {
                return amount(slab.getString("SK_Offer_Price"));
            }
        }
        return amount(product.getString("offer_price"));
    }

    private static double amount(String text) {
        return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
    }

}
