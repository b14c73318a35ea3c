/*
 * Lets the user pick one order and invoice row for a customer and store, then posts a payment
 * transaction against it. onCreate copies the payment details from the fragment arguments into
 * fields. onCreateView builds the list and calls loadOrderInvoices, which either posts cust_no and
 * store_no through the shared Volley queue or, when offline, reuses a cached reply; the JSON then
 * goes to handleOrderResponse. Tapping a row asks for confirmation, and submitTransaction sends
 * the body from buildTransactionJson; a reply flag containing "1" switches the host MainActivity
 * to RetailerTabFragment. Arguments must be set before creation, because the load in onCreateView
 * reads custId and storeId.
 */
package com.callatia.b2b_demo.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.InvoiceListAdapter;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTransactionFragment2 extends android.support.v4.app.Fragment {
    private View rootView;
    SessionManager utils;
    ListView orderInvoiceList;
    private Context context;
    TextView orderNoView;
    TextView invoiceNoView;
    TextView amountView;
    /**
     * Text of the last tapped row. The Yes callback reads these fields when pressed rather than
     * capturing them, so they always hold the most recently tapped row.
     */
    String selectedOrderNo;
    String selectedInvoiceNo;
    String selectedAmount;
    /**
     * Parallel lists filled by handleOrderResponse: index k in each list comes from the same
     * Order_Details entry, and all three are passed together to the adapter.
     */
    ArrayList<String> orderNos = new ArrayList<String>();
    ArrayList<String> invoiceNos= new ArrayList<String>();
    ArrayList<String> amounts = new ArrayList<String>();
    /**
     * Payment details copied from the arguments in onCreate and written into the request by
     * buildTransactionJson. They stay null or 0 when no arguments were supplied.
     */
    int trans_type;
    String custId, storeId, fsoId, amt,utrNo,chequeNo,bankName,branchName;
    /**
     * Selects which reference fields buildTransactionJson sends: 1 uses utrNo, 2 uses chequeNo, 4
     * sends "NA" for cheque and bank.
     */
    int paymentMode;
    String remark,paymentDate;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_transaction_order_invoice, container, false);
        // Stored for handleOrderResponse, which builds the adapter from this context after the
        // network reply arrives.
        context = getActivity();
        utils = new SessionManager(getActivity());
        setHasOptionsMenu(true);

        orderNoView = (TextView) rootView.findViewById(R.id.orderNo_tv);
        invoiceNoView = (TextView) rootView.findViewById(R.id.invoiceNo_tv);
        amountView = (TextView) rootView.findViewById(R.id.amount_tv);
        // Column header combining the label with the currency string resource.
        amountView.setText("Amount("+getString(R.string.Rs)+")");

        orderInvoiceList = (ListView) rootView.findViewById(R.id.OrderInvoiceListView);
        // Runs here because it needs the list view found above; it also relies on onCreate having
        // already filled custId and storeId.
        loadOrderInvoices();
        orderInvoiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long index) {

                // Values are taken from the tapped row's text views, not from the backing lists,
                // so they are the displayed strings.
                TextView single_orderNo = (TextView) view.findViewById(R.id.orderNo_ws_tv);
                TextView single_invoiceNo = (TextView) view.findViewById(R.id.invoiceNo_ws_tv);
                TextView single_amount = (TextView) view.findViewById(R.id.amount_ws_tv);

                selectedOrderNo = single_orderNo.getText().toString();
                selectedInvoiceNo = single_invoiceNo.getText().toString();
                selectedAmount = single_amount.getText().toString();

                Log.d("-------" , "-----single_orderNo in OnItemClickListener" + selectedOrderNo);
                Log.d("-------" , "-----single_invoiceNo in OnItemClickListener" + selectedInvoiceNo);
                Log.d("-------" , "-----single_amount in OnItemClickListener" + selectedAmount);

                android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
                alertDialog.setMessage("Do you want to add this transaction?");
                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Called only after the dialog is dismissed, so the two dialogs never show
                        // at once.
                        submitTransaction(selectedOrderNo, selectedInvoiceNo, selectedAmount);

                    }

                });
                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }

                });

                final android.support.v7.app.AlertDialog alert = alertDialog.create();
                alert.show();

            }

        });

        return rootView;
    }

    /**
     * Builds {"transaction_details": {...}} from the fields set in onCreate plus the given order
     * and invoice numbers. If a JSONException is thrown, the partly filled object is still
     * returned.
     */
    public JSONObject buildTransactionJson(String orderNo, String invoiceNo, String amount) {

        Log.d("-------" , "-----orderNo in generatejsonForAddTransaction" + orderNo);
        Log.d("-------" , "-----invoiceNo in generatejsonForAddTransaction" + invoiceNo);
        Log.d("-------" , "-----amt in generatejsonForAddTransaction" + amount);

        JSONObject requestBody = new JSONObject();
        JSONObject transaction_details = new JSONObject();

        try {

            // Trans_Amt comes from the amt field, not from the amount parameter, which is only
            // logged.
            transaction_details.put("Transaction_Type", trans_type);
            transaction_details.put("Store_No", storeId);
            transaction_details.put("Cust_No", custId);
            transaction_details.put("FSO_No", fsoId);
            transaction_details.put("Trans_Amt", amt);
            transaction_details.put("Payment_Mode", paymentMode);

            // Defaults to "NA" and is replaced by branchName for every mode except 4.
            String str_branch = "NA";
            // Mode 4 sends "NA" for both cheque and bank. Any other mode sends bankName, and modes
            // other than 1 and 2 (for example 3) add no Cheque_No key at all.
            if(paymentMode == 4){

                transaction_details.put("Cheque_No", "NA");
                transaction_details.put("Bank_Name", "NA");

            }
            else {

                // UTR
                if(paymentMode == 1){
                    // The UTR number is sent under the Cheque_No key, which both modes share.
                    transaction_details.put("Cheque_No", utrNo);
                }

                // Cheque
                if(paymentMode == 2){
                    transaction_details.put("Cheque_No", chequeNo);
                }

                transaction_details.put("Bank_Name", bankName);
                str_branch = branchName;

            }

            transaction_details.put("Branch_Name", str_branch);
            transaction_details.put("Remark", remark);
            transaction_details.put("Payment_Date", paymentDate);
            transaction_details.put("Order_No", orderNo);
            transaction_details.put("Invoice_No", invoiceNo);

            requestBody.put("transaction_details", transaction_details);

            Log.d("transaction details", requestBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestBody;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every payment field keeps its default, so the request bodies are built
        // with null ids and mode 0.
        if ((getArguments() != null))
        {
            // The transaction type is read from the "deposit" key, and 0 is used if that key is
            // absent.
            trans_type = getArguments().getInt("deposit");
            custId =  getArguments().getString("Cust_No");
            storeId =  getArguments().getString("Store_No");
            fsoId =  getArguments().getString("FSO_No");
            amt =  getArguments().getString("str_Amount");
            paymentMode =  getArguments().getInt("Payment_Flag");
            utrNo = getArguments().getString("str_UTR_No");
            chequeNo = getArguments().getString("str_Cheque_No");
            bankName = getArguments().getString("str_Bank_Name");
            branchName = getArguments().getString("str_Branch_Name");
            remark = getArguments().getString("str_Remark");
            paymentDate = getArguments().getString("finalDate");
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the shared search action while this screen is showing.
        MenuItem search = menu.findItem(R.id.action_search);
        search.setVisible(false);
    }

    /**
     * Expects {"status":"true","data":"<json text>"}: data is a string that is parsed a second
     * time to reach Order_Details. Each call replaces the three lists and the adapter rather than
     * appending to them.
     */
    public void handleOrderResponse(JSONObject response) {
        Log.d("------onResponse", response.toString());
        try {
            JSONObject requestBody = new JSONObject(response.toString());
            // optString returns "" when status is missing, so a missing status takes the error
            // branch.
            if ((requestBody.optString("status")).equals("true")) {

                String str_data = requestBody.getString("data");
                JSONObject requestBody1 = new JSONObject(str_data);
                JSONArray orderDetails = requestBody1.getJSONArray("Order_Details");
                orderNos = new ArrayList<String>();
                invoiceNos = new ArrayList<String>();
                amounts = new ArrayList<String>();

                for (int k = 0; k < orderDetails.length(); k++) {
                    JSONObject list = orderDetails.getJSONObject(k);
                    // optString puts "" for a missing field, so every entry still adds one value
                    // to each list and the indexes stay aligned.
                    orderNos.add(list.optString("Order_No"));
                    invoiceNos.add(list.optString("Invoice_No"));
                    amounts.add(list.optString("Amount"));
                }
                InvoiceListAdapter adapter = new InvoiceListAdapter(context, orderNos, invoiceNos, amounts);
                orderInvoiceList.setAdapter(adapter);
            } else {
                // Uses the server's message when present, otherwise the fixed fallback text.
                AppUtils.showAlert("Error", response.optString("message", "Please try again later."), getActivity());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // here we will load order invoice list
    public void loadOrderInvoices() {
        // Fetches the invoice list with a blocking progress dialog that every path dismisses,
        // except a cached reply that fails to parse.
        Log.d("---In Volley WS call:", getString(R.string.domain_name) + getString(R.string.Get_Retailer_Invoices));

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.PleaseWait));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("cust_no", custId);
            jsonBody.put("store_no", storeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Caching Implementation
        com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        String httpString = getString(R.string.domain_name) + getString(R.string.Get_Retailer_Invoices);
        // Cache key made of the URL plus cust_no and store_no, so each customer and store pair has
        // its own cached reply; for example, cust 5 and store 9 give URL?cust_no=5&store_no=9.
        String key = httpString + "?" + "cust_no=" + custId + "&" + "store_no=" + storeId;
        com.android.volley.Cache.Entry entry = cache.get(key);
        Log.v("new Cache Key", key);
        Log.v("Params", (jsonBody.toString()));
        // When online, the old entry is dropped so the request below fetches and caches a fresh
        // copy.
        if (AppUtils.isNetworkAvailable(getActivity()) && entry != null) {
            cache.remove(key);
            Log.v("Cache url removed", httpString);
        }


        // Only when offline and an entry exists is the cached reply shown. Being offline with no
        // entry still sends the request, which then fails into the error listener.
        if (!AppUtils.isNetworkAvailable(getActivity()) && (entry != null)) {
            try {
                // entry.data holds the raw response bytes saved by the request queue. They are
                // decoded as UTF-8 to match the charset declared in the request's content type.
                String data = new String(entry.data, "UTF-8");
                JSONObject dataJsonObj = new JSONObject(data.toString());
                Log.d("From Cache", data.toString());
                dialog.dismiss();
                handleOrderResponse(dataJsonObj);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Posts the JSON body to the invoice endpoint; the success path dismisses the dialog
            // before filling the list.
            com.android.volley.toolbox.JsonObjectRequest jsonObjRequest1 = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST, getString(R.string.domain_name) + getString(R.string.Get_Retailer_Invoices), jsonBody, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    dialog.dismiss();
                    handleOrderResponse(response);
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    try {
                        dialog.dismiss();
                        com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                        String res;
                        // Each toast branch maps one Volley error class to a string resource. Auth
                        // and parse failures show nothing, and timeouts reuse the no-connection
                        // text.
                        if (error instanceof com.android.volley.NetworkError) {
                            res = AddTransactionFragment2.this.getString(R.string.NetworkError);
                            AppUtils.showToast(res, getActivity());
                        } else if (error instanceof com.android.volley.ServerError) {
                            res = AddTransactionFragment2.this.getString(R.string.ServerError);
                            AppUtils.showToast(res, getActivity());
                        } else if (error instanceof com.android.volley.AuthFailureError) {
                        } else if (error instanceof com.android.volley.ParseError) {
                        } else if (error instanceof com.android.volley.NoConnectionError) {
                            res = AddTransactionFragment2.this.getString(R.string.NoConnectionError);
                            AppUtils.showToast(res, getActivity());
                        } else if (error instanceof com.android.volley.TimeoutError) {
                            res = AddTransactionFragment2.this.getString(R.string.NoConnectionError);
                            AppUtils.showToast(res, getActivity());
                        }
                    } catch (Exception ec) {
                    }

                }
            }) {

                private final String PROTOCOL_CHARSET = "utf-8";
                private final String PROTOCOL_CONTENT_TYPE =
                        String.format("application/json; charset=%s", PROTOCOL_CHARSET);

                @Override
                public String getBodyContentType() {
                    return PROTOCOL_CONTENT_TYPE;
                }

                @Override
                public String getCacheKey() {
                    // Returns the same key built above, so the reply is stored where the offline
                    // branch looks for it.
                    return key;
                }

                @Override
                public Map<String, String> getHeaders() {
                    // Both endpoints send the same authorization headers from AppUtils.
                    return AppUtils.getAuthHeaders();
                }
            };
            //Timeout: 50 secs
            jsonObjRequest1.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));
            // Caching is required so the offline branch above has something to read.
            jsonObjRequest1.setShouldCache(true);
            AppController.getInstance().addToRequestQueue(jsonObjRequest1);
        }
    }

    /**
     * Sends the payment for the confirmed row. It must run after onCreate, since the body is built
     * from the argument fields.
     */
    public void submitTransaction(String orderNo, String invoiceNo, String amount) {

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.PleaseWait));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Log.d("-------" , "-----on in WS call" + orderNo);
        Log.d("-------" , "-----in in WS call" + invoiceNo);
        Log.d("-------" , "-----a in WS call" + amount);

        JSONObject jsonBody;
        jsonBody = buildTransactionJson(orderNo, invoiceNo, amount);
        Log.d("addTransaction_object:", jsonBody.toString());
        Log.d("order", getString(R.string.domain_name) + getString(R.string.Add_Store_Transaction));
        com.android.volley.toolbox.JsonObjectRequest jsonObjRequest1 = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST, getString(R.string.domain_name) + getString(R.string.Add_Store_Transaction), jsonBody, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                // The fragment may already be detached when the reply arrives, and the toast and
                // fragment switch below both need the activity.
                if (getActivity() == null) {
                    return;
                }
                try {
                    Log.d("onResponse", response.toString());
                    // The response is re-parsed from its string form, and a missing flag gives "".
                    String flag = new JSONObject(response.toString()).optString("flag").toString();
                    // Any flag containing the character 1 counts as success; for example, "1" and
                    // "10" both pass, while "0" and "" fail.
                    if (flag.contains("1")) {
                        Toast.makeText(getActivity(), "Payment is successful", Toast.LENGTH_SHORT).show();
                        ((MainActivity) getActivity()).showFragment(new RetailerTabFragment());

                    } else {
                        // Failure leaves the user on this screen so another row can be tried.
                        Toast.makeText(getActivity(), "Error, Sorry! something wrong, please try again", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                try {
                    dialog.dismiss();
                    com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                    String res;
                    if (error instanceof com.android.volley.NetworkError) {
                        res = AddTransactionFragment2.this.getString(R.string.NetworkError);
                        AppUtils.showToast(res, getActivity());
                    } else if (error instanceof com.android.volley.ServerError) {
                        res = AddTransactionFragment2.this.getString(R.string.ServerError);
                        AppUtils.showToast(res, getActivity());
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                    } else if (error instanceof com.android.volley.ParseError) {
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        res = AddTransactionFragment2.this.getString(R.string.NoConnectionError);
                        AppUtils.showToast(res, getActivity());
                    } else if (error instanceof com.android.volley.TimeoutError) {
                        res = AddTransactionFragment2.this.getString(R.string.NoConnectionError);
                        AppUtils.showToast(res, getActivity());
                    }
                } catch (Exception ec) {
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getAuthHeaders();
            }
        };
        //Timeout: 50 secs
        jsonObjRequest1.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 0, 1.0f));
        // A payment reply is never stored or reused from the cache.
        jsonObjRequest1.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjRequest1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.AddTransactionOrderInvoice));

    }
}
