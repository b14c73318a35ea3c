/*
 * Shows the signed-in customer's transaction history and offers a button that opens the category
 * screen. Each onResume resets the screen state, makes a fresh list and adapter, and calls
 * loadTransactions, which posts the session's customer number with auth headers. On a response
 * whose flag contains "1", each entry of the data array becomes a Settings2 appended to the shared
 * list before the adapter is notified; other flags or an empty array show the empty layout.
 * Request errors hide the progress layout and, for known Volley error types, show an alert.
 */
package com.callatia.b2b_demo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.AuthChecker;
import com.callatia.b2b_demo.Util.ConnectivityChecker;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.TransactionListAdapter;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.Settings2;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionFragment extends Fragment implements View.OnClickListener {

    TextView toolbarTitle;
    SessionManager session;
     ConnectivityChecker connectivityChecker;
    AuthChecker authChecker;

    Button submitButton;
    RelativeLayout progressLayout,errorLayout ,emptyLayout;
    /**
     * Shared with the adapter: both are recreated together in onResume, and the response listener
     * appends to this same list before notifying the adapter.
     */
    List<Settings2> transactions;
    ListView transactionList;
    TransactionListAdapter adapter;
    TextView errorMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStat) {
        View view = inflater.inflate(R.layout.fragment_mytransaction, container, false);
        toolbarTitle = (TextView)getActivity().findViewById(R.id.toolbar_title);
        // Needed for onCreateOptionsMenu to run, where the search action is hidden.
        setHasOptionsMenu(true);

        progressLayout =(RelativeLayout)view.findViewById(R.id.progrssbarload);

        submitButton = (Button) view.findViewById(R.id.btnsubmit);
        submitButton.setOnClickListener(this);
        transactionList =(ListView)view.findViewById(R.id.listpost);
        errorLayout =(RelativeLayout)view.findViewById(R.id.errorlayout);
        errorMessage = (TextView)view.findViewById(R.id.txterrormsg);
        emptyLayout=(RelativeLayout)view.findViewById(R.id.emptyOrder);

        authChecker = new AuthChecker(getActivity());
        session = new SessionManager(getActivity());
        connectivityChecker = new ConnectivityChecker(getActivity());

        return view;

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(false);

    }

    /**
     * Shows the progress layout and posts the request; the response listener fills the list or
     * shows the empty layout, and the error listener shows an alert.
     */
    public void loadTransactions(int pagenum, int limitSize){


        progressLayout.setVisibility(View.VISIBLE);

        Log.d("SCROLL", "page "+pagenum);

        Response.Listener<String> responseListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("RESPONSE", response.toString());
                progressLayout.setVisibility(View.GONE);
                try{



                    JSONObject jsonObject = new JSONObject(response.toString());
                    // optString gives an empty string when flag is missing, which takes the else
                    // branch and shows the empty layout.
                    String flag=jsonObject.optString("flag");
                    // A substring test: "1" passes, and so would "10" or "21"; "0" or an empty
                    // string goes to the empty layout.
                    if(flag.toString().contains("1")) {
                        // An absent "data" array counts as an empty list.
                        JSONArray jsonArray = jsonObject.optJSONArray("data") == null ? new JSONArray() : jsonObject.optJSONArray("data");
                        Log.d("Length", jsonArray.length() + "");
                        // An empty array shows the empty layout and the loop below runs zero
                        // times.
                        if(jsonArray.length()==0)
                        {
                            progressLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            transactionList.setVisibility(View.INVISIBLE);
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Every field is read with optString, so a missing key becomes an
                            // empty string instead of an exception.
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Settings2 myOrders = new Settings2();
                            myOrders.setAmount(obj.optString("Amount"));
                            myOrders.setCreatedDate(obj.optString("Created_Date"));
                            myOrders.setCustNo(obj.optString("Cust_No"));
                            myOrders.setOrderNo(obj.optString("Order_No"));
                            myOrders.setRefTransactionId(obj.optString("Ref_Transaction_Id"));
                            myOrders.setRemark(obj.optString("Remark"));
                            myOrders.setSource(obj.optString("Source"));
                            myOrders.setStatus(obj.optString("Status"));
                            myOrders.setStoreNo(obj.optString("Store_No"));
                            myOrders.setTransactionId(obj.optString("Transaction_Id"));
                            myOrders.setUpdatedDate(obj.optString("Updated_Date"));
                            myOrders.setStoreName(obj.optString("Store_Name"));

                            // Appended to the list the adapter already holds, which is why
                            // notifyDataSetChanged below is enough to show it.
                            transactions.add(myOrders);
                        }

                        progressLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        transactionList.setVisibility(View.VISIBLE);



                    }
                    else
                    {
                        // A flag without "1" is shown like an empty history, not as an error;
                        // errorLayout is left as it was.
                        progressLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        transactionList.setVisibility(View.INVISIBLE);
                    }

                }catch (JSONException e){
                    // Malformed JSON is only logged; the progress layout was already hidden at the
                    // start of onResponse, so nothing else changes on screen.
                    e.printStackTrace();


                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressLayout.setVisibility(View.GONE);
                // A screen already left has no resources or activity to show the error with.
                if (!isAdded()) {
                    return;
                }
                Log.d("VolleyTAG", "Error: " + error.getMessage());
                String alertMessage;

                // Network errors use the NetworkError text, server and parse errors the
                // ServerError text, no-connection and timeout errors the NoConnectionError text;
                // auth failures and any other type return without an alert.
                if (error instanceof NetworkError) {
                    alertMessage = getString(R.string.NetworkError);

                } else if (error instanceof ServerError) {
                    alertMessage = getString(R.string.ServerError);

                }
                else if (error instanceof AuthFailureError) {
                    return;
                }
                else if (error instanceof ParseError) {
                    alertMessage = getString(R.string.ServerError);

                }
                else if (error instanceof NoConnectionError) {
                    alertMessage = getString(R.string.NoConnectionError);

                }
                else if (error instanceof TimeoutError) {
                    alertMessage = getString(R.string.NoConnectionError);

                }
                else {
                    return;
                }
                // One alert, titled "Error", reports whichever message was chosen above.
                AppUtils.showAlert("Error", alertMessage, getActivity());

            }
        };

        // The URL joins two string resources and the query suffix that AppConstants.buildParams
        // builds from URL_SUFFIX_KEY and URL_SUFFIX_VALUE.
        StringRequest getTransaction = new StringRequest(
                Request.Method.POST,
                getResources().getString(R.string.payment_domain_name) + getResources().getString(R.string.Get_Transaction_History) + AppConstants.buildParams(AppConstants.URL_SUFFIX_KEY, AppConstants.URL_SUFFIX_VALUE),
                responseListener,
                errorListener)
        {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getAuthHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body, so the customer number is
                // read from the session at send time.
                Map<String, String> params = new HashMap<String, String>();
                // the POST parameters:
                params.put("cid",session.getCustomerNo());
                return params;
            }
        };
        // 50,000 ms timeout and one retry; the 1.0 multiplier raises the retry's timeout to
        // 100,000 ms.
        getTransaction.setRetryPolicy(new DefaultRetryPolicy(50000,
                1,
                1.0f));

        // Caching is off, so each load asks the server for the current history.
        getTransaction.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(getTransaction);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Only the submit button is handled. Users who are not authenticated always go to
     * CategoryFragment; authenticated users go only when connectivityChecker reports a connection,
     * and otherwise the tap does nothing.
     */
    @Override
    public void onClick(View view) {
        Fragment fragment = null;
        if(view == submitButton){
            if(!authChecker.isAuthenticated()){

                fragment = new CategoryFragment();
            } else {
                if(connectivityChecker.isConnected()){
                    fragment = new CategoryFragment();
                }
            }
            if(fragment != null) {
                // Open the category screen with a slide animation and keep it on the back stack
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.replace(R.id.frame, fragment);
                // Going back resumes this fragment, and its onResume then reloads the list from
                // scratch.
                transaction.addToBackStack(null);
                transaction.commit();



            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Each resume restarts the screen: the progress layout is shown and the error and empty
        // layouts are hidden.
        toolbarTitle.setText(getString(R.string.Transaction));
        progressLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        // A new list and adapter on every resume, because the response appends; reusing the old
        // list would repeat every entry after each return.
        transactions = new ArrayList<>();
        adapter = new TransactionListAdapter(getActivity(), transactions);
        transactionList.setAdapter(adapter);
        loadTransactions(1,10);



        transactionList.setOnItemClickListener((parent, view, position, id) -> {

        });


    }
}
