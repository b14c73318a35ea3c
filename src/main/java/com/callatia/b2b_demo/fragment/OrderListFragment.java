/*
 * Loads an order list from the server and lets the user open an order, filter the list or move on
 * to shopping. onCreate takes the source screen and filter values from the arguments, onCreateView
 * binds the views, and each onResume resets the navigation menu for the login type, binds a fresh
 * list and adapter, then calls fetchOrders. fetchOrders posts the body from buildOrderRequest
 * through the app's Volley queue, or reads a cached entry when offline; both routes end in
 * handleOrderResponse, which fills the orders list and switches between the list, empty and error
 * layouts. A pending order-placed flag in AppUtils is shown once as a dialog and then reset.
 */
package com.callatia.b2b_demo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Cache.Entry;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.AuthChecker;
import com.callatia.b2b_demo.Util.ConnectivityChecker;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.OrderListAdapter;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.Address2;
import com.callatia.b2b_demo.model.AppConfig;
import com.callatia.b2b_demo.model.Catalog;
import com.callatia.b2b_demo.model.Label;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, and onClick tells the three buttons apart by reference.
 */
public class OrderListFragment extends Fragment implements View.OnClickListener {
    ConnectivityChecker connectionHelper;
    Button okButton, submitButton;
    RelativeLayout errorLayout;
    RelativeLayout emptyLayout;
    AuthChecker progressHelper;
    SessionManager session;
    ListView listView;
    /**
     * Null until a response with status "true" arrives; the filter button that forwards them
     * becomes visible only after such a response.
     */
    ArrayList<String> orderStatuses, orderYears;
    TextView errorMessage;
    TextView filterButton;
    /**
     * Recreated in each onResume together with orders; handleOrderResponse only calls
     * notifyDataSetChanged on it.
     */
    OrderListAdapter adapter;
    RelativeLayout progressLayout;
    NavigationView navigationView;
    /**
     * Replaced by a new list in onResume() on every resume. The adapter is bound to that same
     * instance, so handleOrderResponse must clear and refill it rather than assign a new list.
     */
    ArrayList<Catalog> orders = new ArrayList<>();
    /**
     * Read only to compose the order-placed message in onActivityCreated.
     */
    AppConfig orderSummary = new AppConfig();
    /**
     * These defaults apply only when no arguments arrive. When arguments exist, onCreate(Bundle)
     * overwrites them, even with null if the key is missing.
     */
    String orderStatusFilter = "All";
    String orderYearFilter = "Last 30 Days";
    /**
     * The literal string "null", not a null reference, so by default source matches neither
     * "MainActivity" in handleOrderResponse nor "DOfrag" in buildOrderRequest.
     */
    String source = "null";
    /**
     * Set on each item click from the chosen order's return numbers and passed on as ROrderExists.
     */
    boolean hasReturnOrder = false;
    TextView toolbarTitle;

    View dividerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myorder, container, false);

        // The toolbar title and navigationView belong to the activity, so changes made to them
        // here stay in effect after this fragment is replaced.
        toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        dividerView = view.findViewById(R.id.dividerView);
        progressLayout = view.findViewById(R.id.progrssbarload);

        navigationView = getActivity().findViewById(R.id.navigation_view);
        submitButton = view.findViewById(R.id.btnsubmit);
        submitButton.setOnClickListener(this);
        okButton = view.findViewById(R.id.btnok);
        okButton.setOnClickListener(this);
        listView = view.findViewById(R.id.listpost);
        errorLayout = view.findViewById(R.id.errorlayout);
        errorMessage = view.findViewById(R.id.txterrormsg);
        filterButton = view.findViewById(R.id.filter_orders_tv);
        filterButton.setVisibility(View.GONE);
        filterButton.setOnClickListener(this);
        emptyLayout = view.findViewById(R.id.emptyOrder);
        progressHelper = new AuthChecker(getActivity());
        session = new SessionManager(getActivity());
        connectionHelper = new ConnectivityChecker(getActivity());
        // DO logins start without the button that leads to the category screen;
        // handleOrderResponse can still show it later when an empty result arrives with source
        // "MainActivity".
        if (AppConstants.loginType.equals("DO") || AppConstants.loginType == "DO") {
            submitButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
        }
        // Hidden here and again in onResume(), because the activity's menu is shared with other
        // fragments that may turn it back on.
        navigationView.getMenu().findItem(R.id.ActiveUser).setVisible(false);

        return view;
    }

    /**
     * Runs before onCreateView and onResume, so the source and filters are settled before the
     * first fetch. A missing key gives null, and org.json drops a key put with a null value, so
     * that filter is left out of the request body.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            source = getArguments().getString("source");
            orderStatusFilter = getArguments().getString("OrderStatus");
            orderYearFilter = getArguments().getString("OrderYear");
        }

    }

    /**
     * Assumes the activity's menu contains action_search; findItem returns null otherwise and
     * setVisible would throw.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setVisible(false);
    }

    /**
     * context must be an Activity, because the cast below checks isFinishing on it.
     */
    public void showDialog(String title, String msg, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Resetting the flag means onActivityCreated shows the order-placed message once,
                // not again the next time this fragment is created.
                AppUtils.orderPlacedFlag = "no";
            }
        });
        final AlertDialog alert = builder.create();
        // Skips the dialog while the activity is finishing, since a dialog cannot attach to a
        // window that is going away.
        if (!((Activity) context).isFinishing() && !alert.isShowing()) {
            builder.show();
        }
    }

    /**
     * Called from the network listener and, synchronously, from the cache branch of fetchOrders. A
     * missing status, data or array key throws JSONException before orders is cleared, so the
     * caught exception leaves the previous rows and filter choices in place.
     */
    public void handleOrderResponse(JSONObject response) {

        Log.d("respose", response.toString());
        try {
            // getString converts a JSON boolean to text, so status may arrive as either true or
            // "true".
            if (response.getString("status").equals("true")) {
                if (AppConstants.loginType.equals("DO") || AppConstants.loginType == "DO") {
                    filterButton.setVisibility(View.GONE);
                } else
                    filterButton.setVisibility(View.VISIBLE);
                JSONObject data = response.getJSONObject("data");
                JSONArray myOrderslist = data.getJSONArray("orders");
                JSONArray order_status_array = data.getJSONArray("order_status");
                JSONArray order_year_array = data.getJSONArray("order_year");

                // Rebuilt on each successful response, so the filter screen receives the choices
                // from the latest reply.
                orderStatuses = new ArrayList<>();
                orderYears = new ArrayList<>();

                for (int i = 0; i < order_status_array.length(); i++) {
                    orderStatuses.add(order_status_array.getString(i));
                }
                for (int i = 0; i < order_year_array.length(); i++) {
                    orderYears.add(order_year_array.getString(i));
                }

                Log.d("-----", "order_status_array:" + orderStatuses);
                Log.d("-----", "order_year_array:" + orderYears);

                // Clears in place rather than reassigning, so the adapter created in onResume()
                // keeps seeing the same list.
                if (!orders.isEmpty()) {
                    orders.clear();
                }
                for (int i = 0; i < myOrderslist.length(); i++) {

                    // optString returns an empty string for a missing field, so each order's text
                    // values are non-null.
                    JSONObject date = myOrderslist.getJSONObject(i);
                    Catalog order = new Catalog();

                    order.setOrderNo(date.optString("Order_No").toString());
                    order.setStoreName(date.optString("Store_Name").toString());
                    order.setOrderDate(date.optString("Order_Date").toString());
                    order.setOrderTime(date.optString("Order_Time"));
                    order.setOrderAmount(date.optString("Order_Amount"));
                    order.setNetAmount(date.optString("Net_Amount"));

                    order.setHeaderDiscount(date.optString("Header_Discount"));
                    order.setOrderStatus(date.optString("Order_Status"));
                    order.setDeliveryCharges(date.optString("Delivery_Charges").toString());
                    order.setOfferDescription(date.optString("Offer_Desc", ""));
                    order.setStoreNo(date.optString("Store_No"));
                    order.setPaymentStatus(date.optString("Payment_Status"));
                    order.setPaymentType(date.optString("Payment_Type"));
                    order.setDeliveryDate(date.optString("Delivery_Date"));
                    order.setCustType(date.optString("Cust_Type"));
                    order.setFsoNo(date.optString("FSO_No"));
                    order.setOriginalOrderNo(date.optString("Original_Order_No"));

                    // A missing or non-array value gives an empty return list instead of null, so
                    // getReturnOrderNos().isEmpty() in the click handler stays valid.
                    JSONArray returnArray = date.optJSONArray("Return_Order_No");
                    ArrayList<Label> returnnoList = new ArrayList<>();
                    if (returnArray != null) {
                        for (int j = 0; j < returnArray.length(); j++) {
                            Label rno = new Label();
                            rno.setLabel(returnArray.optString(j));
                            returnnoList.add(rno);
                        }
                    }
                    order.setReturnOrderNos(returnnoList);

                    orders.add(order);
                }

            } else {
                // Any status other than "true" shows the empty layout and offers a way onward
                // based on where the screen was opened from: from "MainActivity" the submit button
                // leads to the category screen, and any other source gets the OK button, which
                // reopens the list with reset filters.
                progressLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
                filterButton.setVisibility(View.GONE);

                dividerView.setVisibility(View.GONE);

                Log.d("-----", "-----source:" + source);
                if (source.equals("MainActivity")) {
                    submitButton.setVisibility(View.VISIBLE);
                    okButton.setVisibility(View.GONE);
                } else {
                    submitButton.setVisibility(View.GONE);
                    okButton.setVisibility(View.VISIBLE);
                }
            }

            // Orders reach this check only after a "true" status. An empty orders array skips the
            // block, so the empty layout stays hidden as onResume left it.
            if (orders.size() > 0) {
                progressLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                // The adapter was bound to this same list in onResume, so a notify is enough to
                // show the refilled rows.
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
                if (AppConstants.loginType.equals("DO") || AppConstants.loginType == "DO") {
                    filterButton.setVisibility(View.GONE);
                } else
                    filterButton.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);

                emptyLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one of two body forms. Example: with customer number "C1" and source "MyorderFrag" the
     * body is CustNo "C1" plus Order_Status and Order_Year; with source "DOfrag", or no customer
     * number, it is CustNo "0", do set to the session's user number, and the same two filters, and
     * the user argument is not used.
     */
    public JSONObject buildOrderRequest(String user) {
        JSONObject request = new JSONObject();
        JSONObject jsonBody = new JSONObject();
        try {
            // The test compares string contents, so any source equal to "DOfrag" takes the DO
            // branch.
            if (session.getCustomerNo() != null && !"DOfrag".equals(source)) {
                jsonBody.put("CustNo", user);
                jsonBody.put("Order_Status", orderStatusFilter);
                jsonBody.put("Order_Year", orderYearFilter);
            } else {
                jsonBody.put("CustNo", "0");
                jsonBody.put("do", session.getUserNo());
                jsonBody.put("Order_Status", orderStatusFilter);
                jsonBody.put("Order_Year", orderYearFilter);
            }
            // The value returned and posted is the inner body; the get_orderlist wrapper appears
            // only in the log.
            request.put("get_orderlist", jsonBody);
            Log.d("get_orderlist_json", "-----get_orderlist_json:" + request.toString());
            Log.d("-----", "-----jsonBody:" + jsonBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody;
    }

    /**
     * Three cases decide the path. With a network, any cached entry for the URL is removed and a
     * POST is sent. With no network and no entry, the POST is still sent, so the error listener
     * reports the failure. With no network but an entry, the cached bytes are parsed and passed to
     * handleOrderResponse without a request.
     */
    public void fetchOrders(String user) {
        // Uses the cache of the app-wide Volley queue, looked up by the bare URL; the user value
        // is not part of that URL.
        Cache cache = AppController.getInstance().getRequestQueue().getCache();
        String url = getString(R.string.domain_name) + getString(R.string.My_Order);
        Entry entry = cache.get(url);
        Log.d("TAG", cache.toString());
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (entry != null) {
                cache.remove(url);
                Log.v("Cache url removed", url);
            }
        }
        Log.d("orderurl", getString(R.string.domain_name) + getString(R.string.My_Order) + user);
        if (AppUtils.isNetworkAvailable(getActivity()) || entry == null) {
            final JSONObject json = buildOrderRequest(user);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.POST,
                    url, json, new Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    // Progress and error layouts are hidden before parsing, so a null response
                    // leaves a screen with neither of them shown.
                    progressLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    if (response != null) {
                        handleOrderResponse(response);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Each error type first hides the progress layout; an AuthFailureError then
                    // returns without a message, and an error type not listed shows nothing
                    // either. The empty catch keeps a failure here, such as getString after the
                    // fragment is detached, from crashing the app.
                    try {
                        progressLayout.setVisibility(View.GONE);
                        VolleyLog.e("TAG", "Error: " + error.getMessage());
                        if (error instanceof NetworkError) {
                            showError(getString(R.string.NetworkError));
                        } else if (error instanceof ServerError) {
                            showError(getString(R.string.ServerError));
                        } else if (error instanceof AuthFailureError) {
                            return;
                        } else if (error instanceof ParseError) {
                            showError(getString(R.string.ServerError));
                        } else if (error instanceof NoConnectionError) {
                            showError(getString(R.string.NoConnectionError));
                        } else if (error instanceof TimeoutError) {
                            showError(getString(R.string.NoConnectionError));
                        }
                    } catch (Exception ex) {

                    }
                }
            }) {
                // Sends the headers from AppUtils.getAuthHeaders with this request.
                @Override
                public Map<String, String> getHeaders() {
                    return AppUtils.getAuthHeaders();
                }
            };
            // The retry policy waits 50 s, allows one retry, and with a backoff multiplier of 1.0
            // doubles the timeout to 100 s for that retry, so a failure can take about 150 s to
            // reach the error listener.
            int socketTimeout = 50000;
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    1, 1.0f);
            jsonObjReq.setRetryPolicy(policy);
            // Keeps this response out of Volley's cache.
            jsonObjReq.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(jsonObjReq);

        } else if (entry != null) {
            String data = null;
            try {
                // Cached bytes are decoded as UTF-8; a decoding or JSON failure is only logged,
                // and the progress layout set by onResume stays visible.
                data = new String(entry.data, "UTF-8");
                JSONObject json = new JSONObject(data.toString());
                Log.d("From Cache", data.toString());
                handleOrderResponse(json);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses contains, so any flag value holding "yes" shows the message. This runs once the
        // activity exists, so getContext() gives the host activity that the dialog's cast needs.
        if (AppUtils.orderPlacedFlag.contains("yes")) {
            // orderSummary reads the shared AppConfig fields that AppUtils.retryModel, the order
            // last paid online, fills.
            String message = "Your Order " + orderSummary.getStoreId() + " at " + orderSummary.getSessionKey()
                    + " is created." + " Order Amount is Rs " + orderSummary.getAppLanguage()
                    + ". Thanks for Shopping - " + orderSummary.getSessionKey();
            showDialog("Order Placed", message, getContext());
        }
    }

    /**
     * Leaves the list and empty layouts as they are and hides the filter button and divider; the
     * fade-in animation plays on the message view.
     */
    public void showError(String message) {
        errorLayout.setVisibility(View.VISIBLE);
        errorMessage.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        errorMessage.setFocusable(true);
        errorMessage.setAnimation(animation);
        errorMessage.setText(message);
        filterButton.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
    }

    /**
     * The args bundle is filled only in the branch that needs it.
     */
    @Override
    public void onClick(View view) {
        Fragment fragment = null;
        FragmentTransaction ft = null;
        Bundle args = new Bundle();
        if (view == submitButton) {
            ft = getActivity().getSupportFragmentManager().beginTransaction();
            // Replaces the activity's frame container and adds the change to the back stack, so
            // Back returns to this list.
            fragment = new CategoryFragment();
            ft.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
            ft.replace(R.id.frame, fragment);
            ft.addToBackStack(null);
            ft.commit();
        } else if (view == filterButton) {
            args.putStringArrayList("order_status_array", orderStatuses);
            args.putStringArrayList("order_year_array", orderYears);
            fragment = new FilterOrdersFragment();
            ((MainActivity) getActivity()).showFragmentWithArgs(fragment, args);
        } else if (view == okButton) {
            args.putString("source", "MyorderFrag");
            args.putString("OrderStatus", "All");
            args.putString("OrderYear", "null");
            fragment = new OrderListFragment();
            ((MainActivity) getActivity()).showFragmentWithArgs(fragment, args);
        }
    }

    /**
     * Runs on every return to this screen and fetches again each time, so the rows come from the
     * server instead of the previous display.
     */
    @Override
    public void onResume() {

        super.onResume();
        toolbarTitle.setText(getString(R.string.Order));

        Address2 defaultAddress = new Address2();
        ((MainActivity) getActivity()).updateWelcomeText();
        // Matches any login type containing "FSO", while the checks below compare with equals.
        if (AppConstants.loginType.contains("FSO")) {
            ((MainActivity) getActivity()).showRetailerGreeting(AppConstants.retailerName);
        }
        navigationView.getMenu().findItem(R.id.ActiveUser).setVisible(false);
        // Self logins see Favorite and addoutlet but not addtransaction, and other types get the
        // reverse; the block further down then sets addtransaction again for every type except
        // Self.
        if (AppConstants.loginType.equals("Self")) {
            navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
            navigationView.getMenu().findItem(R.id.Favorite).setVisible(true);
            navigationView.getMenu().findItem(R.id.addoutlet).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.Favorite).setVisible(false);
            navigationView.getMenu().findItem(R.id.addtransaction).setVisible(true);
            navigationView.getMenu().findItem(R.id.addoutlet).setVisible(false);
        }
        // Outlet is hidden for exactly one outlet or an FSO or DO login and shown for more than
        // one outlet otherwise; with no outlets and another login type it keeps its previous
        // visibility.
        if (AppConstants.outletNames.size() == 1 || AppConstants.loginType.equals("FSO") || AppConstants.loginType.equals("DO")) {
            navigationView.getMenu().findItem(R.id.Outlet).setVisible(false);
        } else if (AppConstants.outletNames.size() > 1) {
            navigationView.getMenu().findItem(R.id.Outlet).setVisible(true);
        }
        navigationView.getMenu().findItem(R.id.inventory).setVisible(false);
        if (AppConstants.supplierCount > 1) {
            navigationView.getMenu().findItem(R.id.Supplier).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.Supplier).setVisible(false);
        }
        navigationView.getMenu().findItem(R.id.ledger).setVisible(true);
        navigationView.getMenu().findItem(R.id.Logout).setVisible(true);
        navigationView.getMenu().findItem(R.id.address).setVisible(true);
        navigationView.getMenu().findItem(R.id.login).setVisible(false);
        navigationView.getMenu().findItem(R.id.profile).setVisible(true);
        navigationView.getMenu().findItem(R.id.feedback).setVisible(true);
        navigationView.getMenu().findItem(R.id.order).setVisible(true);
        navigationView.getMenu().findItem(R.id.transaction).setVisible(false);
        navigationView.getMenu().findItem(R.id.bulkorder).setVisible(false);
        navigationView.getMenu().findItem(R.id.home).setVisible(true);
        navigationView.getMenu().findItem(R.id.cart).setVisible(true);
        navigationView.getMenu().findItem(R.id.ActiveUser).setVisible(false);
        navigationView.getMenu().findItem(R.id.aboutapp).setVisible(true);

        // Applied after the settings above, so these lines override them. A DO login loses home,
        // cart and address, and its order, addtransaction, profile and ledger items depend on
        // whether the session has a customer number; other non-FSO types lose addtransaction, and
        // FSO keeps it.
        if (!AppConstants.loginType.equals("FSO")) {
            if (AppConstants.loginType.equals("DO")) {
                navigationView.getMenu().findItem(R.id.home).setVisible(false);
                navigationView.getMenu().findItem(R.id.cart).setVisible(false);
                navigationView.getMenu().findItem(R.id.address).setVisible(false);
                if (session.getCustomerNo() != null) {
                    navigationView.getMenu().findItem(R.id.order).setVisible(true);
                    navigationView.getMenu().findItem(R.id.addtransaction).setVisible(true);
                    navigationView.getMenu().findItem(R.id.profile).setVisible(true);
                    navigationView.getMenu().findItem(R.id.ledger).setVisible(true);
                } else {
                    navigationView.getMenu().findItem(R.id.order).setVisible(false);
                    navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
                    navigationView.getMenu().findItem(R.id.profile).setVisible(false);
                    navigationView.getMenu().findItem(R.id.ledger).setVisible(false);
                }
            } else {
                navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
            }
        } else {
            navigationView.getMenu().findItem(R.id.addtransaction).setVisible(true);
        }

        // FSO logins get a condensed title on the Retailer item; other types keep whatever it
        // already had.
        final MenuItem tabItem = navigationView.getMenu().findItem(R.id.Retailer);
        if (AppConstants.loginType.equals("FSO")) {
            tabItem.setTitleCondensed("Change Retailer/Buyer");
        }
        // Each fetch starts from the loading state. The list and adapter are rebuilt before
        // fetchOrders because its cache branch calls handleOrderResponse synchronously, and that
        // method needs the adapter bound to orders.
        progressLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        orders = new ArrayList<Catalog>();
        adapter = new OrderListAdapter(getActivity(), orders);
        listView.setAdapter(adapter);
        Log.d("-----", "-----OrderStatus & year:" + orderStatusFilter + " & " + orderYearFilter);
        // A null customer number is passed through, and buildOrderRequest then builds the DO form
        // of the body.
        fetchOrders(session.getCustomerNo());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long arg) {
                Bundle args = new Bundle();
                args.putString("order_date", orders.get(position).getOrderDate());
                args.putString("order_no", orders.get(position).getOrderNo());
                // position indexes orders, the list the adapter shows, and the chosen order's
                // date, number and return-order state go to the details screen.
                hasReturnOrder = !orders.get(position).getReturnOrderNos().isEmpty();
                args.putBoolean("ROrderExists", hasReturnOrder);
                Log.v("Order DET", orders.get(position).getOrderDate() + orders.get(position).getOrderNo());
                ((MainActivity) getActivity()).showFragmentWithArgs(new OrderDetailsFragment(), args);
            }
        });

    }
}
