/*
 * Shows the cart grouped by store in an expandable list and drives checkout for the store group
 * the user has open. onActivityCreated turns the global AppUtils.cartItems into one Product per
 * store with Invoice children, repricing slab items on the way, and the adapter callback writes
 * the edited groups back into that global list. A checkout click runs a chain of callbacks:
 * fetchDeliveryTimeSlots, then processDeliveryResponse, which checks login and minimum amount and
 * fills checkoutArgs, then fetchCreditLimit and parseCreditResponse, which open the order summary
 * directly or through a confirm dialog. Every step of that chain reads groups at selectedGroup, so
 * that index must point at a real group until the chain ends. When the view is destroyed, a
 * logged-in user's cart is posted to the backend.
 */
package com.callatia.b2b_demo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AnimatedExpandableListView;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.AuthChecker;
import com.callatia.b2b_demo.Util.ConnectivityChecker;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.CartAdapter;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.AccountInfo;
import com.callatia.b2b_demo.model.CartItem2;
import com.callatia.b2b_demo.model.Invoice;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.b2b_demo.model.Product;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the cart grouped by store; each group is a Product and its items are Invoice children. The
 * group list in groups has to stay in step with the global cart in AppUtils.cartItems, because the
 * adapter callback rebuilds that cart from groups.
 */
public class CartFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    /**
     * Set from the "param1" and "param2" arguments in onCreate when arguments exist, and left null
     * otherwise.
     */
    private String paramOne;
    private String paramTwo;
    /**
     * onActivityCreated and the cart callback switch between emptyCartLayout and cartLayout by
     * cart size; errorLayout is only ever set to GONE in this class.
     */
    RelativeLayout errorLayout, emptyCartLayout, cartLayout;
    AnimatedExpandableListView expandableList;
    /**
     * One Product per store, in the order getStoreNames returns. It is built in onActivityCreated
     * and passed to CartAdapter as the same list object, so the change callback reads whatever
     * that list holds when it runs. It stays null while the cart is empty.
     */
    ArrayList<Product> groups;
    /**
     * Holds the children of the group being built; it is reassigned for each store, so after the
     * loop it refers to the last group's items.
     */
    ArrayList<Invoice> childItems;
    CartAdapter adapter;

    Button submitButton, checkoutButton;
    FrameLayout checkoutFrame;

    TextView toolbarTitle;
    TextView errorMessage;
    TextView totalText, countText, freeText;
    RelativeLayout progressLayout;
    ImageView cartImage;
    String configE;
    String configF;
    String configG;
    String configK;
    String configJ;
    ConnectivityChecker pickupHelper;
    AuthChecker storeHelper;
    /**
     * Used as the toolbar title and as the fragment tag for the login and order summary
     * transactions; onCreate replaces it from the "type" argument.
     */
    public String cartType ="Saved Carts";
    SessionManager sessionManager;
    /**
     * Index into groups of the open group, with -1 meaning none. Each checkout step calls
     * groups.get(selectedGroup), so it must be 0 or more before a checkout click.
     */
    private int selectedGroup=-1;
    /**
     * Credit figures from the last parseCreditResponse, kept as the raw strings the server sent.
     */
    String creditLimit = "";
    String creditDays = "";
    String outstandingBalance = "";
    String creditBalance = "";
    /**
     * Written by the confirm dialog's buttons: true on Ok, false on Cancel.
     */
    Boolean dialogConfirmed = true;
    /**
     * One Bundle kept for the life of the fragment. processDeliveryResponse overwrites its keys on
     * each checkout, and openOrderSummary hands this same object to every new summary fragment.
     */
    Bundle checkoutArgs = new Bundle();



    /**
     * Returns each store id in the cart once. The store in AppConstants.storeNo comes first if it
     * has items; the rest follow in the order they first appear in the cart. For a cart with stores
     * B, A, B where A is the current store, the result is A, B.
     */
    private ArrayList<String> getStoreNames(ArrayList<OrderRecord> orderRecords) {
        HashSet<OrderRecord> hashSet = new HashSet<>(orderRecords);
        ArrayList<String> namesList = new ArrayList<>();
        // Candidate list in cart order, which can hold the current store twice and other stores
        // many times; the LinkedHashSet below keeps only each id's first position, and that is
        // what leaves the current store first.
        ArrayList<String> namesList2 =new ArrayList<String>();
        // the current store goes first
        for(OrderRecord order:orderRecords){
            if(order.getStoreNo().equals(AppConstants.storeNo)){
                namesList2.add(order.getStoreNo());
                break;
            }
        }
        // Each record's store id is appended here, so removing repeats is left to the set below.
        for (OrderRecord order : orderRecords) {
            if(!namesList2.equals(order.getStoreNo())) {
                namesList2.add(order.getStoreNo());
            }
            Log.d("storename",order.getStoreName()  +  order.getStoreNo());
        }
        for(String str:namesList2){
            Log.d("storename1",str);
        }

        // removes duplicate store ids while keeping their order
        HashSet<String> hashSet2 = new LinkedHashSet<>(namesList2);
        for(String str:hashSet2){
            namesList.add(str);
            Log.d("storename2",str);
        }



        // A new list is returned; the input list is not changed.
        return namesList;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_my_cart, container, false);
        // Needed so that onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
        // The toolbar title lives in the host activity's layout, not in this fragment's, so it is
        // looked up through getActivity(); findViewById returns null if the activity has no such
        // view.
        toolbarTitle = (TextView) getActivity().findViewById(R.id.toolbar_title);
        submitButton = (Button) view.findViewById(R.id.btnsubmit);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progrssbarload);
        errorLayout = (RelativeLayout) view.findViewById(R.id.errorlayout);
        errorMessage = (TextView) view.findViewById(R.id.txterrormsg);
        emptyCartLayout = (RelativeLayout) view.findViewById(R.id.emptycart);
        expandableList = (AnimatedExpandableListView) view.findViewById(R.id.listpost);
        cartLayout = (RelativeLayout) view.findViewById(R.id.cartlayout);
        countText = (TextView) view.findViewById(R.id.txtcount);
        totalText = (TextView) view.findViewById(R.id.txttotal);
        checkoutButton = (Button) view.findViewById(R.id.btncheckout);
        // checkoutButton, checkoutFrame, cartImage and countText all route to onClick below, which
        // tells them apart by identity.
        checkoutButton.setOnClickListener(this);
        // The helpers are built with the activity as context here, so they exist before
        // onActivityCreated attaches the click handlers that use them.
        pickupHelper = new ConnectivityChecker(getActivity());
        sessionManager = new SessionManager(getActivity());
        storeHelper= new AuthChecker(getActivity());
        freeText=(TextView) view.findViewById(R.id.txtfree);
        freeText.setSelected(true);
        checkoutFrame = (FrameLayout) view.findViewById(R.id.framecheckout);
        cartImage=(ImageView) view.findViewById(R.id.imgcart);
        checkoutFrame.setOnClickListener(this);
        cartImage.setOnClickListener(this);
        countText.setOnClickListener(this);


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, cartType keeps its field default and the config fields stay null.
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
            // getString with a default returns "Saved Carts" when "type" is absent or null, so
            // toString never sees null.
            cartType = getArguments().getString("type", "Saved Carts").toString();
            // Copies taken once at creation; later changes to AppConstants do not reach these
            // fields.
            configE = AppConstants.E;
            configF = AppConstants.F;
            configG = AppConstants.G;
            configK = AppConstants.K;
            configJ = AppConstants.J;
        }






    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // findItem returns null for an id not in this menu, so both ids must be present when this
        // runs.
        menu.findItem(R.id.action_home).setVisible(true);
        menu.findItem(R.id.action_search).setVisible(false);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes to CategoryFragment through MainActivity.showFragment, which needs the host to
        // be a MainActivity; the super result is still returned, so this method does not itself
        // report the item as consumed.
        if (item.getItemId() == R.id.action_home) {
            MainActivity ma = (MainActivity) getActivity();
            ma.showFragment(new CategoryFragment());
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the customer's credit figures for the checked-out group's store and passes them to
     * parseCreditResponse. It uses the Volley cache when AppUtils.isNetworkAvailable(getActivity())
     * is false and an entry exists, and sends a POST otherwise.
     */
    public void fetchCreditLimit() {
        // The dialog covers the screen until a response, an error or the cache path dismisses it;
        // with both cancel routes off, back presses and outside taps leave it up.
        final ProgressDialog loading = new ProgressDialog(getActivity());
        loading.setIndeterminate(true);
        loading.setMessage(getString(R.string.PleaseWait));
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        Log.d("order", getString(R.string.domain_name) + getString(R.string.Get_Retailer_Outstanding_Bal));
        final JSONObject jsonParams = new JSONObject();
        try {
            // groups.get(selectedGroup) throws if selectedGroup is -1. A JSONException here is
            // only logged, and the request goes out with whatever was put.
            jsonParams.put("store_No", groups.get(selectedGroup).getStoreNo());
            jsonParams.put("cust_no",sessionManager.getCustomerNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        String requestUrl = getString(R.string.domain_name) + getString(R.string.Get_Retailer_Outstanding_Bal);
        // The cache key is built by hand from the URL and both params, because a POST body is not
        // part of the default key. The request overrides getCacheKey() with this same key so the
        // stored response can be found again on the next call.
        final String cacheKey = requestUrl + "?store_No=" + groups.get(selectedGroup).getStoreNo() + "&cust_no=" + sessionManager.getCustomerNo();

        com.android.volley.Cache.Entry entry = cache.get(cacheKey);
        Log.v("new Cache Key", cacheKey);
        Log.v("Params", jsonParams.toString());

        if (AppUtils.isNetworkAvailable(getActivity()) || (entry == null)) {

            // The body is jsonParams sent as JSON, and the URL is the same string as requestUrl.
            com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST,
                    getString(R.string.domain_name) + getString(R.string.Get_Retailer_Outstanding_Bal), jsonParams,
                    new com.android.volley.Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            loading.dismiss();
                            // parseCreditResponse decides which screen comes next; this listener
                            // only dismisses the dialog first.
                            parseCreditResponse(response);

                        }
                    }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    // On any error the order summary opens before the toast, so a failed credit
                    // check does not stop checkout.
                    try {
                        loading.dismiss();
                        openOrderSummary();

                        com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());

                        // Volley's NoConnectionError is a subclass of NetworkError, so a lost
                        // connection matches this first branch and shows the NetworkError text.
                        if (error instanceof com.android.volley.NetworkError) {
                            AppUtils.showToast(CartFragment.this.getString(R.string.NetworkError), getActivity());
                        } else if (error instanceof com.android.volley.ServerError) {
                            AppUtils.showToast(CartFragment.this.getString(R.string.ServerError), getActivity());
                        } else if (error instanceof com.android.volley.AuthFailureError || error instanceof com.android.volley.ParseError) {
                            // These two error types get no toast; the summary was already opened
                            // above.
                            return;
                        } else if (error instanceof com.android.volley.NoConnectionError) {

                            AppUtils.showToast(CartFragment.this.getString(R.string.NoConnectionError), getActivity());

                        } else if (error instanceof com.android.volley.TimeoutError) {
                            AppUtils.showToast(CartFragment.this.getString(R.string.NoConnectionError), getActivity());

                        }
                    } catch (Exception e) {

                    }
                }
            })

            {
                @Override
                public String getCacheKey() {
                    return cacheKey;
                }


                @Override
                public Map<String, String> getHeaders() {

                    // Each of the three requests in this class sends AppUtils.getAuthHeaders() as
                    // its headers.
                    return AppUtils.getAuthHeaders();
                }

                @Override
                public String getBodyContentType() {
                    // Declares the JSON body to the server with an explicit UTF-8 charset.
                    return "application/json; charset=utf-8";
                }
            };

            // Volley's DefaultRetryPolicy gives the first attempt 50000 ms and one retry. The
            // retry's timeout grows by 50000 times the 1.0 multiplier, to 100000 ms, so a silent
            // server can hold the dialog for about 150 s.
            int socketTimeout = 50000;
            com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            jsonObjReq.setRetryPolicy(policy);

            Log.v("Cache Key", jsonObjReq.getCacheKey());
            // The response is stored under cacheKey, and the else branch reads it back when the
            // device is offline.
            jsonObjReq.setShouldCache(true);

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        } else {
            try {

                // entry.data holds the raw response bytes; decoding them as UTF-8 and parsing
                // gives the JSON that processing expects.
                String cacheData = new String(entry.data, "UTF-8");
                JSONObject response = new JSONObject(cacheData.toString());
                Log.d("Outstanding From Cache", cacheData.toString());
                // The dialog is dismissed only after decoding and parsing both succeed; if either
                // fails, the ProgressDialog stays up and no screen opens.
                loading.dismiss();
                parseCreditResponse(response);

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }


    }

    /**
     * Second step of checkout, called with the time-slot response. It checks login and the group's
     * minimum amount, picks a delivery address, copies the store's delivery options into
     * checkoutArgs and then starts fetchCreditLimit. getMinAmount() must parse as a double, and
     * the response must carry an "address" array and a "store_delivery_details" object.
     */
    public void processDeliveryResponse(JSONObject response)
    {
        Double total = 0.0;

        // grandTotal is the Product total that onActivityCreated set from the rounded sum of item
        // amounts.
        Double grandTotal=groups.get(selectedGroup).getTotal();
        Double shoppingAmount= Double.valueOf(groups.get(selectedGroup).getMinAmount());


        // Login is checked before the amount, so a logged-out user is sent to LoginFragment
        // whatever the total is.
        if (sessionManager.isLoggedIn()) {
            // The group total must be at least the store's minimum amount in getMinAmount(). For
            // example, a total of 450.00 against a minimum of 500 shows the minimum-amount message
            // instead.
            if(grandTotal>=shoppingAmount)
            {


                try {
                    // "-" marks that no address has been chosen yet. The first address whose
                    // Default_Flag contains "A" is taken, and a lone address is taken whatever its
                    // flag. With X (flag without "A") and Y (flag "A"), address_id becomes Y's id;
                    // with only X, it becomes X's; with two addresses and neither flagged, it
                    // stays "-".
                    String address_id = "-";
                    String flatno = "";
                    JSONArray Jarray = response.optJSONArray("address");
                    for (int i = 0; i < Jarray.length(); i++) {
                        AccountInfo accountinfo = new AccountInfo();

                        accountinfo.setCustNo(Jarray.getJSONObject(i).getString("Cust_No").toString());
                        accountinfo.setAddressId(Jarray.getJSONObject(i).getString("Address_ID").toString());
                        accountinfo.setName(Jarray.getJSONObject(i).getString("Name").toString());
                        accountinfo.setFlatNo(Jarray.getJSONObject(i).getString("Flat_No").toString());
                        accountinfo.setPincode(Jarray.getJSONObject(i).getString("pincode").toString());
                        accountinfo.setLocality(Jarray.getJSONObject(i).getString("Locality").toString());
                        accountinfo.setCityCode(Jarray.getJSONObject(i).getString("City_Code").toString());
                        accountinfo.setCityName(Jarray.getJSONObject(i).getString("City_Name").toString());
                        accountinfo.setStateCode(Jarray.getJSONObject(i).getString("State_Code").toString());
                        accountinfo.setStateName(Jarray.getJSONObject(i).getString("State_Name").toString());
                        accountinfo.setDefaultFlag(Jarray.getJSONObject(i).getString("Default_Flag").toString());
                        accountinfo.setAddressLine(Jarray.getJSONObject(i).getString("Address").toString());
                        accountinfo.setLandmarkName(Jarray.getJSONObject(i).getString("landmark").toString());

                        // Every parsed address is appended to the shared list AppUtils.addresses.
                        // The list is not cleared here, so repeated checkouts add further entries.
                        AppUtils.addresses.add(accountinfo);
                        // If the fragment is detached, no address is chosen, which leaves "-" and
                        // an empty flat number, but each address is still added to the shared list
                        // above.
                        if (getActivity() != null) {
                            if (isAdded()) {
                                if (Jarray.getJSONObject(i).getString("Default_Flag").toString().contains("A") && address_id.contains("-")) {
                                    address_id = Jarray.getJSONObject(i).getString("Address_ID").toString();
                                    flatno = Jarray.getJSONObject(i).getString("Flat_No").toString();
                                }
                                if (Jarray.length() == 1 && address_id.contains("-")) {
                                    address_id = Jarray.getJSONObject(i).getString("Address_ID").toString();
                                    flatno = Jarray.getJSONObject(i).getString("Flat_No").toString();
                                }
                            }
                        }

                    }
                    Log.d("ADDRESSID",""+address_id);
                    Log.d("FLATNO",""+flatno);
                    // A missing key in these nested objects throws JSONException. The catch below
                    // only logs it, so no credit check or summary follows.
                    JSONObject obj = response.getJSONObject("store_delivery_details");
                    JSONObject instorepickup = obj.getJSONObject("instore_pickup");
                    // Availability and "now" values are read as ints and stored below as strings.
                    // The time-slot and day arrays are passed on as their JSON text, so the
                    // receiving fragment has to parse them again.
                    int INSP_AVAILABLE = instorepickup.getInt("available");
                    int INSP_NOW = instorepickup.getInt("now");
                    JSONObject insp_today = instorepickup.getJSONObject("today");
                    int INSP_TODAY = insp_today.getInt("available");
                    JSONArray TODAY_ARRAY = insp_today.getJSONArray("time_slots");
                    JSONObject insp_later = instorepickup.getJSONObject("later");
                    JSONArray LATER_DAYS = insp_later.getJSONArray("days");
                    JSONArray LATER_TIMESLOTS = insp_later.getJSONArray("time_slots");
                    JSONObject homedelivery = obj.getJSONObject("home_delivery");
                    int HD_AVAILABLE = homedelivery.getInt("available");
                    String HD_DELIVERYCHARGETYPE = homedelivery.getString("delivery_charge_type");
                    int HD_NOW = homedelivery.getInt("now");
                    JSONObject hd_today = homedelivery.getJSONObject("today");
                    int HD_TODAY = hd_today.getInt("available");
                    JSONArray H_D_TODAY_ARRAY = hd_today.getJSONArray("time_slots");
                    JSONObject hd_later = homedelivery.getJSONObject("later");
                    JSONArray H_D_LATER_DAYS = hd_later.getJSONArray("days");
                    JSONArray H_D_LATER_TIMESLOTS = hd_later.getJSONArray("time_slots");

                    Log.e("INSTOREPICKUP_AVAILABLE",""+INSP_AVAILABLE);
                    Log.e("INSP_TODAY_AVAILABLE",""+INSP_TODAY);
                    Log.e("INSTOREPICKUP_NOW",""+INSP_NOW);
                    Log.e("INSPI_TODAY_TIMESLOTS", "" + TODAY_ARRAY);
                    Log.e("INSPI_LATER_DAYS", "" + LATER_DAYS);
                    Log.e("INSPI_LATER_TIMESLOTS", "" + LATER_TIMESLOTS);
                    Log.e("HOME_DELIVERY_AVAILABLE",""+HD_AVAILABLE);
                    Log.e("H_D_DELIVERYCHARGETYPE",""+HD_DELIVERYCHARGETYPE);
                    Log.e("HOME_DELIVERY_NOW",""+HD_NOW);
                    Log.e("HD_TODAY_AVAILABLE",""+HD_TODAY);
                    Log.e("H_D_TODAY_TIMESLOTS", "" + H_D_TODAY_ARRAY);
                    Log.e("H_D_LATER_DAYS", "" + H_D_LATER_DAYS);
                    Log.e("H_D_LATER_DTIMESLOTS", "" + H_D_LATER_TIMESLOTS);


                    checkoutArgs.putString("store_id",groups.get(selectedGroup).getStoreNo());
                    checkoutArgs.putString("store_name",groups.get(selectedGroup).getStoreName());
                    checkoutArgs.putString("minamount",groups.get(selectedGroup).getFreeAmount());
                    // minamount and freeamount both take getFreeAmount().
                    checkoutArgs.putString("freeamount",groups.get(selectedGroup).getFreeAmount());
                    checkoutArgs.putString("delivery_charges",groups.get(selectedGroup).getDeliveryCharges());
                    // Double.toString gives forms such as "450.0" here, not the two-place text
                    // shown in the cart bar.
                    checkoutArgs.putString("total",grandTotal.toString());
                    checkoutArgs.putString("available_instorepickup",""+INSP_AVAILABLE);
                    checkoutArgs.putString("now_instorepickup",""+INSP_NOW);
                    checkoutArgs.putString("available_today_instorepickup",""+INSP_TODAY);
                    checkoutArgs.putString("instore_today_timeslot",""+TODAY_ARRAY);
                    checkoutArgs.putString("instore_later_days",""+LATER_DAYS);
                    checkoutArgs.putString("instore_later_timeslots",""+LATER_TIMESLOTS);
                    checkoutArgs.putString("available_homedelivery",""+HD_AVAILABLE);
                    checkoutArgs.putString("delivery_charge_type",""+HD_DELIVERYCHARGETYPE);
                    checkoutArgs.putString("now_homedelivery",""+HD_NOW);
                    checkoutArgs.putString("available_today_homedelivery",""+HD_TODAY);
                    checkoutArgs.putString("homedelivery_today_timeslot",""+H_D_TODAY_ARRAY);
                    checkoutArgs.putString("homedelivery_later_days",""+H_D_LATER_DAYS);
                    checkoutArgs.putString("homedelivery_later_timeslots",""+H_D_LATER_TIMESLOTS);
                    checkoutArgs.putString("address_id",address_id);
                    checkoutArgs.putString("flatno",flatno);


                    // The credit check runs asynchronously; the order summary opens once the
                    // total fits the limit, the user confirms the dialog, or no figures came.
                    fetchCreditLimit();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // shoppingAmount.toString() prints the parsed double, so a minimum of "500" reads
                // as Rs.500.0.
                AppUtils.showAlert("Shopping Amount", "Minimum shopping amount required Rs."+shoppingAmount.toString()+" to place order successfully",getActivity());
            }
        }else{
            AppUtils.showAlert("Checkout Error", "Please login before Checkout", getActivity());
            // The login screen replaces the cart in R.id.frame under the cartType tag and goes on
            // the back stack, so back returns to the cart.
            LoginFragment homeFragment2 = new LoginFragment();

            android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            transaction.replace(R.id.frame, homeFragment2,cartType);
            transaction.addToBackStack((String) null);
            transaction.commit();
        }
    }

    /**
     * Final step of checkout. It puts OrderSummaryFragment2 in R.id.frame with the shared
     * checkoutArgs and the cartType tag and adds it to the back stack. getActivity() must be
     * non-null when it runs, including when it is called from network and dialog callbacks.
     */
    private void openOrderSummary() {
        android.support.v4.app.Fragment homeFragment2 = new OrderSummaryFragment2();

        android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        homeFragment2.setArguments(checkoutArgs);
        transaction.replace(R.id.frame, homeFragment2, cartType);
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    /**
     * Shows a non-cancellable OK/Cancel dialog. OK sets dialogConfirmed to true and opens the order
     * summary, and Cancel sets it to false. The dialog is skipped if the host activity is
     * finishing, and context must be an Activity for the cast.
     */
    public void showConfirmDialog(String title, String message, Context context) {

        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);
        // Ok is the only path from this dialog to the order summary; Cancel leaves the cart screen
        // as it is.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialogConfirmed = true;
                dialog.dismiss();
                openOrderSummary();
            }
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialogConfirmed = false;
                        dialog.dismiss();
                    }
                });
        final android.support.v7.app.AlertDialog alertDialog = builder.create();
        // The cast throws ClassCastException if context is not an Activity; parseCreditResponse
        // passes getActivity().
        if (!((Activity) context).isFinishing()) {
            //show dialog
            if (!alertDialog.isShowing())
                builder.show();
        }
    }

    /**
     * Returns "1" when any entry in AppUtils.favoriteItems has getArticleNo() equal to the store id
     * and "0" otherwise. The value is stored on each invoice as a string flag.
     */
    public String isStoreListed(String store) {
        // This is a linear scan, so its cost grows with AppUtils.favoriteItems for every cart line
        // that onActivityCreated builds.
        String isListed = "0";
        for (int i = 0; i < AppUtils.favoriteItems.size(); i++) {
            if (AppUtils.favoriteItems.get(i).getArticleNo().equals(store)) {
                isListed = "1";
                break;
            }
        }
        return isListed;
    }

    /**
     * Posts the whole AppUtils.cartItems, serialized by MainActivity.buildCartJson, to the
     * Save_Cart endpoint; the URL also carries AppConstants.buildParams of the current store
     * number and name. The response is ignored, and errors are only logged.
     */
    public void saveCart() {
        // Needs the host to be a MainActivity. It is called from onDestroyView, which runs before
        // the fragment is detached, so getActivity() is still set.
        JSONObject payloadObj = ((MainActivity) getActivity()).buildCartJson(AppUtils.cartItems);
        Log.d("SAVE CART:", payloadObj.toString());
        final com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST,
                getString(R.string.domain_name) + getString(R.string.Save_Cart) + (AppConstants.buildParams(AppConstants.storeNo, AppConstants.storeName)), payloadObj,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                try {

                    com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());

                } catch (Exception e) {

                }
            }
        })

        {


            @Override
            public Map<String, String> getHeaders() {

                return AppUtils.getAuthHeaders();
            }
        };

        int socketTimeout = 50000;
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjReq.setRetryPolicy(policy);


        // Not cached, so every save goes to the network; it uses the same 50 s and one-retry
        // policy as the other calls.
        jsonObjReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Reads the credit figures and warns when the checked-out group's total goes past the limit.
     */
    public void parseCreditResponse(JSONObject response) {
        // creditShortage is the credit balance moved by the group total, and amountDue adds it to
        // the limit. With limit 1000, balance -200 and total 500: shortage = -200 - 500 = -700 and
        // amountDue = 300, so the summary opens. With balance -800: shortage = -1300 and amountDue
        // = -300, so the dialog says the limit is exceeded by 300.00.
        double creditShortage=0.0;
        Log.d("onResponse", response.toString());
        JSONObject json = null;
        try {
            // The response is parsed again from its text. optString turns a boolean true into
            // "true", so the status can arrive as either the string or the boolean.
            json = new JSONObject(response.toString());

            if (json.optString("status").toString().equals("true")) {

                String detailed_obj = null;

                try {
                    detailed_obj = json.getString("Data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject obj = null;

                // getString returns the text of a nested object as well, so this parse works
                // whether Data arrives as an object or as JSON text.
                obj = new JSONObject(detailed_obj);
                // These getString calls throw JSONException when a key is missing; the catch at
                // the end only logs it, and no screen opens.
                creditLimit = obj.getString("Credit_Limit");
                creditDays = obj.getString("Credit_Days");
                outstandingBalance = obj.getString("Outstanding_Balance_Amt");
                creditBalance = obj.getString("Credit_Balance_Amt");
                Log.v("Credit Lim",creditLimit);
                // Float.parseFloat throws NumberFormatException for non-numeric text, which the
                // JSONException catch does not cover; the credit strings and the group total must
                // be numeric.
                Log.v("Credit Bal",creditBalance+(Float.parseFloat(creditBalance)-(Float.parseFloat(String.valueOf(groups.get(selectedGroup).getTotal())))));
                // The sign of the balance decides whether the group total is subtracted from it or
                // added to it before the limit is applied.
                if (Float.parseFloat(creditBalance)<0) {
                    creditShortage =Float.parseFloat(creditBalance)-(Float.parseFloat(String.valueOf(groups.get(selectedGroup).getTotal())));
                }else
                {
                    creditShortage=Float.parseFloat(creditBalance)+(Float.parseFloat(String.valueOf(groups.get(selectedGroup).getTotal())));
                }

                double amountDue = Float.parseFloat(creditLimit)+ creditShortage;

                Log.v("Credit Balance",String.valueOf(creditShortage));
                Log.v("Credit Rem Bal", String.valueOf(amountDue));
                // A result of exactly 0 goes on to the dialog, not to the summary.
                if(amountDue>0) {
                    openOrderSummary();
                    return;
                }
                Log.v("Credit Balance",String.valueOf(creditShortage));
                showConfirmDialog("Credit Limit", "You are exceeding your credit Limit by " + new DecimalFormat("#.00").format(amountDue*-1), getActivity());

            } else {
                // A false or missing status still opens the summary after the toast, so checkout
                // goes on without credit figures.
                Toast.makeText(getActivity(), "Error, Sorry! something went wrong, credit limit could not be fetched", Toast.LENGTH_LONG).show();
                openOrderSummary();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * First network step of checkout. param carries the customer and store numbers as a query
     * string appended to the Get_Time_Slot URL, and the JSON response goes to
     * processDeliveryResponse whether it comes from the network or from the cache.
     */
    public void fetchDeliveryTimeSlots(String param) {

        final ProgressDialog loading = new ProgressDialog(getActivity());
        loading.setIndeterminate(true);
        loading.setMessage(getString(R.string.PleaseWait));
        loading.setCancelable(false);
        loading.show();
        com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        // For a GET, Volley's default cache key is the request URL, so building the same URL
        // string finds the response that setShouldCache(true) below stores.
        com.android.volley.Cache.Entry entry = cache.get(getString(R.string.domain_name) + getString(R.string.Get_Time_Slot) + param);
        Log.d("TAG", cache.toString());
        // As with the credit call, the cache is read only when
        // AppUtils.isNetworkAvailable(getActivity()) is false and an entry exists.
        if (AppUtils.isNetworkAvailable(getActivity()) || (entry == null)) {
            Log.d("Delivery Charge url", getString(R.string.domain_name) + getString(R.string.Get_Time_Slot));
            com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,
                    getString(R.string.domain_name) + getString(R.string.Get_Time_Slot) + param, null,
                    new com.android.volley.Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            loading.dismiss();
                            processDeliveryResponse(response);

                        }
                    }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    try {

                        loading.dismiss();
                        Log.d("VolleyTAG", "Error: " + error.getMessage());

                        if (error instanceof com.android.volley.NetworkError) {
                            // Unlike the credit call, errors here end checkout: an alert is shown
                            // and no summary opens. As there, a NoConnectionError is caught by
                            // this NetworkError branch first.
                            AppUtils.showAlert("Error", CartFragment.this.getString(R.string.NetworkError), getActivity());
                        } else if (error instanceof com.android.volley.ServerError) {
                            AppUtils.showAlert("Error", CartFragment.this.getString(R.string.ServerError), getActivity());
                        } else if (error instanceof com.android.volley.AuthFailureError) {
                            // An auth failure only dismisses the dialog, with no message.
                            return;
                        } else if (error instanceof com.android.volley.ParseError) {
                            AppUtils.showAlert("Error", CartFragment.this.getString(R.string.ServerError), getActivity());

                        } else if (error instanceof com.android.volley.NoConnectionError) {
                            AppUtils.showAlert("Error", CartFragment.this.getString(R.string.NoConnectionError), getActivity());

                        } else if (error instanceof com.android.volley.TimeoutError) {
                            AppUtils.showAlert("Error", CartFragment.this.getString(R.string.NoConnectionError), getActivity());

                        }
                    } catch (Exception e) {

                    }
                }
            })

            {
                @Override
                public Map<String, String> getHeaders() {

                    return AppUtils.getAuthHeaders();
                }
            };

            // Same policy as the credit request: 50000 ms for the first attempt, then one retry at
            // 100000 ms.
            int socketTimeout = 50000;
            com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            jsonObjReq.setRetryPolicy(policy);


            jsonObjReq.setShouldCache(true);

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        } else {
            try {

                String cacheData = new String(entry.data, "UTF-8");
                JSONObject response = new JSONObject(cacheData.toString());
                Log.d("From Cache", cacheData.toString());
                loading.dismiss();
                // A cached response takes the same path as a live one; if decoding or parsing
                // fails, the dialog stays open.
                processDeliveryResponse(response);


            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }
    /**
     * Shows the total and the line count of the group at groupPos in the bottom bar and clears
     * freeText; groupPos must be a valid index into groups. A group with no items leaves the bar
     * as it was.
     */
    public void showGroupTotal(int groupPos) {


        if (groups.get(groupPos).getItems().size() > 0) {
            DecimalFormat formatter = new DecimalFormat("#.00");

            // "#.00" uses the default locale here and does not force a leading zero, so 1234.5
            // shows as 1234.50 and 0.5 as .50 after the Rs prefix.
            totalText.setText(getString(R.string.Rs) + formatter.format(groups.get(groupPos).getTotal()));
            Log.d("Count",groups.get(groupPos).getCount());
            countText.setText(groups.get(groupPos).getCount());
            Double total=groups.get(groupPos).getTotal();
            // Double.valueOf throws for null or non-numeric getFreeAmount() and getMinAmount()
            // text, and that happens before freeText is cleared.
            Double freeamount=Double.valueOf(groups.get(groupPos).getFreeAmount());
            Double shopamount=Double.valueOf(groups.get(groupPos).getMinAmount());
            String message=groups.get(groupPos).getOutOfStockFlag();
            Double fmrAmount=groups.get(groupPos).getFmrAmount();
            freeText.setText("");
            Log.v("GroupItemCount", "" + groups.get(groupPos).getItems().size());
        }
    }

    /**
     * Sets the toolbar title, builds groups from AppUtils.cartItems, creates the adapter with its
     * change callback and wires the list and submit listeners. It runs each time the view is
     * created, so a recreated view is rebuilt from the global cart as it stands then.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("type",cartType);
        MainActivity ma = (MainActivity) getActivity();
        ma.setToolbarTitle(cartType);
        // Reset so that a rebuilt view starts with no open group; the non-empty branch sets it to
        // 0 once group 0 is expanded.
        selectedGroup=-1;

        // On the empty path, groups is not built, yet the list and submit listeners below are
        // still attached.
        if (AppUtils.cartItems.size() == 0) {
            emptyCartLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            cartLayout.setVisibility(View.GONE);
            freeText.setVisibility(View.GONE);
            expandableList.setVisibility(View.GONE);

        } else {
            freeText.setVisibility(View.VISIBLE);
            emptyCartLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            cartLayout.setVisibility(View.VISIBLE);
            groups = new ArrayList<Product>();
            childItems = new ArrayList<Invoice>();

            Log.d("-----cartMyCartFragment", String.valueOf(AppUtils.cartItems.size()));
            // getStoreNames fixes the group order: the current AppConstants.storeNo first, then
            // the other stores by first appearance in the cart.
            final ArrayList<String> list = getStoreNames(AppUtils.cartItems);
            Product product;
            DecimalFormat formatter = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
            // For each store, the whole cart is scanned again, so building costs stores times cart
            // lines.
            for (int i = 0; i < list.size(); i++) {
                product = new Product();
                product.setStoreNo(list.get(i));
                Double group_total = 0.0;
                childItems = new ArrayList<>();
                for (int j = 0; j < AppUtils.cartItems.size(); j++) {
                    OrderRecord order = AppUtils.cartItems.get(j);
                    // Store-level fields are copied from every matching record, so the group ends
                    // up with the values of that store's last record in the cart.
                    if (order.getStoreNo().equals(product.getStoreNo())) {
                        product.setStoreName(order.getStoreName());
                        product.setMinAmount(order.getMinAmount());
                        product.setFreeAmount(order.getFreeAmount());
                        product.setOutOfStockFlag(order.getOutOfStockFlag());
                        product.setFmrAmount(order.getFmrAmount());
                        product.setDeliveryCharges(order.getDeliveryCharges());
                        product.setSplitStoreNo(order.getSplitStoreNo());
                        product.setGst(order.getGst());
                        product.setCaseSize(order.getCaseSize());
                        product.setDiscount(order.getDiscount());
                        product.setMoreImages(order.getMoreImages());
                        product.setWhereUse(order.getWhereUse());

                        Invoice invoice = new Invoice();
                        invoice.setArticleDesc(order.getArticleDesc());
                        invoice.setMake(order.getMake());
                        invoice.setModel(order.getModel());
                        invoice.setYear(order.getYear());
                        invoice.setOemNo(order.getOemNo());
                        invoice.setBrandName(order.getBrandName());
                        invoice.setUnit(order.getUnit());
                        invoice.setUnitPrice(order.getUnitPrice());
                        invoice.setVolume(order.getVolume());
                        invoice.setSingleImage(order.getSingleImage());
                        // The argument is the article number, so the flag is "1" when that article
                        // appears in AppUtils.favoriteItems.
                        invoice.setFavoriteFlag(isStoreListed(order.getArticleNo()));
                        invoice.setArticleNo(order.getArticleNo());
                        invoice.setQuantity(order.getQuantity());
                        invoice.setUnitRate(order.getUnitRate());
                        invoice.setOfferPrice(order.getOfferPrice());
                        invoice.setSchemeId(order.getSchemeId());
                        invoice.setSchemeName(order.getSchemeName());
                        invoice.setSchemePrice(order.getSchemePrice());
                        invoice.setProductPdf(order.getProductPdf());
                        invoice.setTechSpec(order.getTechSpec());
                        invoice.setOfferRate(order.getOfferRate());
                        invoice.setAmount(order.getAmount());
                        invoice.setSplitStoreNo(order.getSplitStoreNo());
                        invoice.setGst(order.getGst());
                        invoice.setCaseSize(order.getCaseSize());
                        invoice.setDiscount(order.getDiscount());
                        invoice.setMoreImages(order.getMoreImages());
                        invoice.setWhereUse(order.getWhereUse());
                        invoice.setHasSlabsFlag(order.getHasSlabsFlag());
                        invoice.setSlabs(order.getSlabs());
                        Log.d("-----", "epage.CartList in MyCartFragment:" + AppUtils.cartItems.toString());
                        // slab pricing: pick the price of the slab that matches the quantity
                        if (order.getHasSlabsFlag().contains("Y")) {
                            // minSlab is the smallest getMinQuantity and maxSlab the largest
                            // getMaxQuantity, each with its price. With slabs 1-9 at 10, 10-49 at
                            // 9 and 50-999 at 8: quantity 1 gets 10, 20 gets 9, and 999 or more
                            // gets 8. A quantity below maxSlab that falls in no slab keeps its old
                            // offer price. Quantities must parse as ints.
                            int arrSize = order.getSlabs().size();
                            // 99999 is the starting minimum, so if every getMinQuantity is 99999
                            // or more, minPrice stays "0.0".
                            int minSlab = 99999;
                            String minPrice = "0.0";
                            for (int k = 0; k < arrSize; k++) {
                                CartItem2 item = (CartItem2) order.getSlabs().get(k);
                                if (Integer.parseInt(item.getMinQuantity()) < minSlab) {
                                    minSlab = Integer.parseInt(item.getMinQuantity());
                                    minPrice = item.getSkOfferPrice();
                                }
                            }
                            int maxSlab = 0;
                            String maxPrice = "0.0";
                            for (int l = 0; l < arrSize; l++) {
                                CartItem2 item = (CartItem2) order.getSlabs().get(l);
                                if (Integer.parseInt(item.getMaxQuantity()) > maxSlab) {
                                    maxSlab = Integer.parseInt(item.getMaxQuantity());
                                    maxPrice = item.getSkOfferPrice();
                                }
                            }

                            if (order.getQuantity() <= minSlab) {
                                // order is the element of AppUtils.cartItems itself, so the new
                                // offer price is written into the global cart.
                                order.setOfferPrice(minPrice);
                            } else if (order.getQuantity() < maxSlab) {
                                for (int z = 0; z < arrSize; z++) {
                                    CartItem2 item = (CartItem2) order.getSlabs().get(z);
                                    if ((order.getQuantity() >= Integer.parseInt(item.getMinQuantity())) && (order.getQuantity() <= (Integer.parseInt(item.getMaxQuantity())))) {
                                        order.setOfferPrice(item.getSkOfferPrice());
                                        Log.v("slab", item.getSkOfferPrice());
                                        break;
                                    }
                                }
                            } else {
                                order.setOfferPrice(maxPrice);
                            }
                            invoice.setOfferPrice(order.getOfferPrice());
                            // Scheme items keep their stored amount; only items with scheme id 0
                            // are recalculated, so quantity 20 at offer price 9 gives 180.0.
                            if (Integer.parseInt(order.getSchemeId()) == 0) {
                                order.setAmount(order.getQuantity() * Double.parseDouble(invoice.getOfferPrice().toString()));
                                invoice.setAmount(order.getAmount());
                            }


                        }


                        // The group total sums order.getAmount() for every item of this store. It
                        // is rounded to two places below, so 12.345 + 10 becomes 22.35 under the
                        // default HALF_EVEN rounding of DecimalFormat.
                        group_total += order.getAmount();

                        childItems.add(invoice);
                    }
                }
                // The "#.00" format round-trips through a String into Double.valueOf. The
                // formatter uses US symbols, so that parse works whatever the default locale.
                product.setTotal(Double.valueOf(formatter.format(group_total)));
                // The count is the number of cart lines for the store, not the sum of their
                // quantities.
                product.setCount(String.valueOf(childItems.size()));
                product.setItems(childItems);
                groups.add(product);
            }

            progressLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            // The adapter calls this after a change, with an amount and the group index selGroup.
            // It replaces AppUtils.cartItems with a new list built from groups, so any code still
            // holding the old list keeps the old contents.
            adapter = new CartAdapter(getActivity(), groups,new CartAdapter.OnCartChangeListener(){
                @Override
                public void onCartChanged(int position, double amount,int selGroup) {
                    // rebuild the cart list from the items still in the adapter
                    AppUtils.cartItems = new ArrayList<>();
                    // Emptiness is judged by the number of groups, not items, so a group whose
                    // items all dropped to zero still shows the cart layout.
                    if(groups.size()<=0){
                        emptyCartLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                        cartLayout.setVisibility(View.GONE);
                        freeText.setVisibility(View.GONE);

                    }else{
                        DecimalFormat formatter = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
                        freeText.setVisibility(View.VISIBLE);
                    for(int k=0;k<groups.size();k++){
                        for(int i=0;i<groups.get(k).getItems().size();i++){

                            // Lines with quantity zero or less are left out of the rebuilt cart
                            // but stay in the group's item list.
                            if (((Invoice) groups.get(k).getItems().get(i)).getQuantity() > 0) {
                                OrderRecord order= new OrderRecord();
                                order.setArticleNo(((Invoice) groups.get(k).getItems().get(i)).getArticleNo());
                                order.setArticleDesc(((Invoice) groups.get(k).getItems().get(i)).getArticleDesc());
                                order.setMake(((Invoice) groups.get(k).getItems().get(i)).getMake());
                                order.setModel(((Invoice) groups.get(k).getItems().get(i)).getModel());
                                order.setYear(((Invoice) groups.get(k).getItems().get(i)).getYear());
                                order.setOemNo(((Invoice) groups.get(k).getItems().get(i)).getOemNo());
                                order.setBrandName(((Invoice) groups.get(k).getItems().get(i)).getBrandName());
                                order.setUnit(((Invoice) groups.get(k).getItems().get(i)).getUnit());
                                order.setSingleImage(((Invoice) groups.get(k).getItems().get(i)).getSingleImage());
                                order.setFavoriteFlag(((Invoice) groups.get(k).getItems().get(i)).getFavoriteFlag());
                                order.setUnitRate(((Invoice) groups.get(k).getItems().get(i)).getUnitRate());
                                order.setSchemeName(((Invoice) groups.get(k).getItems().get(i)).getSchemeName());
                                order.setSchemeId(((Invoice) groups.get(k).getItems().get(i)).getSchemeId());
                                order.setOfferRate(((Invoice) groups.get(k).getItems().get(i)).getOfferRate());
                                order.setProductPdf(((Invoice) groups.get(k).getItems().get(i)).getProductPdf());
                                // String.valueOf turns a null getter result into the text "null"
                                // instead of throwing.
                                order.setOfferPrice(String.valueOf(((Invoice) groups.get(k).getItems().get(i)).getOfferPrice()));
                                order.setUnitPrice(String.valueOf(((Invoice) groups.get(k).getItems().get(i)).getUnitPrice()));
                                order.setVolume(String.valueOf(((Invoice) groups.get(k).getItems().get(i)).getVolume()));
                                order.setSchemePrice(String.valueOf(((Invoice) groups.get(k).getItems().get(i)).getSchemePrice()));
                                order.setQuantity(((Invoice) groups.get(k).getItems().get(i)).getQuantity());
                                order.setHasSlabsFlag(((Invoice) groups.get(k).getItems().get(i)).getHasSlabsFlag());
                                order.setSlabs(((Invoice) groups.get(k).getItems().get(i)).getSlabs());
                                Double dueAmount = 0.0;
                                // The line amount is quantity times getOfferPrice() when
                                // order.getSchemeId() parses to 0, and quantity times
                                // getSchemePrice() otherwise. For example, 3 at 12.50 is 37.50.
                                // order.getSchemeId() must hold an integer string or parseInt
                                // throws.
                                if(Integer.parseInt(order.getSchemeId())==0){
                                    dueAmount =((Invoice) groups.get(k).getItems().get(i)).getQuantity()* Double.parseDouble(((Invoice) groups.get(k).getItems().get(i)).getOfferPrice().toString());
                                }else {
                                    dueAmount =((Invoice) groups.get(k).getItems().get(i)).getQuantity()* Double.parseDouble(((Invoice) groups.get(k).getItems().get(i)).getSchemePrice().toString());
                                }

                                order.setAmount(Double.valueOf(formatter.format(dueAmount)));
                                // Store fields come from the Product, which holds the last
                                // matching record's values from the build step.
                                order.setStoreNo(groups.get(k).getStoreNo());
                                order.setStoreName(groups.get(k).getStoreName());
                                order.setMinAmount(groups.get(k).getMinAmount());
                                order.setFreeAmount(groups.get(k).getFreeAmount());
                                order.setDeliveryCharges(groups.get(k).getDeliveryCharges());
                                order.setOutOfStockFlag(groups.get(k).getOutOfStockFlag());
                                order.setFmrAmount(groups.get(k).getFmrAmount());
                                order.setSplitStoreNo(groups.get(k).getSplitStoreNo());
                                order.setGst(groups.get(k).getGst());
                                order.setCaseSize(groups.get(k).getCaseSize());
                                order.setDiscount(groups.get(k).getDiscount());
                                order.setMoreImages(groups.get(k).getMoreImages());
                                order.setWhereUse(groups.get(k).getWhereUse());
                                order.setSlabs(((Invoice) groups.get(k).getItems().get(i)).getSlabs());
                                order.setHasSlabsFlag(((Invoice) groups.get(k).getItems().get(i)).getHasSlabsFlag());



                                // The same slab choice as in onActivityCreated, but written to the
                                // Invoice so that the adapter's rows see the new price; the
                                // OrderRecord then copies it.
                                if (((Invoice) groups.get(k).getItems().get(i)).getHasSlabsFlag().contains("Y")) {
                                    int arrSize = ((Invoice) groups.get(k).getItems().get(i)).getSlabs().size();
                                    int minSlab = 99999;
                                    String minPrice = "0.0";
                                    for (int x = 0; x < arrSize; x++) {
                                        CartItem2 item = (CartItem2) ((Invoice) groups.get(k).getItems().get(i)).getSlabs().get(x);
                                        if (Integer.parseInt(item.getMinQuantity()) < minSlab) {
                                            minSlab = Integer.parseInt(item.getMinQuantity());
                                            minPrice = item.getSkOfferPrice();
                                        }
                                    }
                                    int maxSlab = 0;
                                    String maxPrice = "0.0";
                                    for (int y = 0; y < arrSize; y++) {
                                        CartItem2 item = (CartItem2) ((Invoice) groups.get(k).getItems().get(i)).getSlabs().get(y);
                                        if (Integer.parseInt(item.getMaxQuantity()) > maxSlab) {
                                            maxSlab = Integer.parseInt(item.getMaxQuantity());
                                            maxPrice = item.getSkOfferPrice();
                                        }
                                    }

                                    if (((Invoice) groups.get(k).getItems().get(i)).getQuantity() <= minSlab) {
                                        ((Invoice) groups.get(k).getItems().get(i)).setOfferPrice(minPrice);
                                    } else if (((Invoice) groups.get(k).getItems().get(i)).getQuantity() < maxSlab) {
                                        for (int z = 0; z < arrSize; z++) {
                                            CartItem2 item = (CartItem2) ((Invoice) groups.get(k).getItems().get(i)).getSlabs().get(z);
                                            if ((((Invoice) groups.get(k).getItems().get(i)).getQuantity() >= Integer.parseInt(item.getMinQuantity())) && (((Invoice) groups.get(k).getItems().get(i)).getQuantity() <= (Integer.parseInt(item.getMaxQuantity())))) {
                                                ((Invoice) groups.get(k).getItems().get(i)).setOfferPrice(item.getSkOfferPrice());
                                                Log.v("slab", item.getSkOfferPrice());
                                                break;
                                            }
                                        }
                                    } else {
                                        ((Invoice) groups.get(k).getItems().get(i)).setOfferPrice(maxPrice);
                                    }
                                    order.setOfferPrice(String.valueOf(((Invoice) groups.get(k).getItems().get(i)).getOfferPrice()));
                                    // As in the build step, scheme items keep the amount already
                                    // computed from getSchemePrice().
                                    if (Integer.parseInt(order.getSchemeId()) == 0) {
                                        order.setAmount(Double.valueOf(formatter.format(order.getQuantity() * Double.parseDouble(((Invoice) groups.get(k).getItems().get(i)).getOfferPrice().toString()))));
                                    }

                                }
                                    // Only lines with a quantity above zero reach here, so
                                    // AppUtils.cartItems never holds a zero-quantity line after an
                                    // edit.
                                    AppUtils.cartItems.add(order);
                            }
                        }

                    }

                        // A positive amount refreshes the bar for the group that changed;
                        // otherwise group 0 is shown, expanded with animation and made the open
                        // group.
                        if(amount>0){

                            showGroupTotal(selGroup);


                        }else{
                            // groups is non-empty in this branch, so index 0 exists.
                            showGroupTotal(0);
                            selectedGroup=0;
                            expandableList.expandGroupAnimated(0);
                        }
                }
                }
            });
            // Group 0 is opened without animation on first show and becomes the open group, so a
            // checkout click right away applies to the first store.
            expandableList.setAdapter(adapter);
            expandableList.setGroupIndicator(null);
            expandableList.setVisibility(View.VISIBLE);
            expandableList.expandGroup(0);
            selectedGroup=0;
            showGroupTotal(0);
        }


        expandableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // Returning false lets the list do its default handling of child clicks.
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });
        // Returning true consumes the click, so the list's own expand and collapse toggle does not
        // run. Only a collapsed group reacts: it expands, the previously open group collapses and
        // the bar switches to it. Tapping the already open group does nothing.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                if (!expandableList.isGroupExpanded(groupPosition)) {
                    expandableList.expandGroupAnimated(groupPosition);
                    if(selectedGroup!= -1) {
                        // CUSTOM EXPANDABLE LISTVIEW METHOD
                        expandableList.collapseGroupAnimated(selectedGroup);
                    }
                    selectedGroup=groupPosition;
                    showGroupTotal(groupPosition);
                }
                return true;
            }
        });
        // Opens CategoryFragment in R.id.frame on the back stack, without a tag.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CategoryFragment homeFragment = null;

                // homeFragment can stay null when storeHelper.isAuthenticated() is true and pickupHelper.isConnected() is
                // false, and then no transaction is made.
                if (!storeHelper.isAuthenticated()) {
                    homeFragment = new CategoryFragment();
                } else {

                    if (pickupHelper.isConnected()) {

                        homeFragment = new CategoryFragment();


                    }

                }

                if (homeFragment == null) {
                    return;
                }
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.replace(R.id.frame, homeFragment);
                transaction.addToBackStack((String) null);
                transaction.commit();

            }
        });

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cart is pushed to the backend in this lifecycle callback only when
        // sessionManager.isLoggedIn() is true. That is the same check checkout uses to ask for a
        // login.
        if (sessionManager.isLoggedIn()) {
            // sync cart with backend
            saveCart();
        }
    }


    @Override
    public void onClick(View v) {


        // Each of the four views given this listener in onCreateView starts checkout for the open
        // group; any other view is ignored.
        if (v == checkoutFrame || v == cartImage || v == countText||v==checkoutButton) {
            // Builds a query such as Cust_No=123&Store_No=45 from the session and
            // groups.get(selectedGroup), so groups must be built and selectedGroup must be a valid
            // index.
            String param="Cust_No=" + sessionManager.getCustomerNo() +"&Store_No="+groups.get(selectedGroup).getStoreNo();
            fetchDeliveryTimeSlots(param);
        }

    }
    @Override
    public void onResume() {
        super.onResume();
    }


}
