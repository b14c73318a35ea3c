/*
 * Lets the user pick a supplier store by name from an autocomplete list and then opens the next
 * screen for that store. onCreate reads the retailer number argument. onCreateView chooses whose
 * suppliers to load and starts the fetch, which goes to the server or to Volley's cache when
 * offline. parseSuppliers fills two parallel lists: names for the suggestion adapter and full
 * records for lookup. On submit, the typed text must match a store name exactly, ignoring case;
 * the chosen store's fields are then copied into static AppConstants fields before the screen
 * changes by login type.
 */
package com.callatia.b2b_demo.fragment;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.AuthChecker;
import com.callatia.b2b_demo.Util.ConnectivityChecker;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.OrderSummary;
import com.callatia.b2b_demo.model.Reference;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeSupplierFragment extends Fragment implements View.OnClickListener {
    private String firstArg;
    private String secondArg;
    public ArrayList<Reference> addresses = new ArrayList<Reference>();

    AutoCompleteTextView cityInput;
    TextView toolbarTitle, typeLabel;
    TextInputLayout cityInputLayout;
    Button submitButton;
    String retailerNo;

    SessionManager userPrefs;
    private ArrayAdapter<String> cityAdapter;
    /**
     * Display names backing cityAdapter, kept in the same order as suppliers so that index i in
     * both lists refers to the same store.
     */
    public ArrayList<String> supplierNames;
    /**
     * Static, so it is shared by every instance of this fragment; onCreateView replaces it with a
     * fresh list so each new view starts with no suppliers.
     */
    public static ArrayList<OrderSummary> suppliers = new ArrayList<OrderSummary>();

    /**
     * Index into suppliers of the store whose name matches the input, or -1 when nothing matches.
     */
    int selectedIndex = -1;


    AuthChecker sessionHelper;
    ConnectivityChecker dbHelper;
    NavigationView navigationView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_change_supplier__, container, false);
        toolbarTitle = (TextView) getActivity().findViewById(R.id.toolbar_title);
        submitButton = (Button) rootView.findViewById(R.id.btnsubmit);
        submitButton.setOnClickListener(this);
        cityInput = (AutoCompleteTextView) rootView.findViewById(R.id.etcity);
        typeLabel = (TextView) rootView.findViewById(R.id.txttype);
        cityInputLayout = (TextInputLayout) rootView.findViewById(R.id.float_label_entercity);


        supplierNames = new ArrayList<String>();
        // Resetting the static list here keeps entries from an earlier view from piling up when
        // parseSuppliers appends again.
        suppliers = new ArrayList<OrderSummary>();

        userPrefs = new SessionManager(getActivity());
        sessionHelper = new AuthChecker(getActivity());
        dbHelper = new ConnectivityChecker(getActivity());

        // ArrayAdapter keeps a reference to supplierNames rather than a snapshot, so names
        // appended later show up after notifyDataSetChanged.
        cityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_textview, supplierNames);
        Log.d("---custType in CSuplr_F", AppConstants.loginType);
        Log.d("---pref.getCustId() CSF", userPrefs.getCustomerNo());

        // The query tail is the customer or retailer number followed by the login type; for
        // customer "123" with a "Self" login it becomes "123&login_type=Self".
        if (AppConstants.loginType.equals("Self")) {
            Log.d("----inside If in CSF", AppConstants.loginType);
            loadSuppliers(userPrefs.getCustomerNo() + "&login_type=" + AppConstants.loginType);
        } else {
            Log.d("----inside Else in CSF", AppConstants.loginType);
            // retailerNo is set in onCreate, which runs before onCreateView, so a retailer passed
            // in the arguments takes priority over the logged-in customer for non-Self logins.
            if (retailerNo != null) {
                loadSuppliers(retailerNo + "&login_type=" + AppConstants.loginType);
            } else {
                loadSuppliers(userPrefs.getCustomerNo() + "&login_type=" + AppConstants.loginType);
            }
        }


        cityInput.setThreshold(1); //start suggesting from the first character
        navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
        // Drawer items are adjusted here and again in onActivityCreated, which hides further items
        // and sets profile and add-outlet visibility.
        navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
        navigationView.getMenu().findItem(R.id.ledger).setVisible(false);
        navigationView.getMenu().findItem(R.id.inventory).setVisible(false);
        navigationView.getMenu().findItem(R.id.feedback).setVisible(true);

        cityInput.setAdapter(cityAdapter);
        cityInput.setDropDownVerticalOffset(0);
        // Without this call onCreateOptionsMenu would not run and the search action would stay
        // visible.
        setHasOptionsMenu(true);
        typeLabel.setText("Select Supplier");


        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");

            // Trimmed because the value is appended straight into the request URL in onCreateView.
            retailerNo = getArguments().getString("retailer_no").toString();
            retailerNo = retailerNo.trim();
            Log.d("Retailerinsupplier", retailerNo);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_search).setVisible(false);
    }

    /**
     * Reads the "result" array and turns each element into an OrderSummary plus a display name. A
     * missing key throws JSONException, which ends the loop: entries already added stay in both
     * lists, but notifyDataSetChanged is skipped.
     */
    public void parseSuppliers(JSONObject response) {

        try {
            JSONArray supplierArray = response.getJSONArray("result");

            for (int i = 0; i < supplierArray.length(); i++) {
                OrderSummary item = new OrderSummary();
                JSONObject suppObj = supplierArray.getJSONObject(i);
                item.setStoreNo(suppObj.getString("store_no"));
                item.setStoreName(suppObj.getString("store_name"));
                item.setDeliveryLimit(suppObj.getString("delivery_limit"));
                item.setDeliveryCharge(suppObj.getString("delivery_charge"));
                item.setMinOrderAmt(suppObj.getString("min_order_amt"));
                item.setMinOrderAmtWithoutCharge(suppObj.getString("min_order_amt_without_chrg"));
                item.setRatings(suppObj.getString("ratings"));
                item.setImageUrl(suppObj.getString("image_url"));
                item.setPromotionalMessage(suppObj.getString("promotional_message"));
                item.setLatitude(suppObj.getString("latitude"));
                item.setLongitude(suppObj.getString("longitude"));
                item.setSplitOrder(suppObj.getString("Split_Order"));

                // Added in the same iteration as suppliers.add below, so both lists stay aligned
                // by index for the lookups in onItemClick and onClick.
                supplierNames.add(suppObj.getString("store_name"));

                suppliers.add(item);

            }

            cityAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * userMob is appended to the endpoint URL as given, so it must already hold the full query
     * tail built in onCreateView.
     */
    public void loadSuppliers(String userMob) {

        Cache cache = AppController.getInstance().getRequestQueue().getCache();
        // The full URL is also the cache key, so the lookup below finds a response stored by an
        // earlier request for the same customer and login type.
        String url = getString(R.string.domain_name) + getString(R.string.Get_Suppliers) + userMob;
        Cache.Entry entry = cache.get(url);
        Log.d("TAG", cache.toString());
        // Use the cached response only while offline
        if (AppUtils.isNetworkAvailable(getActivity()) || (entry == null)) {
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            if (response != null) {
                                try {
                                    Log.d("response", response.toString());
                                    Log.d("flag", response.getString("flag").toString());

                                    // contains rather than equals, so a flag of "1" passes and "0"
                                    // fails, but any value holding the digit, such as "10", also
                                    // counts as success.
                                    if (response.getString("flag").contains("1")) {
                                        Log.d("parse suppliers", response.toString());
                                        parseSuppliers(response);
                                    } else {

                                        // Shows the server's "message" when present, otherwise the
                                        // fixed fallback text.
                                        AppUtils.showAlert("Error", response.optString("message", "Sorry Invalid Mobile Number Or Password"), getActivity());

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        Log.d("VolleyTAG", "Error: " + error.getMessage());
                        // Each Volley error type maps to a string resource. AuthFailureError shows
                        // nothing, and any other type falls through with no alert. Exceptions are
                        // swallowed, for example when getString fails because the fragment is no
                        // longer attached.
                        if (error instanceof NetworkError) {
                            AppUtils.showAlert("Error", getString(R.string.NetworkError), getActivity());
                        } else if (error instanceof ServerError) {
                            AppUtils.showAlert("Error", getString(R.string.ServerError), getActivity());
                        } else if (error instanceof AuthFailureError) {
                            return;
                        } else if (error instanceof ParseError) {
                            AppUtils.showAlert("Error", getString(R.string.ServerError), getActivity());
                        } else if (error instanceof NoConnectionError) {
                            AppUtils.showAlert("Error", getString(R.string.NoConnectionError), getActivity());
                        } else if (error instanceof TimeoutError) {
                            AppUtils.showAlert("Error", getString(R.string.NoConnectionError), getActivity());
                        }
                    } catch (Exception e) {

                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {

                    // Auth headers are added to every attempt of this request, including the
                    // retry.
                    return AppUtils.getAuthHeaders();
                }
            };
            // In Volley this sets a 50000 ms timeout with one retry; the multiplier of 1 doubles
            // the timeout, so the retry waits up to 100000 ms.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));
            // Caching is turned on so that a later offline call to loadSuppliers finds this
            // response under the same URL.
            jsonRequest.setShouldCache(true);
            AppController.getInstance().addToRequestQueue(jsonRequest);
        } else {
            try {
                String sg = "";
                // The cached bytes are decoded as UTF-8 and parsed directly; unlike the live path,
                // the "flag" check is skipped.
                sg = new String(entry.data, "UTF-8");

                JSONObject response = new JSONObject(sg.toString());
                Log.d("From Cache", sg.toString());
                parseSuppliers(response);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Swaps the fragment shown in the activity's frame container and records the swap on the back
     * stack, so Back returns to this screen.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transac = getActivity().getSupportFragmentManager().beginTransaction();
        transac.replace(R.id.frame, fragment);
        transac.addToBackStack((String) null);
        transac.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
        navigationView.getMenu().findItem(R.id.ledger).setVisible(false);
        navigationView.getMenu().findItem(R.id.Outlet).setVisible(false);
        navigationView.getMenu().findItem(R.id.profile).setVisible(true);
        navigationView.getMenu().findItem(R.id.feedback).setVisible(true);
        navigationView.getMenu().findItem(R.id.ActiveUser).setVisible(false);

        // Add-outlet is offered only for "Self" logins.
        if (AppConstants.loginType.equals("Self")) {
            navigationView.getMenu().findItem(R.id.addoutlet).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.addoutlet).setVisible(false);
        }

        cityAdapter.notifyDataSetChanged();
        // When a suggestion is tapped, selectedIndex is recomputed from the full text in the
        // field; onClick repeats the same search, so submit does not rely on this value.
        cityInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String s = cityInput.getText().toString().trim();
                int size = suppliers.size();
                selectedIndex = -1;
                for (int i1 = 0; i1 < size; i1++) {
                    Log.d("search", suppliers.get(i1).getStoreName() + "/" + s);
                    // The first case-insensitive match wins; for example, input "abc mart" selects
                    // a store named "ABC Mart".
                    if (suppliers.get(i1).getStoreName().equalsIgnoreCase(s)) {

                        selectedIndex = i1;
                        break;

                    }
                }
            }
        });

        // Opens the whole suggestion list on any touch, even with an empty field; returning false
        // lets the view still handle the touch normally for focus and cursor.
        cityInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                cityInput.showDropDown();

                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            AppUtils.hideKeyboard(v, getActivity());
            // Typed text is trimmed before matching, so stray spaces around a picked suggestion
            // still match.
            String s =cityInput.getText().toString().trim();

            int size=suppliers.size();
            boolean matchFound = false;
            selectedIndex = -1;
            for (int i = 0; i < size; i++) {
                Log.d("search", suppliers.get(i).getStoreName() + "/" + s);

                if (suppliers.get(i).getStoreName().equalsIgnoreCase(s)) {
                    selectedIndex = i;
                    matchFound = true;
                    break;

                }
            }
            // Text that matches no store name, even if typed by hand, is rejected and nothing
            // changes.
            if (!matchFound) {
                AppUtils.showAlert("Error", "Select Suuplier From Suggestion", getActivity());
                return;
            } else {
                Log.d("search",suppliers.get(selectedIndex).getStoreNo());
                Log.d("STOREDETAILS",suppliers.get(selectedIndex).getStoreNo() + suppliers.get(selectedIndex).getStoreName()+ suppliers.get(selectedIndex).getDeliveryLimit()+suppliers.get(selectedIndex).getDeliveryTime()+suppliers.get(selectedIndex).getDeliveryCharge()+
                        suppliers.get(selectedIndex).getStoreAddress()  + suppliers.get(selectedIndex).getMinOrderAmtWithoutCharge()+suppliers.get(selectedIndex).getRatings()+suppliers.get(selectedIndex).getImageUrl());

                // The chosen store's fields go into static AppConstants fields, so the selection
                // stays in effect after this fragment is gone.
                AppConstants.storeNo=suppliers.get(selectedIndex).getStoreNo();
                AppConstants.storeName=suppliers.get(selectedIndex).getStoreName();
                AppConstants.deliveryLimit=suppliers.get(selectedIndex).getDeliveryLimit();
                AppConstants.deliveryCharge=suppliers.get(selectedIndex).getDeliveryCharge();
                AppConstants.deliveryTime=suppliers.get(selectedIndex).getDeliveryTime();
                AppConstants.minOrderAmt=suppliers.get(selectedIndex).getMinOrderAmt();
                AppConstants.minOrderAmtWithoutCharge=suppliers.get(selectedIndex).getMinOrderAmtWithoutCharge();
                AppConstants.storeStatus = suppliers.get(selectedIndex).getStoreStatus();
                AppConstants.latitude=suppliers.get(selectedIndex).getLatitude();
                AppConstants.longitude = suppliers.get(selectedIndex).getLongitude();
                AppConstants.promotionalMessage=suppliers.get(selectedIndex).getPromotionalMessage();
                AppConstants.splitOrder=suppliers.get(selectedIndex).getSplitOrder();

                // "FSO" and "Self" logins go to CategoryFragment; all other logins go to the order
                // list, filtered to every status over the last 30 days.
                if((AppConstants.loginType.equals("FSO")) || (AppConstants.loginType.equals("Self"))) {
                    showFragment(new CategoryFragment());
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("source", "MainActivity");
                    bundle.putString("OrderStatus", "All");
                    bundle.putString("OrderYear","Last 30 Days");

                    ((MainActivity) getActivity()).showFragmentWithArgs(new OrderListFragment(),bundle);
                }
                // Asks the activity to rebuild its options menu for the screen now shown.
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbarTitle.setText("Change Supplier");
        // The outlet switcher is hidden with exactly one outlet and shown with two or more; with
        // zero outlets its visibility stays as it was.
        if (AppConstants.outletNames.size() == 1) {
            navigationView.getMenu().findItem(R.id.Outlet).setVisible(false);
        } else if (AppConstants.outletNames.size() > 1) {
            navigationView.getMenu().findItem(R.id.Outlet).setVisible(true);
        }

    }
}
