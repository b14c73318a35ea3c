/*
 * Shows a retailer's credit summary and a list of ledger transactions filtered by tab, fetched in
 * two POST requests that run one after the other. onCreateView binds the views and calls
 * fetchOutstandingBalance. That response, from the network or from the Volley cache when offline,
 * goes to showOutstandingSummary, which fills the header and then calls fetchLedger. fetchLedger
 * passes its response to showLedger, which keeps the rows for the current tab, builds one list per
 * column in row order and hands them to LedgerAdapter. The summary sets creditLimit, and
 * showLedger reads it for each running balance, which is why the ledger request is sent only after
 * the summary has been handled.
 */
package com.callatia.b2b_demo.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.LedgerAdapter;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onResume casts the host activity to MainActivity, so this fragment must be attached to a
 * MainActivity or that cast throws.
 */
public class LedgerFragment extends android.support.v4.app.Fragment {
    /**
     * Of these views, only the ws-prefixed ones, outletNameView and hyphenView are changed by the
     * code here; the summary values are written into the ws-prefixed ones.
     */
    TextView storeNameView, creditLimitView, creditDaysView, outstandingBalanceView, wsStoreNameView, wsCreditLimitView, wsCreditDaysView, availableCreditView, availableBalanceView, outletNameView, hyphenView;
    TextView retailerNameView , wsRetailerNameView;
    String customerName, storeName, creditDays, storeNo, customerNo;
    private Context context;
    SessionManager sessionHelper;
    private View rootView;
    /**
     * These stay null until a summary response with status "true" has been parsed. showLedger
     * replaces a null creditLimit with 0.00 before it computes running balances.
     */
    Double creditLimit, outstandingBalance, creditBalance;
    ListView ledgerListView;
    /**
     * Created in onCreateView with the pattern "0.00", so 1234.5 prints as "1234.50" and -12000
     * prints as "-12000.00".
     */
    DecimalFormat amountFormat;
    /**
     * Selects which transaction types showLedger keeps. It is 0 when the fragment has no arguments
     * and 1 when arguments exist but carry no "tab_pos".
     */
    int tabPosition;

    /**
     * Index i in each of these lists describes the same ledger row. showLedger fills the raw
     * columns from the JSON, then appends the derived columns in the same row order, so the lists
     * must be cleared together and filled together.
     */
    ArrayList<String> transactionDates = new ArrayList<>();
    ArrayList<Date> parsedDates = new ArrayList<>();
    ArrayList<String> formattedDates = new ArrayList<>();
    ArrayList<String> transactionTypes = new ArrayList<>();
    ArrayList<String> typeLabels = new ArrayList<>();
    ArrayList<String> orderNos = new ArrayList<>();
    ArrayList<String> invoiceNos = new ArrayList<>();
    ArrayList<String> orderInvoiceNos = new ArrayList<>();
    ArrayList<String> extraNames = new ArrayList<>();
    ArrayList<Double> depositAmounts = new ArrayList<>();
    ArrayList<Double> withdrawAmounts = new ArrayList<>();
    ArrayList<Double> balanceAmounts = new ArrayList<>();
    ArrayList<Double> outstandingAmounts = new ArrayList<>();
    ArrayList<Double> outstandingBalances = new ArrayList<>();
    ArrayList<String> refNos = new ArrayList<>();
    ArrayList<String> branchNames = new ArrayList<>();
    ArrayList<String> bankNames = new ArrayList<>();
    ArrayList<String> depositModes = new ArrayList<>();
    ArrayList<String> remarks = new ArrayList<>();
    /**
     * Derived per row as creditLimit plus that row's Balance_Amt.
     */
    ArrayList<Double> runningBalances = new ArrayList<>();
    /**
     * Per-row amount, taken from a different JSON column depending on the transaction type (see
     * the dispatch in showLedger).
     */
    ArrayList<Double> amounts = new ArrayList<>();


    private String paramOne;
    private String paramTwo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_ledger, container, false);

        // Saved so that showLedger can pass it to the LedgerAdapter it builds later, from inside a
        // response callback.
        context = getActivity();
        sessionHelper = new SessionManager(getActivity());

        // Without this call the fragment takes no part in the options menu, and
        // onPrepareOptionsMenu would never run to hide the search action.
        setHasOptionsMenu(true);


        retailerNameView = (TextView) rootView.findViewById(R.id.tv_Retailer_Name);
        storeNameView = (TextView) rootView.findViewById(R.id.tv_Store_Name);
        creditLimitView = (TextView) rootView.findViewById(R.id.tv_Credit_Limit);
        creditDaysView = (TextView) rootView.findViewById(R.id.tv_Credit_Days);
        outstandingBalanceView = (TextView) rootView.findViewById(R.id.tv_Outstanding_Balance);
        outletNameView = (TextView) rootView.findViewById(R.id.tv_Outlet_Name);
        hyphenView = (TextView) rootView.findViewById(R.id.hyphen);

        wsRetailerNameView = (TextView) rootView.findViewById(R.id.tv_ws_Retailer_Name);
        wsStoreNameView = (TextView) rootView.findViewById(R.id.tv_ws_Store_Name);
        wsCreditLimitView = (TextView) rootView.findViewById(R.id.tv_ws_Credit_Limit);
        wsCreditDaysView = (TextView) rootView.findViewById(R.id.tv_ws_Credit_Days);
        availableCreditView = (TextView) rootView.findViewById(R.id.tv_ws_Avail_Cred);
        availableBalanceView = (TextView) rootView.findViewById(R.id.tv_ws_Outstanding_Bal);
        ledgerListView = (ListView) rootView.findViewById(R.id.ledgerListView);

        // The customer number and store number are sent in both request bodies and are also part
        // of both cache keys, so each customer's cached responses are stored apart.
        customerNo = sessionHelper.getCustomerNo();

        storeNo = AppConstants.storeNo;
        amountFormat = new DecimalFormat("0.00");

        // INVISIBLE hides the outlet label and its hyphen but keeps their space in the layout.
        // showOutstandingSummary fills the label only when an outlet name is set.
        if (AppConstants.selectedOutletName == null) {
            outletNameView.setVisibility(View.INVISIBLE);
            hyphenView.setVisibility(View.INVISIBLE);
        }

        // The ledger is fetched once the summary has answered, so its running balances use the limit.
        fetchOutstandingBalance();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
            // The "tab_pos" string is parsed as an integer, so it must hold digits or parseInt
            // throws NumberFormatException.
            tabPosition = Integer.parseInt(getArguments().getString("tab_pos", "1").toString());
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the search action while the ledger is on screen. This runs because
        // setHasOptionsMenu(true) was called in onCreateView.
        menu.findItem(R.id.action_search).setVisible(false);
    }


    /**
     * Writes the summary header from a response shaped as {"status": ..., "Data": ...}, then
     * starts the ledger request. It is called from fetchOutstandingBalance with either a network
     * response or a cached one.
     */
    public void showOutstandingSummary(JSONObject response) {


        Log.d("------onResponse", response.toString());


        try {

            // The response is turned into text and parsed again into a new JSONObject, so the code
            // below reads that new object rather than the one it was passed.
            JSONObject jsonObj = new JSONObject(response.toString());
            // optString returns an empty string when "status" is missing, so only the exact text
            // "true" fills the header. Any other value leaves the views and the credit fields as
            // they were.
            String status = jsonObj.optString("status");
            if (status.equals("true")) {
                // "Data" is read as text and parsed again. A nested object is returned by
                // getString as its JSON text, so the payload may arrive either as a nested object
                // or as an encoded string.
                String jsonResp = jsonObj.getString("Data");


                JSONObject outstandingObject = new JSONObject(jsonResp);
                customerName = outstandingObject.getString("Cust_Name");
                storeName = outstandingObject.getString("Store_Name");
                // getDouble throws JSONException when a key is missing or not numeric. The catch
                // below then skips the rest of the header, but the ledger is still requested.
                creditLimit = outstandingObject.getDouble("Credit_Limit");
                creditDays = outstandingObject.getString("Credit_Days");
                outstandingBalance = outstandingObject.getDouble("Outstanding_Balance_Amt");
                creditBalance = outstandingObject.getDouble("Credit_Balance_Amt");
                wsRetailerNameView.setText(customerName);
                if (AppConstants.selectedOutletName != null)
                    outletNameView.setText(AppConstants.selectedOutletName);
                wsStoreNameView.setText(storeName);
                // Each amount is the currency string resource followed by the two-decimal form.
                wsCreditLimitView.setText(getString(R.string.Rs) + amountFormat.format(creditLimit));
                wsCreditDaysView.setText(creditDays);
                availableBalanceView.setText(getString(R.string.Rs) + amountFormat.format(outstandingBalance));
                // Available credit is the limit plus the credit balance. For example, a limit of
                // 50000.00 and a credit balance of -12000.00 show 38000.00.
                availableCreditView.setText(getString(R.string.Rs) + amountFormat.format(creditLimit + creditBalance));

                // Text turns red only for negative values. A text colour set here is never reset
                // to another colour by this code.
                if (creditLimit < 0)
                    wsCreditLimitView.setTextColor(Color.RED);
                if (outstandingBalance < 0)
                    availableBalanceView.setTextColor(Color.RED);
                if (creditLimit + creditBalance < 0)
                    availableCreditView.setTextColor(Color.RED);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This call sits outside the try, so the ledger is requested even when the status is not
        // "true" or parsing failed. In that case creditLimit may still be null.
        fetchLedger();
    }

    /**
     * Requests the ledger rows for the current store and customer, then passes the JSON to
     * showLedger. It uses the cached response only when the device is offline and an entry exists;
     * otherwise it posts a new request.
     */
    public void fetchLedger() {

        Log.d("---Retailer's Ledger:", getString(R.string.domain_name) + getString(R.string.Get_Retailer_Ledger));
        // The dialog cannot be cancelled by the user, so it stays on screen until one of the
        // dismiss calls below runs.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.PleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.show();

        JSONObject params = new JSONObject();

        try {
            // The body key is spelled "cust_No" here. The cache key below must use the same
            // spelling for lookups to match.
            params.put("store_No", storeNo);
            params.put("cust_No", customerNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        String baseUrl = getString(R.string.domain_name) + getString(R.string.Get_Retailer_Ledger);
        // This key must match the value returned by the request's getCacheKey() override below, so
        // a response stored while online can be looked up here later. It uses "cust_No", the same
        // spelling sent in the body for this endpoint.
        String newCacheKey = baseUrl + "?store_No=" + AppConstants.storeNo + "&cust_No=" + sessionHelper.getCustomerNo();
        com.android.volley.Cache.Entry entry = cache.get(newCacheKey);

        Log.v("new Cache Key", newCacheKey);
        Log.v("Params", params.toString());

        // The cached response is used only while offline.
        if (AppUtils.isNetworkAvailable(getActivity()) || entry == null) {
            // POSTs the JSON params to the ledger endpoint. Volley calls the listener or the error
            // listener on the main thread.
            com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST,
                    getString(R.string.domain_name) + getString(R.string.Get_Retailer_Ledger), params,
                    new com.android.volley.Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is dismissed before parsing, so it closes even if
                            // showLedger finds nothing to show.
                            progressDialog.dismiss();

                            showLedger(response);


                        }
                    }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    try {
                        // The whole handler is wrapped in a catch that ignores every exception,
                        // for example getString throwing once the fragment is no longer attached.
                        progressDialog.dismiss();
                        com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                        // Only the first matching branch shows a toast. AuthFailureError and
                        // ParseError show nothing, and a timeout reuses the no-connection message.
                        if (error instanceof com.android.volley.NetworkError) {
                            AppUtils.showToast(LedgerFragment.this.getString(R.string.NetworkError), LedgerFragment.this.getActivity());
                        } else if (error instanceof com.android.volley.ServerError) {
                            AppUtils.showToast(LedgerFragment.this.getString(R.string.ServerError), LedgerFragment.this.getActivity());
                        } else if (error instanceof com.android.volley.AuthFailureError) {

                        } else if (error instanceof com.android.volley.ParseError) {

                        } else if (error instanceof com.android.volley.NoConnectionError) {
                            AppUtils.showToast(LedgerFragment.this.getString(R.string.NoConnectionError), LedgerFragment.this.getActivity());
                        } else if (error instanceof com.android.volley.TimeoutError) {
                            AppUtils.showToast(LedgerFragment.this.getString(R.string.NoConnectionError), LedgerFragment.this.getActivity());
                        }
                    } catch (Exception ignored) {

                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {

                    // Every request carries the headers from AppUtils.getAuthHeaders. The
                    // endpoint's credentials are kept there, not in this fragment.
                    Map<String, String> headers = AppUtils.getAuthHeaders();
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    // Tells the server that the body is JSON text in UTF-8.
                    return "application/json; charset=utf-8";
                }

                @Override
                public String getCacheKey() {
                    // Replaces Volley's default key, so the stored response is filed under the
                    // same key that the offline lookup above builds.
                    return newCacheKey;
                }
            };

            // Timeout of 50000 ms, one retry and a backoff multiplier of 1, so there are at most
            // two attempts of about 50 seconds each.
            jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1));
            // Lets Volley store a successful response under getCacheKey, so it can later be read
            // by the offline branch.
            jsonObjReq.setShouldCache(true);
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        } else {
            try {
                String data = null;

                // The cached entry holds the raw response bytes. They are decoded as UTF-8 and
                // parsed into the same JSON shape that the network path delivers.
                data = new String(entry.data, "UTF-8");
                JSONObject jsonObject = new JSONObject(data.toString());

                Log.d("Ledger From Cache", data.toString());

                // Dismissed only after the cached text parses. The listener runs synchronously
                // here, within the call that began in onCreateView or in a response callback.
                progressDialog.dismiss();
                showLedger(jsonObject);


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the credit summary and hands it to showOutstandingSummary, which then chains
     * fetchLedger. If the request fails, the error handler calls fetchLedger directly, so the
     * ledger is still requested without a summary.
     */
    public void fetchOutstandingBalance() {


        Log.d("---In Volley WS call:", getString(R.string.domain_name) + getString(R.string.Get_Retailer_Outstanding_Bal));

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.PleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.show();

        JSONObject params = new JSONObject();
        try {
            params.put("store_No", storeNo);
            // The lower-case "cust_no" spelling must also be used in the cache key below so that
            // the two match.
            params.put("cust_no", customerNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        String baseUrl = getString(R.string.domain_name) + getString(R.string.Get_Retailer_Outstanding_Bal);
        // This endpoint sends "cust_no" in lower case, so its key uses that spelling too. It must
        // match the getCacheKey() override below, or the offline lookup will never find the stored
        // response.
        String newCacheKey = baseUrl + "?store_No=" + AppConstants.storeNo + "&cust_no=" + sessionHelper.getCustomerNo();
        com.android.volley.Cache.Entry entry = cache.get(newCacheKey);

        Log.v("new Cache Key", newCacheKey);
        Log.v("Params", params.toString());

        // The cached response is used only while offline.
        if (AppUtils.isNetworkAvailable(getActivity()) || entry == null) {
            com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST,
                    getString(R.string.domain_name) + getString(R.string.Get_Retailer_Outstanding_Bal), params,
                    new com.android.volley.Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();
                            // A screen already left neither shows the summary nor loads the ledger.
                            if (!isAdded()) {
                                return;
                            }

                            // This call goes on to request the ledger, so a successful summary
                            // always leads to a ledger request.
                            showOutstandingSummary(response);


                        }
                    }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    try {
                        progressDialog.dismiss();
                        // Loads the ledger even though the summary failed. creditLimit is then
                        // still null (unless set earlier), so showLedger uses 0.00 and each
                        // running balance equals the row's own balance.
                        fetchLedger();
                        com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                        if (error instanceof com.android.volley.NetworkError) {
                            AppUtils.showToast(LedgerFragment.this.getString(R.string.NetworkError), LedgerFragment.this.getActivity());
                        } else if (error instanceof com.android.volley.ServerError) {
                            AppUtils.showToast(LedgerFragment.this.getString(R.string.ServerError), LedgerFragment.this.getActivity());
                        } else if (error instanceof com.android.volley.AuthFailureError) {

                        } else if (error instanceof com.android.volley.ParseError) {

                        } else if (error instanceof com.android.volley.NoConnectionError) {
                            AppUtils.showToast(LedgerFragment.this.getString(R.string.NoConnectionError), LedgerFragment.this.getActivity());
                        } else if (error instanceof com.android.volley.TimeoutError) {
                            AppUtils.showToast(LedgerFragment.this.getString(R.string.NoConnectionError), LedgerFragment.this.getActivity());
                        }
                    } catch (Exception ignored) {

                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {

                    Map<String, String> headers = AppUtils.getAuthHeaders();
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public String getCacheKey() {
                    return newCacheKey;
                }
            };

            // Same policy as the ledger request: one retry, 50000 ms timeout, no backoff growth.
            jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1));
            jsonObjReq.setShouldCache(true);
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        } else {
            try {
                String data = null;

                // Decodes the stored summary so that showOutstandingSummary can handle it exactly
                // like a network response.
                data = new String(entry.data, "UTF-8");
                JSONObject jsonObject = new JSONObject(data.toString());

                Log.d("Outstanding From Cache", data.toString());

                progressDialog.dismiss();
                showOutstandingSummary(jsonObject);


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Rebuilds every per-row list from a ledger response, keeping only the current tab's
     * transaction types, derives the label, suffix, amount and running balance for each row, and
     * installs a new LedgerAdapter. If the status is not "true", the list view keeps its old
     * adapter.
     */
    public void showLedger(JSONObject response) {
        try {
            Log.d("------onResponse", response.toString());

            JSONArray jsonArray = null;
            JSONObject jsonObject = null;


            JSONObject jsonObj = new JSONObject(response.toString());
            String status = jsonObj.optString("status");
            if (status.equals("true")) {
                String jsonResp = jsonObj.getString("Data");


                // "Data" is parsed as a JSON array. Each element must have all the keys read
                // below, or getString or getDouble throws and the whole refresh stops.
                jsonArray = new JSONArray(jsonResp);

                // The lists are fields reused across calls, so they are emptied before the refill.
                // Otherwise a second response would append its rows after the first and the
                // indexes would run past the new data.
                if (!transactionDates.isEmpty() || !transactionTypes.isEmpty() || !orderNos.isEmpty() || !depositAmounts.isEmpty() || !withdrawAmounts.isEmpty() || !balanceAmounts.isEmpty() || !outstandingAmounts.isEmpty()
                        || !outstandingBalances.isEmpty() || !refNos.isEmpty() || !branchNames.isEmpty() || !bankNames.isEmpty() || !depositModes.isEmpty() || !remarks.isEmpty() || !amounts.isEmpty() || !runningBalances.isEmpty() || !invoiceNos.isEmpty() || !orderInvoiceNos.isEmpty() || !extraNames.isEmpty() || !typeLabels.isEmpty()) {

                    transactionDates.clear();
                    transactionTypes.clear();
                    orderNos.clear();
                    depositAmounts.clear();
                    withdrawAmounts.clear();
                    balanceAmounts.clear();
                    outstandingAmounts.clear();
                    outstandingBalances.clear();
                    refNos.clear();
                    branchNames.clear();
                    bankNames.clear();
                    depositModes.clear();
                    remarks.clear();
                    amounts.clear();
                    runningBalances.clear();
                    invoiceNos.clear();
                    orderInvoiceNos.clear();
                    extraNames.clear();
                    typeLabels.clear();
                    // parsedDates and formattedDates are cleared in the same block. Whenever they
                    // hold data, transactionTypes also holds data, so the check above still covers
                    // them.
                    parsedDates.clear();
                    formattedDates.clear();

                }


                Log.v("Tab pos", String.valueOf(tabPosition));
                // Rows that do not belong to the current tab, or with tabPosition outside 0 and 1,
                // are skipped, so every raw list grows by exactly one entry for each row kept.
                for (int i = 0; i < jsonArray.length(); i++) {

                    jsonObject = jsonArray.getJSONObject(i);
                    Log.v("Type", jsonObject.getString("Transaction_Type"));

                    // Tab 0 keeps payments, orders, opening balance and reversed orders; tab 1 keeps payments, bills and notes.
                    if (tabPosition == 0 && (jsonObject.getString("Transaction_Type").equals("1") || jsonObject.getString("Transaction_Type").equals("2") || jsonObject.getString("Transaction_Type").equals("4") || jsonObject.getString("Transaction_Type").equals("5") )) {

                        transactionDates.add(jsonObject.getString("Transaction_Date"));
                        transactionTypes.add(jsonObject.getString("Transaction_Type"));
                        orderNos.add(jsonObject.getString("Order_NO"));
                        invoiceNos.add(jsonObject.getString("Invoice_No"));
                        depositAmounts.add(jsonObject.getDouble("Deposit_Amt"));
                        withdrawAmounts.add(jsonObject.getDouble("Withdraw_Amt"));
                        balanceAmounts.add(jsonObject.getDouble("Balance_Amt"));
                        outstandingAmounts.add(jsonObject.getDouble("Outstanding_Amt"));
                        outstandingBalances.add(jsonObject.getDouble("Outstanding_Balance_Amt"));
                        refNos.add(jsonObject.getString("Ref_No"));
                        branchNames.add(jsonObject.getString("Branch_Name"));
                        bankNames.add(jsonObject.getString("Bank_Name"));
                        depositModes.add(jsonObject.getString("Deposit_Mode"));
                        remarks.add(jsonObject.getString("Remark"));
                    } else if (tabPosition == 1 && (jsonObject.getString("Transaction_Type").equals("3") || jsonObject.getString("Transaction_Type").equals("6") || jsonObject.getString("Transaction_Type").equals("7") || jsonObject.getString("Transaction_Type").equals("1"))) {

                        transactionDates.add(jsonObject.getString("Transaction_Date"));
                        transactionTypes.add(jsonObject.getString("Transaction_Type"));
                        orderNos.add(jsonObject.getString("Order_NO"));
                        invoiceNos.add(jsonObject.getString("Invoice_No"));
                        depositAmounts.add(jsonObject.getDouble("Deposit_Amt"));
                        withdrawAmounts.add(jsonObject.getDouble("Withdraw_Amt"));
                        balanceAmounts.add(jsonObject.getDouble("Balance_Amt"));
                        outstandingAmounts.add(jsonObject.getDouble("Outstanding_Amt"));
                        outstandingBalances.add(jsonObject.getDouble("Outstanding_Balance_Amt"));
                        refNos.add(jsonObject.getString("Ref_No"));
                        branchNames.add(jsonObject.getString("Branch_Name"));
                        bankNames.add(jsonObject.getString("Bank_Name"));
                        depositModes.add(jsonObject.getString("Deposit_Mode"));
                        remarks.add(jsonObject.getString("Remark"));

                    }


                } // end of for


                // Incoming dates are parsed with the pattern "yyyy-MM-dd hh:mm:ss" and shown with
                // "dd-MMM-yyyy", that is day, short month name and year.
                SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd-MMM-yyyy");

                // Exactly one entry is added per kept row, with null on failure, so
                // parsedDates.get(i) lines up with transactionDates.get(i).
                for (int i = 0; i < transactionTypes.size(); i++) {
                    try {

                        parsedDates.add(inputDateFormat.parse(transactionDates.get(i)));


                    } catch (ParseException e) {
                        // A date in another form keeps its place, shown as it came.
                        parsedDates.add(null);
                        e.printStackTrace();
                    }
                }

                for(int i = 0; i < transactionTypes.size(); i++)
                {
                    // A parsed date is reformatted; a null entry falls back to the original text.
                    formattedDates.add(parsedDates.get(i) == null ? transactionDates.get(i) : outputDateFormat.format(parsedDates.get(i)));

                    // This guards the case where the summary was never parsed, so that the
                    // addition below does not throw on unboxing null.
                    if(creditLimit == null)
                    {
                        creditLimit = 0.00;

                    }
                    // The running balance is the credit limit plus the row's balance, e.g. a limit
                    // of 50000.00 and a balance of -12000.00 give 38000.00. If the summary failed,
                    // the limit counts as 0.00 and the figure is just the row's balance.
                    runningBalances.add(creditLimit + balanceAmounts.get(i));

                    // The type decides both the label and which amount column is shown. Types 1
                    // and 5 use Deposit_Amt, 2 uses Withdraw_Amt, 3, 6 and 7 use Outstanding_Amt,
                    // and 4 uses Balance_Amt.
                    if(transactionTypes.get(i).equals("1")) {

                        amounts.add(depositAmounts.get(i));
                        // The deposit mode picks the label and the suffix. Modes 1 and 2 append
                        // the Ref_No, so mode 2 with reference 123456 gives " (Cheque# 123456)".
                        // Mode 4 is labelled "Cash Payment", and modes 3, 5, 6 and 7 are labelled
                        // "Payment" with no suffix.
                        if (depositModes.get(i).equals("1")) {
                            typeLabels.add("Payment");
                            orderInvoiceNos.add(" (NEFT# "+ refNos.get(i) + ")");

                        }
                        else if ( depositModes.get(i).equals("2"))  {
                            typeLabels.add("Payment");
                            orderInvoiceNos.add(" (Cheque# "+ refNos.get(i) + ")");

                        }

                        else if ( depositModes.get(i).equals("3"))  {
                            typeLabels.add("Payment");
                            orderInvoiceNos.add("");

                        }

                        else if ( depositModes.get(i).equals("4"))  {
                            typeLabels.add("Cash Payment");
                            orderInvoiceNos.add("");

                        }
                        else if ( depositModes.get(i).equals("5"))  {
                            typeLabels.add("Payment");
                            orderInvoiceNos.add("");

                        }
                        else if ( depositModes.get(i).equals("6"))  {
                            typeLabels.add("Payment");
                            orderInvoiceNos.add("");
                        }
                        else if ( depositModes.get(i).equals("7"))  {
                            typeLabels.add("Payment");
                            orderInvoiceNos.add("");
                        }
                    }
                    else if(transactionTypes.get(i).equals("2")) {
                        amounts.add(withdrawAmounts.get(i));
                        typeLabels.add("Order");
                        // Orders show their Order_NO in brackets, for example " (A17)".
                        orderInvoiceNos.add(" ("+ orderNos.get(i) + ")");
                    }
                    else if(transactionTypes.get(i).equals("3")) {
                        amounts.add(outstandingAmounts.get(i));
                        typeLabels.add("Bill");
                        // Bills show their Invoice_No in brackets instead of an order number.
                        orderInvoiceNos.add(" ("+ invoiceNos.get(i) + ")");
                    }
                    else if(transactionTypes.get(i).equals("4")) {
                        amounts.add(balanceAmounts.get(i));
                        typeLabels.add("Opening Balance");
                        orderInvoiceNos.add("");
                    }
                    else if(transactionTypes.get(i).equals("5")) {
                        amounts.add(depositAmounts.get(i));
                        typeLabels.add("Reverse Order");
                        orderInvoiceNos.add("");
                    }
                    else if(transactionTypes.get(i).equals("6")) {
                        amounts.add(outstandingAmounts.get(i));
                        typeLabels.add("Debit Note");
                        orderInvoiceNos.add("");
                    }
                    else if(transactionTypes.get(i).equals("7")) {
                        amounts.add(outstandingAmounts.get(i));
                        typeLabels.add("Credit Note");
                        orderInvoiceNos.add("");
                    }
                }


                Log.d("-----inputDateFormat", "-----inputDateFormat" + parsedDates);
                Log.d("-----Formatted_Date", "-----Formatted_Date" + formattedDates);
                Log.d("-----Transaction_Date", "-----Transaction_Date" + transactionDates);
                Log.d("-----Transaction_Type", "-----Transaction_Type" + transactionTypes);
                Log.d("-----Order_No", "-----Order_No" + orderNos);
                Log.d("-----Deposit_Amt", "-----Deposit_Amt" + depositAmounts);
                Log.d("-----Withdraw_Amt", "-----Withdraw_Amt" + withdrawAmounts);
                Log.d("-----Balance_Amt", "-----Balance_Amt" + balanceAmounts);
                Log.d("-----Outstanding_Amt", "-----Outstanding_Amt" + outstandingAmounts);
                Log.d("-----Ref_No", "-----Ref_No" + refNos);
                Log.d("-----Branch_Name", "-----Branch_Name" + branchNames);
                Log.d("-----Bank_Name", "-----Bank_Name" + bankNames);
                Log.d("-----Remark", "-----Remark" + remarks);

                Log.d("-----Deposit size", "" + depositAmounts.size());
                Log.d("-----Deposit Mode size", "" + depositModes.size());
                Log.d("-----S size", "" +typeLabels.size());
                Log.d("-----", "OrderInvoice_No size" + orderInvoiceNos.size());
                Log.d("-----", "temp size" + amounts.size());

                // The adapter is given the list fields themselves, so the next call to showLedger
                // clears and refills the same lists before it installs a new adapter.
                LedgerAdapter ledgerAdapter = new LedgerAdapter(context, formattedDates, typeLabels, amounts, outstandingBalances, runningBalances, orderInvoiceNos);
                ledgerListView.setAdapter(ledgerAdapter);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }



    @Override
    public void onDetach() {
        super.onDetach();

    }


    @Override
    public void onResume() {
        // The toolbar title is set on every resume, which restores the "Ledger" title when the
        // user returns to this screen.
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.Ledger));

    }

}
