/*
 * Fetches one order from the My_Order_List endpoint and shows it as the single expanded group of
 * an expandable list. onCreate takes the order number from the arguments, onCreateView binds the
 * views and turns on back navigation, and every onResume empties the list, installs a new
 * OrderListAdapter2 over it and starts the request. The Volley listener then shows the server's
 * message or a connection or server error, or it turns the JSON into an Order through parseOrder,
 * adds it and expands group 0. onDestroyView turns back navigation off again.
 */
package com.callatia.b2b_demo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AnimatedExpandableListView;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.OrderListAdapter2;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.Label;
import com.callatia.b2b_demo.model.Order;
import com.callatia.b2b_demo.model.Product2;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order's details (opened from the order list with order_no and order_date): the order, store
 * and address sections and the lines, with cancel, reorder and return, all drawn by
 * OrderListAdapter2 as the one group of the list. The order comes from My_Order_List.
 */
public class OrderDetailsFragment extends Fragment {
    TextView toolbarTitle, errorMessage;
    AnimatedExpandableListView orderList;
    RelativeLayout progressLayout, errorLayout;
    /**
     * Replaced with a new empty list on each resume, so coming back to the screen rebuilds one
     * group instead of adding a second copy of the order.
     */
    ArrayList<Order> orders = new ArrayList<>();
    SessionManager session;
    String orderNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderNo = getArguments().getString("order_no");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bulk__order__details, container, false);
        // Without this the fragment's onCreateOptionsMenu is not called, and the search item would
        // stay visible on this screen.
        setHasOptionsMenu(true);
        // The title view belongs to the activity's toolbar, not to this fragment's layout, so it
        // is looked up on the activity.
        toolbarTitle = (TextView) getActivity().findViewById(R.id.toolbar_title);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progrssbarload);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.errorlayout);
        errorMessage = (TextView) rootView.findViewById(R.id.txterrormsg);
        orderList = (AnimatedExpandableListView) rootView.findViewById(R.id.listpost);
        orderList.setGroupIndicator(null);
        session = new SessionManager(getActivity());
        ((MainActivity) getActivity()).enableBackNavigation();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_search).setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbarTitle.setText("Order Details");
        progressLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        orders = new ArrayList<>();
        // Logins of type FSO or DO pass true to the adapter; every other login type passes false.
        boolean staff = AppConstants.loginType.equals("FSO") || AppConstants.loginType.equals("DO");
        orderList.setAdapter(new OrderListAdapter2(getActivity(), orders, staff));
        // The query names both the logged-in customer and the order; for customer C101 and order
        // 1001 it reads Cust_No=C101&Order_No=1001, and it is appended to the endpoint text as it
        // stands.
        loadOrder("Cust_No=" + session.getCustomerNo() + "&Order_No=" + orderNo);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).disableBackNavigation();
    }

    public void loadOrder(String query) {
        String url = getString(R.string.domain_name) + getString(R.string.My_Order_List) + query;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressLayout.setVisibility(View.GONE);
                try {
                    // Only a flag of exactly "1" counts as success; optString yields an empty
                    // string when the flag is missing, so such a response also goes to the message
                    // branch, and that message may itself be empty.
                    if (!response.optString("flag").equals("1")) {
                        showError(response.optString("message"));
                        return;
                    }
                    // parseOrder throws before anything is added when a required key is missing,
                    // so the list gains either the whole order or nothing.
                    orders.add(parseOrder(response));
                    ((OrderListAdapter2) orderList.getExpandableListAdapter()).notifyDataSetChanged();
                    // Group 0 is the order just added, because the list starts empty in onResume;
                    // expanding it shows the lines without a tap.
                    orderList.expandGroup(0);
                } catch (JSONException e) {
                    // A response that has the success flag but lacks a required field, or holds
                    // one of the wrong type, lands here and shows the generic server error.
                    showError(getString(R.string.ServerError));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressLayout.setVisibility(View.GONE);
                // A screen already left has no resources to show the error with.
                if (!isAdded()) {
                    return;
                }
                // An unreachable network and a timeout both show the connection message; any other
                // Volley failure, such as an HTTP error status, shows the server error.
                showError(getString(error instanceof NoConnectionError || error instanceof TimeoutError
                        ? R.string.NoConnectionError : R.string.ServerError));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getAuthHeaders();
            }
        };
        // The first attempt waits 50000 ms and there is at most one retry. Volley grows the
        // timeout by the multiplier on each retry, so with 1f the retry waits 100000 ms, about two
        // and a half minutes in all before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));
        // Caching is off, so each resume reads the order's current state rather than an earlier
        // response.
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request);
    }

    /** Stores the answer under the names OrderListAdapter2 reads each value by. */
    Order parseOrder(JSONObject response) throws JSONException {
        // The response must hold order, store and address objects and a discounts array, and the
        // order object must hold an items array. Keys read with getString or getInt are required;
        // keys read with optString fall back to an empty string.
        JSONObject info = response.getJSONObject("order");
        JSONObject store = response.getJSONObject("store");
        JSONObject address = response.getJSONObject("address");
        Order order = new Order();
        order.setCode(info.getString("Order_No"));
        order.setDate(info.getString("Order_Date"));
        // Each value goes into the setter that the adapter reads it back from, whatever that
        // setter is called: Delivery_Date into city, Header_Discount into zip, Delivery_Charges
        // into email and Cust_No into due date. Changing a target here needs the matching change
        // in OrderListAdapter2.
        order.setCity(info.getString("Delivery_Date"));
        order.setTotal(info.getString("Order_Amount"));
        order.setZip(info.getString("Header_Discount"));
        order.setEmail(info.getString("Delivery_Charges"));
        order.setNetPay(info.getString("Net_Amount"));
        order.setPaymentMode(info.getString("Payment_Type"));
        order.setStatus(info.getString("Order_Status"));
        order.setDueDate(info.getString("Cust_No"));
        // A missing or empty Offer_Desc becomes the four-letter text null, the same marker that
        // Invoice_No falls back to below.
        order.setCurrency(info.optString("Offer_Desc").isEmpty() ? "null" : info.getString("Offer_Desc"));
        order.setInvoiceId(info.optString("Invoice_No", "null"));
        // The invoice flag is derived from the id. With no Invoice_No the id is the text null and
        // the flag is "0"; with Invoice_No 501 the id is 501 and the flag is "1".
        order.setInvoiceNo(order.getInvoiceId().equals("null") ? "0" : "1");
        order.setCustomerName("1");
        order.setRegion(store.getString("store_name"));
        order.setChannel(store.optString("address"));
        order.setCreatedBy(store.optString("locality"));
        order.setSource(store.optString("city_name"));
        order.setStoreState(store.optString("state_name"));
        order.setPriority(store.optString("mobile"));
        order.setShipping(address.optString("name"));
        order.setTax(address.optString("flat_no"));
        order.setDiscount(address.optString("address"));
        // Locality and city are joined, so Bandra and Mumbai give Bandra, Mumbai; if both are
        // missing, only the comma and space remain.
        order.setNotes(address.optString("locality") + ", " + address.optString("city_name"));
        order.setReason(address.optString("state_name"));
        order.setDeliveryDate(address.optString("mobile"));

        ArrayList<Label> discounts = new ArrayList<>();
        // Each discount entry must be a plain string and becomes the text of one Label, in server
        // order; an empty array leaves an empty list.
        JSONArray offers = response.getJSONArray("discounts");
        for (int i = 0; i < offers.length(); i++) {
            Label label = new Label();
            label.setLabel(offers.getString(i));
            discounts.add(label);
        }
        order.setDiscounts(discounts);

        ArrayList<Product2> lines = new ArrayList<>();
        JSONArray items = info.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Product2 line = new Product2();
            line.setSize(item.getString("no"));
            line.setCategory(item.getString("descp"));
            line.setTaxRate(item.optString("make"));
            line.setDiscountRate(item.optString("model"));
            line.setUnitLabel(item.optString("year"));
            line.setExpiry(item.optString("oemno"));
            line.setManufacturer(item.optString("brandname"));
            // quantity is required and must be numeric. It is kept both as an int and, in unit, as
            // its decimal text, so 4 is stored as 4 and as "4".
            line.setQuantity(item.getInt("quantity"));
            line.setUnit(String.valueOf(item.getInt("quantity")));
            line.setBrand(item.getString("unit_price"));
            line.setProductName(item.getString("price"));
            line.setHsnCode(item.optString("image"));
            line.setPrice(item.optString("unit_rate"));
            line.setMrp(item.optString("offer_rate"));
            line.setItemId(item.optString("unit"));
            line.setDescription(item.optString("volume"));
            line.setSellerName(item.optString("gst"));
            line.setSellerId(item.optString("case_size"));
            lines.add(line);
        }
        order.setLineItems(lines);
        return order;
    }

    /**
     * Only shows the error panel; both callers hide the progress panel before calling this.
     */
    public void showError(String message) {
        errorLayout.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
    }
}
