package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The replacement payment server (the app's payment_domain_name): Get_Transaction_ID issues a
 * gateway transaction for a customer's order that is still to be paid, and Update_Payment changes
 * an order's payment mode to another one its store offers. Both record their result in the order
 * under "orders".
 */
class PaymentEndpoints implements ShopServer.Endpoints {
    private final ShopServer server;

    PaymentEndpoints(ShopServer server) {
        this.server = server;
    }

    @Override
    public Object answer(String name, Map<String, String> query, JSONObject body) throws JSONException {
        switch (name) {
            case "Get_Transaction_ID":
                return transaction(query.getOrDefault("cid", ""), query.getOrDefault("sid", ""),
                        query.getOrDefault("oid", ""), query.getOrDefault("amt", ""));
            case "Update_Payment":
                return updatePayment(query.getOrDefault("order_no", ""), query.getOrDefault("store_id", ""),
                        query.getOrDefault("payment_type", ""));
            default:
                return null;
        }
    }

    /**
     * The payment type an order records for the one the app sends: an online method's name
     * (Payment_Info) is kept with its type before it, as "online_sydavik"; others as sent.
     */
    static String recordedType(ShopServer server, String storeNo, String sent) throws JSONException {
        JSONArray online = modes(server, storeNo, "online");
        for (int i = 0; i < online.length(); i++) {
            if (online.getJSONObject(i).getString("Payment_Info").equals(sent)) {
                return online.getJSONObject(i).getString("Type") + "_" + sent;
            }
        }
        return sent;
    }

    private static JSONArray modes(ShopServer server, String storeNo, String kind) throws JSONException {
        JSONObject payments = server.state().getJSONObject("payments").optJSONObject(storeNo);
        JSONArray modes = payments == null ? null : payments.optJSONArray(kind);
        return modes == null ? new JSONArray() : modes;
    }

    /** A new transaction id for a customer's order, and the gateway's message for it. */
    private JSONObject transaction(String custNo, String storeNo, String orderNo, String amount) throws JSONException {
        JSONObject order = findOrder(orderNo, storeNo);
        String error = null;
        if (order == null || !order.getString("Cust_No").equals(custNo)) {
            error = "No order " + orderNo + " of this customer at this store.";
        } else if (!amount.matches("\\d+(\\.\\d+)?") || Double.parseDouble(amount) <= 0) {
            error = "Invalid amount " + amount + ".";
        }
        if (error != null) {
            return new JSONObject().put("flag", "0").put("data", new JSONObject().put("error", error));
        }
        JSONArray tries = order.optJSONArray("Transactions");
        if (tries == null) {
            tries = new JSONArray();
            order.put("Transactions", tries);
        }
        String transactionId = "TXN" + orderNo + "-" + (tries.length() + 1);
        tries.put(new JSONObject().put("Transaction_Id", transactionId).put("Amount", amount));
        JSONObject data = new JSONObject().put("transactionId", transactionId)
                .put("msg", transactionId + "|" + orderNo + "|" + storeNo + "|" + amount);
        return new JSONObject().put("flag", "1").put("data", data);
    }

    /** Changes an order's payment mode to one of its store's offline modes. */
    private JSONObject updatePayment(String orderNo, String storeNo, String type) throws JSONException {
        JSONObject order = findOrder(orderNo, storeNo);
        if (order == null) {
            return ShopServer.flag("0", "No order " + orderNo + " at this store.");
        }
        JSONArray offline = modes(server, storeNo, "offline");
        for (int i = 0; i < offline.length(); i++) {
            if (offline.getJSONObject(i).getString("Type").equals(type)) {
                order.put("Payment_Type", type);
                return ShopServer.flag("1", "Payment mode updated.");
            }
        }
        return ShopServer.flag("0", "The store does not take " + type + ".");
    }

    private JSONObject findOrder(String orderNo, String storeNo) throws JSONException {
        JSONObject order = server.order(orderNo);
        return order != null && order.getString("Store_No").equals(storeNo) ? order : null;
    }
}
