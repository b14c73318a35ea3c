/*
 * Lists payment option names in a RecyclerView and, when the online option is tapped, places the
 * order for one store and then starts online payment for it. A tap runs placeOrder, which builds
 * the order body (one entry, or one per brand when brand-wise ordering is on) from the shared
 * AppUtils.cartItems list and posts it. A successful response removes that store's lines from the
 * cart and fills orderNo, orderTotal and orderNetTotal. startPayment then reads these fields, so
 * it must only run after that response. startPayment requests a transaction id, saves the order
 * into the static AppUtils.retryModel, and opens the payment SDK's PaymentOptions screen.
 */
package com.callatia.b2b_demo.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydavik.sdk.PaymentOptions;
import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AmountSource;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.PaymentCallback2;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.fragment.OrderListFragment;
import com.callatia.b2b_demo.fragment.OrderSummaryFragment2;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens to the AmountSource it is given, so a change in the cart's net payable reaches this
 * adapter.
 */
public class OnlinePaymentAdapter extends RecyclerView.Adapter<OnlinePaymentAdapter.OptionViewHolder> implements AmountSource.OnAmountChangedListener {
    List<String> paymentOptions;
    Activity activity;
    Context context;
    SessionManager user;
    /**
     * Fixed value sent as payment_type by both order builders; no method here changes it.
     */
    String paymentType = "sydavik";
    String storeNo, address, billAddress, deliveryType, promoCode;
    AmountSource cart;
    /**
     * Net payable as text, taken from the cart at construction and replaced on each amount change.
     */
    String amount;
    /**
     * orderNo is null until placeOrder's success response sets it; customerId becomes the cid
     * query value; fsoNumber goes only into the retry model, while the order body takes fsoNo from
     * the session instead.
     */
    String orderNo, customerId, customerName, deliveryAddress, fsoNumber;
    /**
     * Both stay null until the order response is parsed; startPayment calls toString on them, so
     * running it earlier throws a NullPointerException.
     */
    Double orderTotal, orderNetTotal;

    /**
     * cart must be non-null and already hold a net payable, because it is read at once; activity
     * is kept for dialogs and its application context for resources and for starting the payment
     * screen.
     */
    public OnlinePaymentAdapter(List<String> paymentOptions, AmountSource cart, Activity activity, SessionManager user, String storeNo, String address, String billAddress, String deliveryType, String promoCode, String customerId, String customerName, String deliveryAddress,String fsoNumber1) {
        this.paymentOptions = paymentOptions;
        this.cart = cart;
        this.amount = this.cart.getNetPayable().toString();
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.user = user;
        this.storeNo = storeNo;
        this.address = address;
        this.billAddress = billAddress;
        this.deliveryType = deliveryType;
        this.promoCode = promoCode;
        this.customerId = customerId;
        this.customerName = customerName;
        this.deliveryAddress = deliveryAddress;
        this.fsoNumber = fsoNumber1;
        // Registering last means the adapter is fully set up before any amount callback can reach
        // it.
        this.cart.setOnAmountChangedListener(this);

    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public OptionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_payment_option_adapter, parent, false);
        return new OptionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        bindOption(holder, position);
    }

    /**
     * Only an option named "SydaVik", compared case-insensitively, gets a click handler. Other
     * rows have any listener left by a recycled view cleared, so they do nothing when tapped.
     */
    public void bindOption(OptionViewHolder holder, int idx) {
        // The row shows the option string as it is, with no mapping to a label.
        holder.title.setText(paymentOptions.get(idx));
        if (paymentOptions.get(holder.getAdapterPosition()).equalsIgnoreCase("SydaVik"))
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("TAG11", "HURRAY SUCCESS");
                    // Each tap sends a new order request; the modal, non-cancelable progress
                    // dialog shown by placeOrder stops further taps until a response or error
                    // arrives.
                    placeOrder();
                }
            });
        else
            holder.title.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        // One row per option string, in list order.
        return this.paymentOptions.size();
    }


    @Override
    public void onAmountChanged(Double value) {
        // Rebinding redraws every row, though each row shows only its option name.
        this.amount = value.toString();
        notifyDataSetChanged();
    }

    /**
     * Caches the title TextView so binding does not look it up again.
     */
    public class OptionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public OptionViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
        }
    }

    /**
     * Requests a transaction id for the order just placed. It then hands off to the SydaVik
     * PaymentOptions screen, which receives the server's "msg" together with the user's email and
     * mobile. The retry model is filled before the branch on "flag", so a retry has the order
     * details whether or not the server issued a transaction.
     */
    public void startPayment(String jsonUrl) {
        // The dialog is built on the activity, not the application context, because a dialog needs
        // an activity window.
        final ProgressDialog pDialog = new ProgressDialog(activity);
        // Showing progress dialog before making http request
        pDialog.setIndeterminate(true);
        pDialog.setMessage(context.getResources().getString(R.string.PleaseWait));
        pDialog.setCancelable(false);
        pDialog.show();

        Log.d("TransactionID", jsonUrl);


        // A POST with no body: all parameters come in the query string that placeOrder built.
        com.android.volley.toolbox.StringRequest pr = new com.android.volley.toolbox.StringRequest(
                com.android.volley.Request.Method.POST, jsonUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("RESPONSE", response.toString());
                        pDialog.dismiss();
                        if (response != null) {
                            // parsing data
                            pDialog.dismiss();

                            try {
                                // The response must be a JSON object with a nested "data" object;
                                // if "data" is missing, getJSONObject throws, and the catch below
                                // only prints the trace.
                                JSONObject result = new JSONObject(response.toString());
                                JSONObject data = result.getJSONObject("data");
                                String flag = result.optString("flag").toString();

                                // contains, not equals, so a flag of "1" counts as success, and so
                                // does any other flag text that holds the digit 1.
                                if (flag.contains("1")) {
                                    Log.d("TAG", "txnID " + data.optString("transactionId"));
                                    Log.d("TAG", "msg " + data.optString("msg"));
                                    Log.d("TAG", "netpayable " + cart.getNetPayable().toString());
                                    // The transaction id is saved in the session before the
                                    // payment screen opens.
                                    user.setTransactionId(data.optString("transactionId"));
                                    // The retry record is the static AppUtils.retryModel, so the
                                    // last order that reached this point overwrites any earlier
                                    // one.
                                    AppUtils.retryModel.setOrderNo(orderNo);
                                    AppUtils.retryModel.setCustomerName(customerName);
                                    AppUtils.retryModel.setStoreNo(storeNo);
                                    AppUtils.retryModel.setDeliveryCharge(cart.getDeliveryCharge().toString());
                                    AppUtils.retryModel.setNetTotal(orderNetTotal.toString());
                                    AppUtils.retryModel.setDeliveryAddress(deliveryAddress);
                                    AppUtils.retryModel.setOrderTotal(orderTotal.toString());
                                    AppUtils.retryModel.setFsoNo(fsoNumber);
                                    AppUtils.retryPayment = "yes";
                                    Log.d("RETRYMODEL IN ONLINE", orderNo + " " + AppUtils.retryModel.getDeliveryAddress() + " " + storeNo + AppUtils.retryModel.getFsoNo() + " " + orderTotal);
                                    // putExtra only takes an object as Serializable or Parcelable,
                                    // so PaymentCallback2 must be one of these for this line to
                                    // compile.
                                    Intent paymentIntent = new Intent(context, PaymentOptions.class);
                                    paymentIntent.putExtra("msg", data.optString("msg"));
                                    paymentIntent.putExtra("user-email", user.getEmail());
                                    paymentIntent.putExtra("user-mobile", user.getMobile());
                                    paymentIntent.putExtra("callback", new PaymentCallback2());
                                    // NEW_TASK is needed because the start goes through the
                                    // application context, not an activity.
                                    paymentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(paymentIntent);
                                    // Leaves the current screen once the payment screen has been
                                    // launched.
                                    activity.onBackPressed();
                                } else {

                                    AppUtils.retryModel.setOrderNo(orderNo);
                                    AppUtils.retryModel.setCustomerName(customerName);
                                    AppUtils.retryModel.setStoreNo(storeNo);
                                    AppUtils.retryModel.setDeliveryCharge(cart.getDeliveryCharge().toString());
                                    AppUtils.retryModel.setNetTotal(orderNetTotal.toString());
                                    AppUtils.retryModel.setDeliveryAddress(deliveryAddress);
                                    AppUtils.retryModel.setOrderTotal(orderTotal.toString());
                                    AppUtils.retryModel.setFsoNo(fsoNumber);
                                    AppUtils.retryPayment = "yes";
                                    // The server's "error" text is shown, and the dialog's Ok
                                    // button moves to the order list.
                                    showDialog("Error", data.optString("error").toString(), activity);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {

                        // Auth failures and any unlisted error type only dismiss the dialog, with
                        // no message; parse errors share the server-error text.
                        try {
                            pDialog.dismiss();
                            Log.d("VolleyTAG", "Error: " + error.getMessage());
                            String msg = "";
                            if (error instanceof com.android.volley.NetworkError) {

                                msg = context.getResources().getString(R.string.NetworkError);

                            } else if (error instanceof com.android.volley.ServerError) {
                                msg = context.getResources().getString(R.string.ServerError);

                            } else if (error instanceof com.android.volley.AuthFailureError) {
                                return;
                            } else if (error instanceof com.android.volley.ParseError) {
                                msg = context.getResources().getString(R.string.ServerError);

                            } else if (error instanceof com.android.volley.NoConnectionError) {
                                msg = context.getResources().getString(R.string.NoConnectionError);

                            } else if (error instanceof com.android.volley.TimeoutError) {
                                msg = context.getResources().getString(R.string.NoConnectionError);

                            } else {
                                return;
                            }


                            AppUtils.showAlert("Error", msg, context.getApplicationContext());

                        } catch (Exception ex) {

                        }
                    }
                })

        {
            @Override
            public Map<String, String> getHeaders() {
                // Each request in this class sends the headers from AppUtils.getAuthHeaders.
                return AppUtils.getAuthHeaders();
            }

        };

        // A 50 000 ms timeout with one retry and multiplier 1.0: Volley raises the retry's timeout
        // to 50 000 + 50 000 × 1.0 = 100 000 ms, so one call can take up to about 150 s.
        pr.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));
        pr.setShouldCache(true);
// Adding request to request queue
        AppController.getInstance().addToRequestQueue(pr);
    }


    /**
     * Every dialog from this method ends in the same place: its Ok button always opens the order
     * list through MainActivity.
     */
    public void showDialog(String title, String bodyText, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(bodyText);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ((MainActivity) activity).showFragment(new OrderListFragment());
            }
        });
        AlertDialog alert = builder.create();

        // The context passed in must be an Activity for this cast; both callers here pass the
        // adapter's activity.
        if (!((Activity) context).isFinishing() && !alert.isShowing()) {
            builder.show();
        }
    }

    public void placeOrder() {
        final ProgressDialog pDialog = new ProgressDialog(activity);
        // Showing progress dialog before making http request
        pDialog.setIndeterminate(true);
        pDialog.setMessage(context.getResources().getString(R.string.PleaseWait));
        pDialog.setCancelable(false);
        pDialog.show();
        JSONObject upload_order_json;
        // Brand-wise ordering is on only when AppConstants.brandWiseOrder is exactly "Y"; any
        // other value sends the single-entry body.
        if (AppConstants.brandWiseOrder.equals("Y")) {
            upload_order_json = buildGroupedOrderJson();
        } else {
            upload_order_json = buildOrderJson();
        }
        Log.d("Order", " " + upload_order_json.toString());
        // The URL is two string resources joined, the domain followed by the order endpoint.
        com.android.volley.toolbox.JsonObjectRequest jsObjRequest = new com.android.volley.toolbox.JsonObjectRequest(
                com.android.volley.Request.Method.POST, context.getResources().getString(R.string.domain_name) + context.getResources().getString(R.string.Order_Placed), upload_order_json,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        // parsing data

                        try {
                            JSONObject result = new JSONObject(response.toString());
                            String status = result.optString("status").toString();
                            // Any status text that holds "true" counts as success.
                            if (status.contains("true")) {
                                // After the server accepts the order, every cart line whose store
                                // number equals this storeNo is removed from the shared cart.
                                // The Iterator's remove() is used so the list can shrink during
                                // the walk without a ConcurrentModificationException.
                                Iterator<OrderRecord> it = AppUtils.cartItems.iterator();

                                while (it.hasNext()) {
                                    OrderRecord order = it.next();

                                    if (order.getStoreNo().equals(storeNo)) {
                                        it.remove();
                                    }
                                }
                                // "data" is read as text and parsed a second time to reach the
                                // order fields.
                                String jsonString = result.getString("data");
                                JSONObject jsondata = new JSONObject(jsonString);
                                // The cart lines are removed before these reads, so if a key is
                                // missing the JSONException leaves those lines gone and no payment
                                // started.
                                orderNo = jsondata.getString("Order_No");
                                orderTotal = jsondata.getDouble("Order_Tot_Amt");
                                orderNetTotal = jsondata.getDouble("Order_Net_Tot_Amt");
                                // The reorder call happens only when app_name holds the checked
                                // text and customerFlagStatus parses to 4.
                                if (activity.getString(R.string.app_name).contains("My Family Mart")) {

                                    String rno = jsondata.optString("Order_No");
                                    Log.v("Recreate Order", rno);
                                    int cust_flag_status = Integer.parseInt(AppConstants.customerFlagStatus);
                                    if (cust_flag_status == 4) {
                                        Log.v("Recreate Order", "For family Mart");
                                        // Already in query form, since reorder adds it straight to
                                        // the end of its URL.
                                        String entity = "order_no=" + rno + "&cust_no=" + "11" + "&store_no=" + "5";

                                        reorder(entity);
                                    }

                                }
                                Log.d("TAG", orderNo + " " + orderTotal + " " + orderNetTotal);
                                // The amount sent is orderTotal, not the net total; for example
                                // 250.0 becomes amt=250.0 through String.valueOf, and
                                // appendQueryParameter encodes each value.
                                String url = Uri.parse(context.getResources().getString(R.string.payment_domain_name) + context.getResources().getString(R.string.Get_Transaction_ID)).buildUpon()
                                        .appendQueryParameter("cid", customerId)
                                        .appendQueryParameter("amt", String.valueOf(orderTotal))
                                        .appendQueryParameter("sid", storeNo)
                                        .appendQueryParameter("oid", orderNo)
                                        .build().toString();
                                startPayment(url);
                                Log.d("TAG", orderNo);
                            } else {
                                // Any non-true status shows this fixed message, whatever the
                                // server returned.
                                showDialog("Error", "Sorry! something wrong,please try later", activity);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {

                        try {
                            pDialog.dismiss();
                            com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                            String msg = "";
                            // The same mapping as in startPayment, except that parse errors here
                            // return silently and the message is shown as a toast, not an alert.
                            if (error instanceof com.android.volley.NetworkError) {

                                msg = context.getResources().getString(R.string.NetworkError);

                            } else if (error instanceof com.android.volley.ServerError) {
                                msg = context.getResources().getString(R.string.ServerError);

                            } else if (error instanceof com.android.volley.AuthFailureError) {
                                return;
                            } else if (error instanceof com.android.volley.ParseError) {
                                return;
                            } else if (error instanceof com.android.volley.NoConnectionError) {
                                msg = context.getResources().getString(R.string.NoConnectionError);

                            } else if (error instanceof com.android.volley.TimeoutError) {
                                msg = context.getResources().getString(R.string.NoConnectionError);

                            } else {
                                return;
                            }

                            AppUtils.showToast(msg, context.getApplicationContext());

                        } catch (Exception ex) {

                        }
                    }
                })

        {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getAuthHeaders();
            }
        };

// Adding request to request queue
        jsObjRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));
        jsObjRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * A GET whose only result is a log line: no dialog, and nothing else here depends on it
     * finishing.
     */
    public void reorder(String orderDetails) {
        String url = activity.getString(R.string.domain_name) + activity.getString(R.string.ReorderForCustomer) + orderDetails;
        Log.d("TAG REORDER", url);
        com.android.volley.toolbox.StringRequest jsObjRequest = new com.android.volley.toolbox.StringRequest(
                com.android.volley.Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            // parsing data


                            try {
                                JSONObject result = new JSONObject(response.toString());
                                result.getString("message");
                                String status = result.getString("flag");
                                // Exact match here, unlike the contains test in startPayment.
                                if (status.equals("1")) {
                                    String message = "UPDATED CART FOR CUSTOMER ";
                                    Log.d("Re Order", message);
                                } else {
                                    String message = "Sorry! something wrong,please try later";
                                    Log.d("Re Order", message);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {

                        try {
                            Log.d("VolleyTAG", "Error: " + error.getMessage());

                        } catch (Exception ex) {

                        }
                    }
                })

        {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getAuthHeaders();
            }

        };

// Adding request to request queue
        jsObjRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));
        jsObjRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Produces {"Order_Details":[{customer fields, "stores":[{charges, items, slot}]}]} with one
     * customer entry and one store entry.
     */
    public JSONObject buildOrderJson() {
        // Preparing post params

        JSONObject upload_order_json_parent = new JSONObject();
        JSONArray Param1 = new JSONArray();
        JSONObject param1obj = new JSONObject();
        try {

            param1obj.put("cust_no", user.getCustomerNo());
            param1obj.put("store_no", storeNo);
            param1obj.put("address", address);
            param1obj.put("billaddress", billAddress);
            param1obj.put("default_store", storeNo);
            param1obj.put("payment_type", paymentType);
            // The delivery type comes from the cart's address line, not from the deliveryType
            // passed to the constructor.
            param1obj.put("delivery_type", cart.getAddressLine().getDeliveryType());

            JSONArray stores = new JSONArray();
            JSONObject subparam = new JSONObject();
            // intValue drops any fraction, so a charge of 49.99 is sent as 49; the discount below
            // is cut the same way.
            subparam.put("delivery_charge", cart.getDeliveryCharge().intValue());
            JSONArray items = new JSONArray();
            for (int i = 0; i < AppUtils.cartItems.size(); i++) {
                try {
                    // equals here, matching the cart cleanup, so only lines for this store are
                    // ordered and later removed from the cart.
                    if (AppUtils.cartItems.get(i).getStoreNo().equals(storeNo)) {
                        JSONObject item = new JSONObject();
                        // items without a scheme use the offer price, others the scheme price
                        item.put("offer_price", Integer.parseInt(AppUtils.cartItems.get(i).getSchemeId()) == 0 ? AppUtils.cartItems.get(i).getOfferPrice() : AppUtils.cartItems.get(i).getSchemePrice());
                        item.put("articleId", AppUtils.cartItems.get(i).getArticleNo());
                        item.put("quantity", AppUtils.cartItems.get(i).getQuantity());
                        item.put("unit_price", AppUtils.cartItems.get(i).getUnitPrice());
                        item.put("brand_name", AppUtils.cartItems.get(i).getBrandName());
                        item.put("scheme_id", AppUtils.cartItems.get(i).getSchemeId());
                        items.put(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            subparam.put("items", items);
            subparam.put("promo_code", promoCode);
            subparam.put("discount_amount", cart.getDiscountAmount().intValue());
            subparam.put("time_slot", cart.getAddressLine().getTimeSlot());
            subparam.put("pref_date", cart.getAddressLine().getDeliveryDate());
            subparam.put("store_no", storeNo);
            // Any login type other than "Self" is sent as "FSO".
            subparam.put("custType", AppConstants.loginType.equals("Self") ? "Self" : "FSO");
            subparam.put("fsoNo", user.getFsoNo());
            // put at index 0 fills the empty array, so "stores" always has exactly one element.
            stores.put(0, subparam);
            param1obj.put("stores", stores);

            Param1.put(param1obj);
            upload_order_json_parent.put("Order_Details", Param1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put throws, the object is returned as far as it was built.
        return upload_order_json_parent;
    }

    /**
     * Builds one Order_Details entry per brand name in the cart. Each entry repeats the same
     * customer, address and promo code, and carries only that brand's lines for storeNo; the
     * delivery charge and discount go with the first entry only. uniqueBrandNames reads the whole
     * cart, so a brand with no lines in this store is left out.
     */
    public JSONObject buildGroupedOrderJson() {
        // Preparing post params, one order entry per brand

        JSONArray Param1 = new JSONArray();
        JSONObject upload_order_json_parent = new JSONObject();
        ArrayList<String> unique_keys = OrderSummaryFragment2.uniqueBrandNames(AppUtils.cartItems);
        try {
            for (int i = 0; i < unique_keys.size(); i++) {
                JSONObject param1obj = new JSONObject();
                param1obj.put("cust_no", user.getCustomerNo());
                param1obj.put("store_no", storeNo);
                param1obj.put("address", address);
                param1obj.put("billaddress", billAddress);
                param1obj.put("default_store", storeNo);
                param1obj.put("payment_type", paymentType);
                param1obj.put("delivery_type", cart.getAddressLine().getDeliveryType());

                JSONArray stores = new JSONArray();
                JSONObject subparam = new JSONObject();
                // Param1.length() is 0 only until the first entry is added; brands with no lines
                // are skipped before they are added, so with brands A (none here), B and C, B gets
                // the full charge and C gets 0.
                subparam.put("delivery_charge", Param1.length() == 0 ? cart.getDeliveryCharge().intValue() : 0);
                JSONArray items = new JSONArray();
                for (int j = 0; j < AppUtils.cartItems.size(); j++) {
                    try {
                        if (AppUtils.cartItems.get(j).getStoreNo().equals(storeNo) && AppUtils.cartItems.get(j).getBrandName().equals(unique_keys.get(i))) {
                            JSONObject item = new JSONObject();
                            item.put("offer_price", Integer.parseInt(AppUtils.cartItems.get(j).getSchemeId()) == 0 ? AppUtils.cartItems.get(j).getOfferPrice() : AppUtils.cartItems.get(j).getSchemePrice());
                            item.put("articleId", AppUtils.cartItems.get(j).getArticleNo());
                            item.put("quantity", AppUtils.cartItems.get(j).getQuantity());
                            item.put("unit_price", AppUtils.cartItems.get(j).getUnitPrice());
                            item.put("brand_name", AppUtils.cartItems.get(j).getBrandName());
                            item.put("scheme_id", AppUtils.cartItems.get(j).getSchemeId());
                            items.put(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                // Skipping here, before any put into Param1, keeps empty brands out of the body
                // and out of the first-entry count above.
                if (items.length() == 0) {
                    continue;
                }

                subparam.put("items", items);
                subparam.put("promo_code", promoCode);
                // The discount follows the same first-added-entry rule as the delivery charge.
                subparam.put("discount_amount", Param1.length() == 0 ? cart.getDiscountAmount().intValue() : 0);
                subparam.put("time_slot", cart.getAddressLine().getTimeSlot());
                subparam.put("pref_date", cart.getAddressLine().getDeliveryDate());
                subparam.put("store_no", storeNo);
                // Unlike buildOrderJson, the login type is sent as it is, not folded into "Self"
                // or "FSO".
                subparam.put("custType",AppConstants.loginType);
                subparam.put("fsoNo", user.getFsoNo());


                stores.put(0, subparam);
                param1obj.put("stores", stores);

                Param1.put(param1obj);
            }

            // When no brand has lines for this store, Order_Details is an empty array, and
            // placeOrder still posts it.
            upload_order_json_parent.put("Order_Details", Param1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return upload_order_json_parent;
    }
}
