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

/**
 * Screen that loads a single customer support number from the server and shows it in the first
 * contact field.
 */
public class CustomerServiceFragment extends android.support.v4.a.j {

    TextView toolbarTitle,contactNumber1,contactNumber2;

    private String mParam1;
    private String mParam2;

    public CustomerServiceFragment() {
        // Required empty public constructor
    }


    @Override
    public View a(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        toolbarTitle = k().findViewById(R.id.toolbar_title);
        View view = inflater.inflate(R.layout.fragment_customer_service,container, false);
        contactNumber1 = view.findViewById(R.id.txtnumber1);
        contactNumber2 = view.findViewById(R.id.txtnumber2);
        // INVISIBLE rather than GONE keeps the second number's space in the layout while only the
        // first is ever filled.
        contactNumber2.setVisibility(View.INVISIBLE);
        e(true);
        return view;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        ((MainActivity)k()).enableBackNavigation();
        super.a(savedInstanceState);
        if (h() != null) {
            mParam1 = h().getString("param1");
            mParam2 = h().getString("param2");
        }
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
    }


    /**
     * Shows a non-cancelable progress dialog, so every path out of the response or error callbacks
     * must dismiss it.
     */
    public void fetchCustomerSupport(){
        final ProgressDialog progressDialog = new ProgressDialog(k());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(a(R.string.PleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // method 1 = POST
        com.android.a.a.m request = new com.android.a.a.m(1, a(R.string.domain_name) + a(R.string.customerservice), null, new com.android.a.p.b_2<JSONObject>() {

            @Override
            public void a(JSONObject response) {
                progressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject Details=response.optJSONObject("customerSupport");
                        // A response without a "customerSupport" object makes Details null and
                        // this line throws NullPointerException, which the JSONException catch
                        // does not handle.
                        String contactno=Details.getString("contactNo");
                        contactNumber1.setText(contactno);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    AppUtils.showAlert("Error", "Sorry Something wrong try later!!!", k());
                }
            }
        }, new com.android.a.p.a_2() {

            @Override
            public void a(com.android.a.u error) {
                try {
                    progressDialog.dismiss();
                    String message = null;
                    com.android.a.v.c("TAG", "Error: " + error.getMessage());
                    if (error instanceof com.android.a.j) {
                        message = CustomerServiceFragment.this.a(R.string.NetworkError);
                        AppUtils.showAlert("Error", message, k());
                    } else if (error instanceof com.android.a.s) {
                        message = CustomerServiceFragment.this.a(R.string.ServerError);
                        AppUtils.showAlert("Error", message, k());
                    } else if (error instanceof com.android.a.a_2) {

                    } else if (error instanceof com.android.a.m) {
                        message = CustomerServiceFragment.this.a(R.string.ServerError);
                        AppUtils.showAlert("Error", message, k());
                    } else if (error instanceof com.android.a.l) {
                        message = CustomerServiceFragment.this.a(R.string.NoConnectionError);
                        AppUtils.showAlert("Error", message, k());
                    } else if (error instanceof com.android.a.t) {
                        message = CustomerServiceFragment.this.a(R.string.NoConnectionError);
                        AppUtils.showAlert("Error", message, k());
                    }
                } catch (Exception e) {
                }

            }
        }) {

            @Override
            public Map<String, String> g() {

                return AppUtils.getRequestHeaders();
            }
        };
        // One retry with a backoff multiplier of 1.0 keeps the wait at 50 s per attempt, so a dead
        // server can hold the dialog for about 100 s.
        int socketTimeout = 50000; // 50 seconds
        com.android.a.e policy = new com.android.a.e(socketTimeout,
                1,
                1.0f);
        request.a(policy);
        // Disables response caching so the number is always fetched fresh.
        request.a(false);
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // Fetched once the activity exists because the progress dialog and alerts need k() as
        // their context.
        fetchCustomerSupport();
    }

    @Override
    public void u() {
        super.u();
        // Reset on every resume because other fragments rewrite the shared toolbar title.
        toolbarTitle.setText("Customer Service");

    }
}
