/*
 * Shows the saved addresses of the customer whose number the session holds, and lets them pick a
 * default one. Each onResume builds a fresh list and adapter, then fetchAddresses loads the
 * address JSON through Volley. It reads the Volley cache when offline with a cached entry and asks
 * the server otherwise, and parseAddresses fills the shared list and notifies the adapter.
 * Choosing an address in the adapter calls setDefaultAddress, whose success dialog asks
 * MainActivity to refresh and shows a new instance of this fragment. The floating button replaces
 * this fragment with the add-address screen on the back stack, so returning reruns onResume and
 * reloads.
 */
package com.callatia.b2b_demo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.AddressAdapter;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.AccountInfo;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the customer's saved addresses, opens the screen to add a new one
 * and lets the customer set the default address.
 */
public class AddressFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    TextView toolbarTitle, errorText;
    RelativeLayout progressLayout, errorLayout;
    ListView addressListView;
    /**
     * The adapter holds this exact list object. onResume replaces the list and the adapter
     * together, and parseAddresses appends to whichever list is current at that moment.
     */
    ArrayList<AccountInfo> addresses = new ArrayList<>();
    FloatingActionButton fabAdd;
    AddressAdapter addressAdapter;
    /**
     * Supplies the customer number used both for the address fetch and for the set-default query.
     */
    SessionManager userSession;

    // creates the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_address, container, false);
        setHasOptionsMenu(true);

        // initialize views
        fabAdd = (FloatingActionButton) rootView.findViewById(R.id.fabadd);
        // The title view is looked up in the activity's layout, not in rootView, so it is the
        // toolbar shared with other screens.
        toolbarTitle = (TextView) getActivity().findViewById(R.id.toolbar_title);
        fabAdd.setOnClickListener(this);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progrssbarload);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.errorlayout);
        addressListView = (ListView) rootView.findViewById(R.id.listaddress);
        errorText = (TextView) rootView.findViewById(R.id.txterrormsg);
        // Created here because onResume, which runs after onCreateView, reads the customer number
        // from it straight away.
        userSession = new SessionManager(getActivity());

        setHasOptionsMenu(true);
        return rootView;
    }

    // hides the search item of the options menu
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_search).setVisible(false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * This method will help to fetch customer address from server
     *
     * @param url customer number appended to the request url
     */
    public void fetchAddresses(String url) {

        /**
         *  Cache Section
         */
        com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        // The key is the full GET URL, which is the key Volley stores the response under for the
        // request built below. For customer "123" it is the domain, then the Get_Address_Cust
        // path, then "123".
        com.android.volley.Cache.Entry entry = cache.get(getString(R.string.domain_name) + getString(R.string.Get_Address_Cust) + url);
        Log.d("TAG",cache.toString());


        // There are three cases. Offline with an entry parses the stored bytes and sends no
        // request. Online with an entry drops the entry and then requests. Offline without an
        // entry still sends the request, which fails and reaches the error listener.
        if (!AppUtils.isNetworkAvailable(getActivity()) && entry != null) {
            // offline: use the cached response
            try {
                // A decode or JSON failure here is only logged, so the progress layout stays
                // visible and no error is shown.
                String data = new String(entry.data, "UTF-8");
                JSONObject jsonObject = new JSONObject(data.toString());
                Log.d("From Cache", data.toString());
                parseAddresses(jsonObject);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            if (AppUtils.isNetworkAvailable(getActivity()) && entry != null) {
                // Removing the stored copy keeps the queue from answering with it, so the list
                // shows what the server returns now.
                cache.remove(getString(R.string.domain_name) + getString(R.string.Get_Address_Cust) + url);
                Log.v("Cache url removed", getString(R.string.domain_name) + getString(R.string.Get_Address_Cust) + url);
            }


            com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, getString(R.string.domain_name) + getString(R.string.Get_Address_Cust) + url, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A null response does nothing, leaving the progress layout on screen.
                    if (response != null) {
                        parseAddresses(response);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    // Any exception in here is swallowed, for example getString throwing once the
                    // fragment is no longer attached.
                    try {
                        progressLayout.setVisibility(View.GONE);
                        com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                        String msg;
                        if (error instanceof com.android.volley.NetworkError) {
                            msg = AddressFragment.this.getString(R.string.NetworkError);
                            showError(msg);
                        } else if (error instanceof com.android.volley.ServerError) {
                            msg = AddressFragment.this.getString(R.string.ServerError);
                            showError(msg);

                        } else if (error instanceof com.android.volley.AuthFailureError) {
                            // An auth failure shows no message; the spinner is already hidden, and
                            // the list and error layouts stay as they were.
                            return;
                        } else if (error instanceof com.android.volley.ParseError) {
                            msg = AddressFragment.this.getString(R.string.ServerError);
                            showError(msg);
                        } else if (error instanceof com.android.volley.NoConnectionError) {
                            msg = AddressFragment.this.getString(R.string.NoConnectionError);
                            showError(msg);
                        } else if (error instanceof com.android.volley.TimeoutError) {
                            msg = AddressFragment.this.getString(R.string.NoConnectionError);
                            showError(msg);
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Every request from this fragment sends the headers built by
                    // AppUtils.getAuthHeaders, and setDefaultAddress does the same.
                    Map<String, String> headers = AppUtils.getAuthHeaders();
                    return headers;
                }
            };
            // The first attempt has a 50 s timeout and one retry is allowed. Volley adds timeout ×
            // multiplier on retry, so the second attempt waits 100 s, about 150 s in all before
            // the error listener runs.
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));
            // Marked cacheable so Volley can store the response under the URL key that the offline
            // branch looks up.
            request.setShouldCache(true);
            AppController.getInstance().addToRequestQueue(request);
        }
    }


    /**
     * Handles both cached and live responses. It expects a "flag" string and, on success, an
     * "addresses" array whose entries hold every key read below as strings.
     */
    public void parseAddresses(JSONObject response) {
        try {
            // The test is contains, not equality. When "flag" is missing, optString gives an empty
            // string, so neither branch runs and the list is unchanged. A flag holding "0" but not
            // "1" sends the user to the add-address screen.
            if (response.optString("flag").contains("1")) {
                // Each JSON key is stored in the setter named for its value; for example,
                // "add_id" goes into addressId and "def_flag" into defaultFlag. AddressAdapter must read
                // the fields under this same mapping, so change both together.
                JSONArray responseArr = response.getJSONArray("addresses");
                // Entries are appended to the current list. A second parse without a new list from
                // onResume() would add duplicates.
                for (int i = 0; i < responseArr.length(); i++) {
                    // getString throws JSONException when any key is missing. The loop then stops,
                    // and entries already added stay in the list. The adapter is not notified,
                    // because the catch skips the display block below.
                    AccountInfo acc = new AccountInfo();
                    acc.setCustNo(responseArr.getJSONObject(i)
                            .getString("cust_no").toString());
                    acc.setAddressId(responseArr.getJSONObject(i)
                            .getString("add_id").toString());
                    acc.setName(responseArr.getJSONObject(i)
                            .getString("name").toString());
                    acc.setFlatNo(responseArr.getJSONObject(i)
                            .getString("flat_no").toString());
                    acc.setPincode(responseArr.getJSONObject(i)
                            .getString("pincode").toString());
                    acc.setLocality(responseArr.getJSONObject(i)
                            .getString("locality").toString());
                    acc.setCityCode(responseArr.getJSONObject(i)
                            .getString("city_code").toString());
                    acc.setCityName(responseArr.getJSONObject(i)
                            .getString("city_name").toString());
                    acc.setStateCode(responseArr.getJSONObject(i)
                            .getString("state_code").toString());
                    acc.setStateName(responseArr.getJSONObject(i)
                            .getString("state_name").toString());
                    acc.setDefaultFlag(responseArr.getJSONObject(i)
                            .getString("def_flag").toString());
                    acc.setAddressLine(responseArr.getJSONObject(i)
                            .getString("address").toString());
                    acc.setEmail(responseArr.getJSONObject(i)
                            .getString("email").toString());
                    acc.setLandmarkName(responseArr.getJSONObject(i)
                            .getString("landmark").toString());
                    acc.setLatitude(responseArr.getJSONObject(i)
                            .getString("loc_lat").toString());
                    acc.setLongitude(responseArr.getJSONObject(i)
                            .getString("loc_long").toString());
                    addresses.add(acc);
                }
            } else if (response.optString("flag").contains("0")) {
                ((MainActivity) getActivity()).showFragment(new AddAddressFragment());
            }


            // With no entries, the progress layout stays visible and no empty-state message is
            // shown.
            if (addresses.size() > 0) {
                progressLayout.setVisibility(View.GONE);
                // The adapter is created in onResume() before the fetch starts, and it holds this
                // same list object, so notifying it is enough to show the new rows.
                addressAdapter.notifyDataSetChanged();
                addressListView.setVisibility(View.VISIBLE);
            }


        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Shows the error layout and fades in the message text. A NullPointerException is ignored, for
     * example when the views have not been set because onCreateView has not run.
     */
    public void showError(String error) {
        try {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.fadein);
            errorText.setFocusable(true);
            errorText.setAnimation(anim);
            errorText.setText(error);
        } catch (NullPointerException e) {
        }
    }


    /* Shows a message dialog whose Ok button reloads the address list */
    public void showMessageDialog(String title, String message, Context c) {
        // c must be an Activity, because it is cast to one before showing.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(c);
        builder.setTitle(title);
        // Not cancelable, so Ok is the only way out and the reload below always runs.
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After dismissing, the host, which must be MainActivity, refreshes and is given a
                // new AddressFragment, whose onResume fetches the list again.
                dialog.dismiss();
                ((MainActivity) getActivity()).refreshAddresses();
                ((MainActivity) getActivity()).showFragment(new AddressFragment());
            }
        });
        android.support.v7.app.AlertDialog dialog = builder.create();
        // The dialog is not shown while the activity is finishing, when its window can no longer
        // host one.
        if (!((Activity) c).isFinishing() && !dialog.isShowing())
            builder.show();
    }


    /**
     * This method will help to set the default address on the server
     *
     * @param url query string with customer number and address id
     */
    public void setDefaultAddress(String url) {

        // The blocking spinner cannot be cancelled by the user. Each listener below dismisses it
        // as its first step.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.PleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // url looks like "Cust_No=123&Address_ID=45", as built in onResume.
        Log.d("default", url);

        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,
                getString(R.string.domain_name) + getString(R.string.Set_Default_Addrress) + url,
                null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("respose", response.toString());

                        // Dismissed before the null check, so the spinner closes whatever the
                        // response holds.
                        progressDialog.dismiss();
                        if (response != null) {
                            try {

                                // getString throws when "flag" is missing. That is caught and
                                // logged, and the user sees no message.
                                if (response.getString("flag").contains("1")) {
                                    // the dialog reloads the address list when closed
                                    showMessageDialog("Set Address", "Default Address set successfully!!!", getActivity());

                                } else {
                                    // On failure only a message appears, and the list is not
                                    // reloaded.
                                    AppUtils.showMessage("Set Address", "Sorry Something wrong try later!!!", getActivity());
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                try {
                    progressDialog.dismiss();
                    com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                    String msg;
                    if (error instanceof com.android.volley.NetworkError) {
                        msg = AddressFragment.this.getString(R.string.NetworkError);
                        AppUtils.showMessage("Error", msg, getActivity());
                    } else if (error instanceof com.android.volley.ServerError) {
                        msg = AddressFragment.this.getString(R.string.ServerError);
                        AppUtils.showMessage("Error", msg, getActivity());
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        // For an auth failure the spinner is already dismissed, and no message is
                        // shown.
                        return;
                    } else if (error instanceof com.android.volley.ParseError) {
                        msg = AddressFragment.this.getString(R.string.ServerError);
                        AppUtils.showMessage("Error", msg, getActivity());
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        msg = AddressFragment.this.getString(R.string.NoConnectionError);
                        AppUtils.showMessage("Error", msg, getActivity());
                    } else if (error instanceof com.android.volley.TimeoutError) {
                        msg = AddressFragment.this.getString(R.string.NoConnectionError);
                        AppUtils.showMessage("Error", msg, getActivity());
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = AppUtils.getAuthHeaders();
                return headers;
            }
        };
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));
        // Not cached, so every set-default call goes to the server. The offline branch only looks
        // up the address-list URL anyway.
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request);
    }


    @Override
    public void onClick(View v) {

        // fabAdd is the only view that registers this listener.
        if (v == fabAdd) {
            AddAddressFragment add = new AddAddressFragment();
            android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            transaction
                    .setCustomAnimations(R.anim.slide_in_right,
                            R.anim.slide_out_left);
            // Replaces whatever is in R.id.frame. Adding to the back stack means Back returns
            // here, and onResume then reloads the list.
            transaction.replace(R.id.frame, add);
            // Commit the transaction
            transaction.addToBackStack((String) null).commit();
        }
    }


    // rebuilds the list and reloads the addresses
    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume because the toolbar is shared with other screens.
        toolbarTitle.setText("My Addresses");
        progressLayout.setVisibility(View.VISIBLE);
        // A new list per resume keeps rows from an earlier load from being duplicated. The adapter
        // must be rebuilt with it, because the old adapter still holds the old list.
        addresses = new ArrayList<>();
        addressAdapter = new AddressAdapter(getActivity(), addresses, getContext(), new AddressAdapter.OnAddressClickListener() {
            @Override
            public void onAddressSelected(int position, String buttontype) {
                // The buttontype string is sent as Address_ID, and position is not part of the
                // query.
                setDefaultAddress("Cust_No=" + userSession.getCustomerNo() + "&Address_ID=" + buttontype);
            }
        });
        addressListView.setAdapter(addressAdapter);
        // The fetch starts after the adapter is attached so parseAddresses can notify it. On the
        // cached path, parsing happens synchronously inside this call.
        fetchAddresses(userSession.getCustomerNo());


    }
}
