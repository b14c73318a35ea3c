package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * The replacement server's ledger area: each retailer's credit limit and ledger rows per store
 * (data.json "ledgers"), with the balances computed from the rows, the payment rows as the
 * transaction history, the banks with their IFSC codes, the unpaid invoices, and the recording of
 * a collection as a new payment row.
 */
class LedgerEndpoints implements ShopServer.Endpoints {
    private final ShopServer server;

    LedgerEndpoints(ShopServer server) {
        this.server = server;
    }

    @Override
    public Object answer(String name, Map<String, String> query, JSONObject body) throws JSONException {
        switch (name) {
            case "Get_Retailer_Outstanding_Bal":
                return outstanding(body.optString("store_No"), body.optString("cust_no"));
            case "Get_Retailer_Ledger":
                return ledger(body.optString("store_No"), body.optString("cust_No"));
            case "Get_Transaction_History":
                return history(query.getOrDefault("cid", ""));
            case "Get_Banks":
                return server.state().getJSONArray("banks");
            case "Get_Retailer_Invoices":
                return invoices(body.optString("store_no"), body.optString("cust_no"));
            case "Add_Store_Transaction":
                return addTransaction(body.getJSONObject("transaction_details"));
            default:
                return null;
        }
    }

    /** A retailer's account with a store, or null when it has none. */
    private JSONObject account(String storeNo, String custNo) throws JSONException {
        JSONObject stores = server.state().getJSONObject("ledgers").optJSONObject(custNo);
        return stores == null ? null : stores.optJSONObject(storeNo);
    }

    private JSONObject outstanding(String storeNo, String custNo) throws JSONException {
        JSONObject account = account(storeNo, custNo);
        if (account == null) {
            return ShopServer.failure("No credit account with this supplier.");
        }
        JSONArray rows = withBalances(account.getJSONArray("rows"));
        JSONObject last = rows.length() == 0 ? new JSONObject() : rows.getJSONObject(rows.length() - 1);
        JSONObject data = new JSONObject().put("Cust_Name", customerName(custNo))
                .put("Store_Name", server.store(storeNo).getString("store_name"))
                .put("Credit_Limit", account.getDouble("Credit_Limit"))
                .put("Credit_Days", account.getString("Credit_Days"))
                .put("Outstanding_Balance_Amt", last.optDouble("Outstanding_Balance_Amt", 0))
                .put("Credit_Balance_Amt", last.optDouble("Balance_Amt", 0));
        return new JSONObject().put("status", "true").put("Data", data);
    }

    private JSONObject ledger(String storeNo, String custNo) throws JSONException {
        JSONObject account = account(storeNo, custNo);
        if (account == null) {
            return ShopServer.failure("No credit account with this supplier.");
        }
        return new JSONObject().put("status", "true").put("Data", withBalances(account.getJSONArray("rows")));
    }

    /**
     * Copies of the rows, each with the balances after it: Balance_Amt moves with payments and
     * reversed orders (in) and orders and the opening balance (out); Outstanding_Balance_Amt with
     * bills and notes (their Outstanding_Amt) less payments.
     */
    private static JSONArray withBalances(JSONArray rows) throws JSONException {
        JSONArray result = new JSONArray();
        double balance = 0, outstanding = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
            String type = row.getString("Transaction_Type");
            if ("1245".contains(type)) {
                balance += row.getDouble("Deposit_Amt") - row.getDouble("Withdraw_Amt");
            }
            if ("367".contains(type)) {
                outstanding += row.getDouble("Outstanding_Amt");
            } else if (type.equals("1")) {
                outstanding -= row.getDouble("Deposit_Amt");
            }
            result.put(row.put("Balance_Amt", balance).put("Outstanding_Balance_Amt", outstanding));
        }
        return result;
    }

    /** Every payment row of the customer's accounts, as a transaction. */
    private JSONObject history(String custNo) throws JSONException {
        JSONArray data = new JSONArray();
        JSONObject stores = server.state().getJSONObject("ledgers").optJSONObject(custNo);
        for (Iterator<String> it = stores == null ? null : stores.keys(); it != null && it.hasNext(); ) {
            String storeNo = it.next();
            JSONArray rows = stores.getJSONObject(storeNo).getJSONArray("rows");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (row.getString("Transaction_Type").equals("1")) {
                    data.put(new JSONObject().put("Transaction_Id", row.getString("Transaction_Id"))
                            .put("Amount", JSONObject.numberToString((Number) row.get("Deposit_Amt")))
                            .put("Created_Date", row.getString("Transaction_Date"))
                            .put("Updated_Date", row.getString("Transaction_Date"))
                            .put("Cust_No", custNo).put("Store_No", storeNo)
                            .put("Store_Name", server.store(storeNo).getString("store_name"))
                            .put("Order_No", row.getString("Order_NO").isEmpty() ? JSONObject.NULL : row.getString("Order_NO"))
                            .put("Ref_Transaction_Id", row.getString("Ref_No"))
                            .put("Remark", row.getString("Remark"))
                            .put("Source", row.getString("Source"))
                            .put("Status", "Success"));
                }
            }
        }
        return new JSONObject().put("flag", "1").put("data", data);
    }

    /** The store's bills to the customer that payments have not yet cleared, with what is left. */
    private JSONArray unpaid(JSONArray rows) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject bill = rows.getJSONObject(i);
            if (!bill.getString("Transaction_Type").equals("3")) {
                continue;
            }
            double left = bill.getDouble("Outstanding_Amt");
            for (int j = 0; j < rows.length(); j++) {
                JSONObject row = rows.getJSONObject(j);
                if (row.getString("Transaction_Type").equals("1") && row.getString("Invoice_No").equals(bill.getString("Invoice_No"))) {
                    left -= row.getDouble("Deposit_Amt");
                }
            }
            if (left > 0) {
                result.put(new JSONObject().put("Order_No", bill.getString("Order_NO"))
                        .put("Invoice_No", bill.getString("Invoice_No")).put("Amount", ShopServer.money(left)));
            }
        }
        return result;
    }

    private JSONObject invoices(String storeNo, String custNo) throws JSONException {
        JSONObject account = account(storeNo, custNo);
        JSONArray unpaid = account == null ? new JSONArray() : unpaid(account.getJSONArray("rows"));
        if (unpaid.length() == 0) {
            return ShopServer.failure("No unpaid invoices.");
        }
        return new JSONObject().put("status", "true")
                .put("data", new JSONObject().put("Order_Details", unpaid));
    }

    /** A collection on account, or against an invoice, becomes a payment row of the ledger. */
    private JSONObject addTransaction(JSONObject details) throws JSONException {
        String storeNo = details.optString("Store_No");
        String custNo = details.optString("Cust_No");
        JSONObject account = account(storeNo, custNo);
        double amount = details.optDouble("Trans_Amt", 0);
        String invoiceNo = details.optString("Invoice_No");
        if (account == null) {
            return ShopServer.flag("0", "No credit account with this supplier.");
        }
        if (!(amount > 0)) {
            return ShopServer.flag("0", "The amount must be more than 0.");
        }
        JSONArray rows = account.getJSONArray("rows");
        if (!invoiceNo.isEmpty() && !hasInvoice(unpaid(rows), details.optString("Order_No"), invoiceNo)) {
            return ShopServer.flag("0", "No such unpaid invoice.");
        }
        String transactionId = "TXN" + (1001 + paymentCount());
        rows.put(new JSONObject().put("Transaction_Id", transactionId)
                .put("Transaction_Date", details.optString("Payment_Date"))
                .put("Transaction_Type", "1")
                .put("Order_NO", details.optString("Order_No")).put("Invoice_No", invoiceNo)
                .put("Deposit_Amt", amount).put("Withdraw_Amt", 0).put("Outstanding_Amt", 0)
                .put("Ref_No", details.optString("Cheque_No")).put("Bank_Name", details.optString("Bank_Name"))
                .put("Branch_Name", details.optString("Branch_Name"))
                .put("Deposit_Mode", String.valueOf(details.optInt("Payment_Mode")))
                .put("Remark", details.optString("Remark"))
                .put("Source", details.optString("FSO_No", "0").equals("0") ? "Self" : "FSO"));
        return ShopServer.flag("1", "Transaction " + transactionId + " recorded.");
    }

    private static boolean hasInvoice(JSONArray unpaid, String orderNo, String invoiceNo) throws JSONException {
        for (int i = 0; i < unpaid.length(); i++) {
            if (unpaid.getJSONObject(i).getString("Invoice_No").equals(invoiceNo)
                    && unpaid.getJSONObject(i).getString("Order_No").equals(orderNo)) {
                return true;
            }
        }
        return false;
    }

    private int paymentCount() throws JSONException {
        int count = 0;
        JSONObject ledgers = server.state().getJSONObject("ledgers");
        for (Iterator<String> c = ledgers.keys(); c.hasNext(); ) {
            JSONObject stores = ledgers.getJSONObject(c.next());
            for (Iterator<String> s = stores.keys(); s.hasNext(); ) {
                JSONArray rows = stores.getJSONObject(s.next()).getJSONArray("rows");
                for (int i = 0; i < rows.length(); i++) {
                    count += rows.getJSONObject(i).getString("Transaction_Type").equals("1") ? 1 : 0;
                }
            }
        }
        return count;
    }

    /** The customer's name, from the login accounts. */
    private String customerName(String custNo) throws JSONException {
        JSONObject account = server.account(custNo);
        return account == null ? "" : account.getString("UserName");
    }
}
