/*
 * Shows the customer-service contact number. The view is built with the second number slot hidden.
 * Once the host activity exists, a POST request fetches the support details and writes contactNo
 * into the first number view. A blocking progress dialog covers the request and is dismissed by
 * whichever listener runs. The host must be a MainActivity, since onCreate casts to it, and the
 * toolbar title view comes from the activity so onResume can reset it whenever the screen returns.
 */
package com.callatia.b2b_demo.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.s244_myfamilymart.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceFragment extends android.support.v4.app.Fragment {

    TextView toolbarTitle,contactNumber1,contactNumber2;

    private String mParam1;
    private String mParam2;

    public CustomerServiceFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
        View view = inflater.inflate(R.layout.fragment_customer_service,container, false);
        contactNumber1 = view.findViewById(R.id.txtnumber1);
        contactNumber2 = view.findViewById(R.id.txtnumber2);
        // INVISIBLE rather than GONE keeps the second number's space in the layout.
        contactNumber2.setVisibility(View.INVISIBLE);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((MainActivity)getActivity()).enableBackNavigation();
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    public void fetchCustomerSupport(){
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.PleaseWait));
        // The dialog cannot be cancelled, so the user waits until a listener dismisses it; both
        // listeners dismiss it as their first step.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // method 1 = POST
        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST, getString(R.string.domain_name) + getString(R.string.customerservice), null, new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject Details=response.getJSONObject("customerSupport");
                        // A response without a "customerSupport" object throws JSONException
                        // above, which the JSONException catch
                        // handles.
                        String contactno=Details.getString("contactNo");
                        // Only the first number view is filled; a missing contactNo key also lands
                        // in the JSONException catch and leaves the view unchanged.
                        contactNumber1.setText(contactno);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    AppUtils.showAlert("Error", "Sorry Something wrong try later!!!", getActivity());
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                try {
                    progressDialog.dismiss();
                    String message = null;
                    com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                    // Volley's NoConnectionError extends NetworkError, so a missing connection
                    // matches this first branch and shows the NetworkError text.
                    if (error instanceof com.android.volley.NetworkError) {
                        message = CustomerServiceFragment.this.getString(R.string.NetworkError);
                        AppUtils.showAlert("Error", message, getActivity());
                    } else if (error instanceof com.android.volley.ServerError) {
                        message = CustomerServiceFragment.this.getString(R.string.ServerError);
                        AppUtils.showAlert("Error", message, getActivity());
                    } else if (error instanceof com.android.volley.AuthFailureError) {

                    } else if (error instanceof com.android.volley.ParseError) {
                        // A ParseError shows the same server-error text, while an AuthFailureError
                        // above shows nothing beyond dismissing the dialog.
                        message = CustomerServiceFragment.this.getString(R.string.ServerError);
                        AppUtils.showAlert("Error", message, getActivity());
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        message = CustomerServiceFragment.this.getString(R.string.NoConnectionError);
                        AppUtils.showAlert("Error", message, getActivity());
                    } else if (error instanceof com.android.volley.TimeoutError) {
                        // A timeout is reported with the no-connection text.
                        message = CustomerServiceFragment.this.getString(R.string.NoConnectionError);
                        AppUtils.showAlert("Error", message, getActivity());
                    }
                } catch (Exception e) {
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {

                return AppUtils.getAuthHeaders();
            }
        };
        int socketTimeout = 50000; // 50 seconds
        // Volley's DefaultRetryPolicy adds timeout × multiplier on each retry, so the single retry
        // here waits 50000 + 50000 = 100000 ms, and an error is reported after at most two
        // attempts.
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        request.setRetryPolicy(policy);
        // Caching is off, so every open asks the server again instead of reusing a stored
        // response.
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetched once the activity exists because the progress dialog and alerts need
        // getActivity() as their context.
        fetchCustomerSupport();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is reset on every resume because the toolbar title view is shared with other
        // screens.
        toolbarTitle.setText("Customer Service");

    }
}
