/*
 * Searches retailers by mobile number and lists the matches. onCreateView sends a first request
 * for the query kept in AppConstants.retailerMobileNo. onActivityCreated then binds a
 * SearchRetailerAdapter to the retailers list. onCreateOptionsMenu opens a SearchView whose
 * listeners call loadRetailers as the user types or submits. Each Volley reply reaches
 * showRetailers or showMessage, and both depend on the static searchView and the adapter already
 * existing. Every request and progress dialog is recorded so that onDestroyView can cancel or
 * dismiss it, and the new button hands off to a sign-up fragment.
 */
package com.callatia.b2b_demo.fragment;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.SearchRetailerAdapter;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.Address2;
import com.callatia.s244_myfamilymart.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the new button can pass this fragment itself as its
 * click listener.
 */
public class RetailerListFragment2 extends android.support.v4.app.Fragment implements View.OnClickListener  {

    /**
     * Read from the "param1" and "param2" arguments in onCreate, and left null when no arguments
     * bundle is given.
     */
    private String argParam1;
    private String argParam2;
    RelativeLayout progressLayout, errorLayout;
    TextView errorText;
    Button newButton;
    com.callatia.b2b_demo.adapter.SearchRetailerAdapter adapter;
    ListView listView;
   /**
    * Static, so it is shared by every instance of this fragment; it is assigned in
    * onCreateOptionsMenu and read later by showRetailers.
    */
   public static SearchView searchView;
    MenuItem menuSearchItem, actionSearchItem;
    /**
     * Holds the latest query: the submitted text unchanged, or the changed text with its spaces
     * removed.
     */
    String query;
    /**
     * Replaced by a fresh list in onActivityCreated, and the adapter keeps that replacement, so
     * later code must mutate it rather than reassign it.
     */
    ArrayList<Address2> retailers = new ArrayList<Address2>();
    SessionManager session;
    /**
     * loadRetailers adds every queued request here, and entries leave only when onDestroyView
     * clears the list.
     */
    private final ArrayList<com.android.volley.Request<?>> pendingRequests = new ArrayList<com.android.volley.Request<?>>();
    /**
     * Filled the same way as pendingRequests; onDestroyView dismisses only the dialogs still
     * showing.
     */
    private final ArrayList<ProgressDialog> pendingDialogs = new ArrayList<ProgressDialog>();

    @Override
    public android.view.View onCreateView(
            android.view.LayoutInflater inflater,
            android.view.ViewGroup container,
            android.os.Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_searchretailer_list, container, false);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progrssbarload);
        // Without this call onCreateOptionsMenu never runs, and the searchView used by
        // showRetailers would stay unset.
        setHasOptionsMenu(true);
        listView = (ListView) view.findViewById(R.id.listpost);
        newButton=(Button)view.findViewById(R.id.btn_new);
        newButton.setOnClickListener(RetailerListFragment2.this);
        newButton.setVisibility(View.VISIBLE);
        errorLayout = (RelativeLayout) view.findViewById(R.id.errorlayout);
        errorText = (TextView) view.findViewById(R.id.txterrormsg);
        // Must be created before loadRetailers runs, because the request body reads the user
        // number from it.
        session = new SessionManager(getActivity());

        // Load the list for the last search query right away
        loadRetailers(AppConstants.retailerMobileNo);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment is created without a bundle, so the fields keep
        // their null defaults.
        if (getArguments() != null) {
            argParam1 = getArguments().getString("param1");
            argParam2 = getArguments().getString("param2");
        }
    }

    public RetailerListFragment2() {
        // Required empty public constructor
    }

   
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Swaps the menu's plain search icon for the menu_search item and expands it, so the
        // search field is open as soon as the screen appears.
        actionSearchItem=menu.findItem(R.id.action_search);
        actionSearchItem.setVisible(false);
        menuSearchItem = menu.findItem(R.id.menu_search);
        menuSearchItem.setVisible(true);
        menuSearchItem.expandActionView();
        searchView = ((SearchView) menuSearchItem.getActionView());
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        int textColor = getResources().getColor(R.color.windowBackground);
        searchEditText.setHintTextColor(textColor);
        searchView.setIconifiedByDefault(false);
        // Assumes current activity is the searchable activity
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.requestFocusFromTouch();
        searchView.setQueryHint("Search Mobile...");
        // Records in the shared constants that the retailer search screen is the current one.
        AppConstants.currentScreen = "searchRetailer";

        AutoCompleteTextView searchSrcTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);

        // Uses reflection to set TextView's private cursor drawable field to a custom cursor; if
        // the field is absent, the exception is swallowed and the default cursor stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchSrcTextView, R.drawable.cursor);
        }
        catch (Exception e) {
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {

            // Submitting needs more than two characters: "987" hides the list and loads, while
            // "98" only clears focus. Returning false lets the SearchView run its own submit
            // handling as well.
            @Override
            public boolean onQueryTextSubmit(String text) {
                if (text.length() > 2) {
                    progressLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.INVISIBLE);
                    AppUtils.hideKeyboard(searchView, getActivity());
                    try {
                        query = text.toString();
                        // Stored globally so that the next onCreateView reloads this query and
                        // showRetailers writes it back into the field.
                        AppConstants.retailerMobileNo = query;
                        loadRetailers(query);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
                searchView.clearFocus();

                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (query.length() > 1) {
                    progressLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.INVISIBLE);
                    try {
                        RetailerListFragment2.this.query = query.toString();
                        // The length check ran before this removal, so "9 " passes with length 2
                        // and sends "9", and "98 76" is sent as "9876".
                        RetailerListFragment2.this.query=RetailerListFragment2.this.query.replace(" ", "");
                        RetailerListFragment2.this.query=RetailerListFragment2.this.query.trim();
                        Log.d("Sanitized string", RetailerListFragment2.this.query);
                        AppConstants.retailerMobileNo = RetailerListFragment2.this.query;
                        loadRetailers(RetailerListFragment2.this.query);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                return false;
            }
        });
        // Clicking the search icon only shows the progress layout; no request is sent from here.
        searchView.setOnSearchClickListener( new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                progressLayout.setVisibility(View.VISIBLE);
                Log.v("here", "clicked");
            }
        });

        // Collapses the action view on close; returning false keeps the SearchView's default close
        // behaviour.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Log.i("SearchView:", "onClose");
                searchView.onActionViewCollapsed();
                return false;
            }
        });
        // Expansion is always allowed. Collapsing the search item brings back the plain search
        // icon and calls the activity's back handling, so leaving search also leaves this screen.
        android.support.v4.view.MenuItemCompat.setOnActionExpandListener(menuSearchItem, new android.support.v4.view.MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                menuSearchItem.setVisible(false);
                actionSearchItem.setVisible(true);
                getActivity().onBackPressed();
                return true;
            }
        });
    }
    /**
     * Expects {"data":{"retailers":[...]}}, and every item needs the keys Cust_No, Outlet_Name,
     * Status and Mobile_No. Each key is read with getString, so a missing one throws and jumps to
     * the catch below; rows added before that point stay in the list.
     */
    public void showRetailers( JSONObject json) {
        // The list is cleared in place rather than replaced, because the adapter built in
        // onActivityCreated() holds this exact instance and notifyDataSetChanged only sees changes
        // to it.
        retailers.clear();
        adapter.notifyDataSetChanged();
        // Writes the last stored query back into the search field; passing false means no submit
        // is triggered.
        searchView.setQuery(AppConstants.retailerMobileNo, false);
        try {
            // Parsing json object response
            JSONObject retailerObj = json.getJSONObject("data");
            JSONArray retailerJson = retailerObj.getJSONArray("retailers");

            for (int i = 0; i < retailerJson.length(); i++) {
                Address2 retailer = new Address2();
                JSONObject item = retailerJson.getJSONObject(i);

                retailer.setName(item.getString("Cust_No"));//set ID
                retailer.setMobile(item.getString("Outlet_Name"));//set Name
                retailer.setLandmark(item.getString("Status"));//set Status
                retailer.setPinCode(item.getString("Mobile_No"));//set Mobile

                retailers.add(retailer);
                Log.d("Retailer Added",item.getString("Outlet_Name"));
            }

            // notifyDataSetChanged is called again when rows exist; when empty, the adapter was
            // refreshed after the clear and the message layout covers the list instead.
            if(retailers.size()>0){
                progressLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();}
            else {
                progressLayout.setVisibility(View.GONE);
                showMessage("Sorry,No Matching Retailer Found,Click + Button to Create New!!");
            }


        } catch (JSONException e) {
            e.printStackTrace();
            progressLayout.setVisibility(View.GONE);
            showMessage("Sorry,No Matching Retailer Found,Click + Button to Create New!!");

        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    /**
     * Sends a POST with the query under key "mobile" plus the user number and login type; each
     * call shows a non-cancelable ProgressDialog that is dismissed inside the success or
     * error callback, or when the view is destroyed.
     */
    public void loadRetailers(final String query) {
        String url;
        Log.d("---In Volley WS call:", getString(R.string.domain_name) + getString(R.string.Get_Retailer_List));
        final ProgressDialog progressDoalog;
        // A new dialog is made for every call. Because it cannot be cancelled by back or by an
        // outside touch, only a callback or onDestroyView closes it.
        progressDoalog = new ProgressDialog(getActivity());
        progressDoalog.setIndeterminate(true);
        progressDoalog.setMessage(getString(R.string.PleaseWait));
        progressDoalog.setCancelable(false);
        progressDoalog.setCanceledOnTouchOutside(false);
        progressDoalog.show();
        // Recorded before the request exists, so the dialog can still be dismissed if the view is
        // torn down while the request is queued.
        pendingDialogs.add(progressDoalog);
        url=getString(R.string.domain_name) + getString(R.string.Get_Retailer_List);

        // The body carries the query under "mobile", plus the session user number and the global
        // login type.
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("mobile",query);
            jobj.put("user_no",session.getUserNo());
            jobj.put("login_type",AppConstants.loginType);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Method 1 is POST
        com.android.volley.toolbox.JsonObjectRequest jsObjRequest = new com.android.volley.toolbox.JsonObjectRequest(
                com.android.volley.Request.Method.POST,
                url, jobj,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed first, whatever the status turns out to be.
                        progressDoalog.dismiss();
                        try {
                            // A reply missing "status" or "message" throws a JSONException, which
                            // is only printed.
                            String status=response.getString("status");
                            String message=response.getString("message");

                            // status is compared as the string "true", so a JSON boolean true
                            // would be read through getString and still match.
                            if(status.equals("true")) {

                                //parse each record and use show func
                                //To remove existing Filtered Customers list and replace with latest one
                                Log.d("parse retailer", response.toString());
                                showRetailers(response);
                            }
                            else {
                                // Hides the progress layout and shows the message text; the list's
                                // visibility is left as it was.
                                progressLayout.setVisibility(View.GONE);
                                showMessage("Sorry,No Matching Retailers Found,Click Add New to Create New!!");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Dismisses the dialog and shows the list again with its previous rows, then picks
                // a toast by error class. A timeout reuses the no-connection text, and auth or
                // parse failures show no toast.
                try {
                    progressDoalog.dismiss();
                    progressLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());

// check internet connectivity
                    if (error instanceof com.android.volley.NetworkError) {
                        AppUtils.showToast(RetailerListFragment2.this.getString(R.string.NetworkError), getActivity());
                    } else if (error instanceof com.android.volley.ServerError) {
                        AppUtils.showToast(RetailerListFragment2.this.getString(R.string.ServerError), getActivity());
                    } else if (error instanceof com.android.volley.AuthFailureError) {

                    } else if (error instanceof com.android.volley.ParseError) {

                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        AppUtils.showToast(RetailerListFragment2.this.getString(R.string.NoConnectionError), getActivity());
                    } else if (error instanceof com.android.volley.TimeoutError) {
                        AppUtils.showToast(RetailerListFragment2.this.getString(R.string.NoConnectionError), getActivity());
                    }
                } catch (Exception e) {

                }


            }
        }) {

            // Every attempt of this request carries the headers built by AppUtils.getAuthHeaders.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = AppUtils.getAuthHeaders();
                return headers;

            }


            // Declares the JSON body so that the server parses the POST payload as JSON.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Adding request to request queue
        jsObjRequest.setRetryPolicy(
                new com.android.volley.DefaultRetryPolicy(50000,
                        1, 1.0f));
        // The retry policy above sets a 50000 ms first timeout and one retry. Volley's default
        // policy adds timeout × 1.0 before retrying, so the retry waits 100000 ms.
        jsObjRequest.setShouldCache(true);
        // Sent through the application-wide request queue held by AppController.
        AppController.getInstance().addToRequestQueue(jsObjRequest);
        // Recorded so that onDestroyView can cancel it; Volley does not deliver callbacks for
        // cancelled requests.
        pendingRequests.add(jsObjRequest);

    }

    /**
     * Shows the error layout over the list area and fades in the text, but does not hide the list
     * itself; callers hide the progress layout before calling it.
     */
    public void showMessage(String msg){
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.VISIBLE);
        Animation bottomUp = AnimationUtils.loadAnimation(getActivity(),
                R.anim.fadein);
        errorText.setFocusable(true);
        errorText.setAnimation(bottomUp);
        errorText.setText(msg);
    }

    /**
     * Runs after onCreateView, so the first request is already in flight when the list and adapter
     * are created here. Hiding the progress layout does not close the request's dialog.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        retailers = new ArrayList<Address2>();
        adapter = new SearchRetailerAdapter(getActivity(), retailers);
        // Initialize an instance of search list adapter

        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        listView.setAdapter(adapter);
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Cancels each tracked request and dismisses each dialog still showing, so no callback touches
     * the destroyed views and no dialog outlives the screen. Both lists are cleared before the
     * super call.
     */
    @Override
    public void onDestroyView() {
        for (com.android.volley.Request<?> request : pendingRequests) {
            request.cancel();
        }
        pendingRequests.clear();
        for (ProgressDialog dialog : pendingDialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        pendingDialogs.clear();
        super.onDestroyView();
    }

    /**
     * Opens RetailerSignUpFragment with an empty mobile and cust_type "I"; the cast requires the
     * host activity to be MainActivity.
     */
    @Override
    public void onClick(View v) {
        if (v == newButton) {

            Bundle getData = new Bundle();
            getData.putString("mobile", "");
            getData.putString("cust_type","I");

            ((MainActivity) getActivity()).loadFragment(new RetailerSignUpFragment(), getData);
        }
    }
}
