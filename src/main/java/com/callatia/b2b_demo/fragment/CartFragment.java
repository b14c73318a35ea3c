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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the cart grouped by store; each group is a Product and its items are Invoice children. The
 * group list in groups has to stay in step with the global cart in AppUtils.b, because the adapter
 * callback rebuilds that cart from groups.
 */
public class CartFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    private String paramOne;
    private String paramTwo;
    RelativeLayout errorLayout, emptyCartLayout, cartLayout;
    AnimatedExpandableListView expandableList;
    ArrayList<Product> groups;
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
    public String cartType ="Saved Carts";
    SessionManager sessionManager;
    private int selectedGroup=-1;
    String creditLimit = "";
    String creditDays = "";
    String outstandingBalance = "";
    String creditBalance = "";
    Boolean dialogConfirmed = true;
    Bundle checkoutArgs = new Bundle();



    /**
     * Returns each store id in the cart once. The store in AppConstants.v comes first if it has
     * items; the rest follow in the order they first appear in the cart. For a cart with stores B,
     * A, B where A is the current store, the result is A, B.
     */
    private ArrayList<String> getStoreNames(ArrayList<OrderRecord> orderRecords) {
        HashSet<OrderRecord> hashSet = new HashSet<>(orderRecords);
        ArrayList<String> namesList = new ArrayList<>();
        ArrayList<String> namesList2 =new ArrayList<String>();
        // the current store goes first
        for(OrderRecord order:orderRecords){
            if(order.m().equals(AppConstants.v)){
                namesList2.add(order.m());
                break;
            }
        }
        for (OrderRecord order : orderRecords) {
            if(!namesList2.equals(order.m())) {
                namesList2.add(order.m());
            }
            Log.d("storename",order.n()  +  order.m());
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



        return namesList;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_my_cart, container, false);
        setHasOptionsMenu(true);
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
        checkoutButton.setOnClickListener(this);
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

        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
            cartType = getArguments().getString("type", "Saved Carts").toString();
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
        // The home action returns to CategoryFragment, and search is hidden on the cart screen.
        menu.findItem(R.id.action_home).setVisible(true);
        menu.findItem(R.id.action_search).setVisible(false);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_home) {
            MainActivity ma = (MainActivity) getActivity();
            ma.showFragment(new CategoryFragment());
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the customer's credit figures for the current store and passes them to
     * parseCreditResponse. It uses the Volley cache when AppUtils.a(k()) is false and an entry
     * exists, and sends a POST otherwise.
     */
    public void fetchCreditLimit() {
        final ProgressDialog loading = new ProgressDialog(getActivity());
        loading.setIndeterminate(true);
        loading.setMessage(getString(R.string.PleaseWait));
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        Log.d("order", getString(R.string.domain_name) + getString(R.string.Get_Retailer_Outstanding_Bal));
        final JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("store_No", AppConstants.v);
            jsonParams.put("cust_no",sessionManager.d());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        String requestUrl = getString(R.string.domain_name) + getString(R.string.Get_Retailer_Outstanding_Bal);
        // The cache key is built by hand from the URL and both params, because a POST body is not
        // part of the default key. The request overrides d() with this same key so the stored
        // response can be found again on the next call.
        final String cacheKey = requestUrl + "?store_No=" + AppConstants.v + "&cust_no=" + sessionManager.d();

        com.android.volley.Cache.Entry entry = cache.get(cacheKey);
        Log.v("new Cache Key", cacheKey);
        Log.v("Params", jsonParams.toString());

        // A cache hit skips the network, so the credit figures may be as old as the cached entry.
        if (AppUtils.a(getActivity()) || (entry == null)) {

            com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(1,
                    getString(R.string.domain_name) + getString(R.string.Get_Retailer_Outstanding_Bal), jsonParams,
                    new com.android.volley.Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            loading.dismiss();
                            parseCreditResponse(response);

                        }
                    }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    try {
                        loading.dismiss();

                        com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());

                        if (error instanceof com.android.volley.NetworkError) {
                            AppUtils.a(CartFragment.this.getString(R.string.NetworkError), getActivity());
                        } else if (error instanceof com.android.volley.ServerError) {
                            AppUtils.a(CartFragment.this.getString(R.string.ServerError), getActivity());
                        } else if (error instanceof com.android.volley.AuthFailureError || error instanceof com.android.volley.ParseError) {
                            // These two error types return without a message to the user. The
                            // dialog has already been dismissed above.
                            return;
                        } else if (error instanceof com.android.volley.NoConnectionError) {

                            AppUtils.a(CartFragment.this.getString(R.string.NoConnectionError), getActivity());

                        } else if (error instanceof com.android.volley.TimeoutError) {
                            AppUtils.a(CartFragment.this.getString(R.string.NoConnectionError), getActivity());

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

                    return AppUtils.d();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            // Volley retry policy: 50000 ms timeout, one retry, backoff multiplier 1.0, so the
            // retry also waits 50000 ms.
            int socketTimeout = 50000;
            com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            jsonObjReq.setRetryPolicy(policy);

            Log.v("Cache Key", jsonObjReq.getCacheKey());
            // Caching is on, so later calls with the same key can read the result from the cache
            // branch.
            jsonObjReq.setShouldCache(true);

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        } else {
            try {

                // Volley keeps the raw body bytes, so they are decoded as UTF-8 before being
                // parsed as JSON.
                String cacheData = new String(entry.data, "UTF-8");
                JSONObject response = new JSONObject(cacheData.toString());
                Log.d("Outstanding From Cache", cacheData.toString());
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
     * Runs after the time slots arrive. It needs selectedGroup to point at a valid group. It
     * checks the minimum order amount, picks a delivery address, packs the checkout arguments and
     * opens OrderSummaryFragment2.
     */
    public void processDeliveryResponse(JSONObject response)
    {
        Double total = 0.0;

        Double grandTotal=groups.get(selectedGroup).n();
        Double shoppingAmount= Double.valueOf(groups.get(selectedGroup).h());


        if (sessionManager.a()) {
            // The group total must be at least the store's minimum amount in h(). For example, a
            // total of 450.00 against a minimum of 500 shows the minimum-amount message instead.
            if(grandTotal>=shoppingAmount)
            {


                try {
                    // "-" means no address has been chosen yet. The first address whose
                    // Default_Flag contains "A" wins, and a single address is used even without
                    // that flag.
                    String address_id = "-";
                    String flatno = "";
                    JSONArray Jarray = response.optJSONArray("address");
                    // A missing "address" array makes optJSONArray return null, and length() then
                    // throws.
                    for (int i = 0; i < Jarray.length(); i++) {
                        AccountInfo accountinfo = new AccountInfo();

                        accountinfo.b(Jarray.getJSONObject(i).getString("Cust_No").toString());
                        accountinfo.c(Jarray.getJSONObject(i).getString("Address_ID").toString());
                        accountinfo.d(Jarray.getJSONObject(i).getString("Name").toString());
                        accountinfo.f(Jarray.getJSONObject(i).getString("Flat_No").toString());
                        accountinfo.e(Jarray.getJSONObject(i).getString("pincode").toString());
                        accountinfo.g(Jarray.getJSONObject(i).getString("Locality").toString());
                        accountinfo.h(Jarray.getJSONObject(i).getString("City_Code").toString());
                        accountinfo.i(Jarray.getJSONObject(i).getString("City_Name").toString());
                        accountinfo.j(Jarray.getJSONObject(i).getString("State_Code").toString());
                        accountinfo.k(Jarray.getJSONObject(i).getString("State_Name").toString());
                        accountinfo.l(Jarray.getJSONObject(i).getString("Default_Flag").toString());
                        accountinfo.m(Jarray.getJSONObject(i).getString("Address").toString());
                        accountinfo.n(Jarray.getJSONObject(i).getString("landmark").toString());

                        // Every parsed address is appended to the shared list AppUtils.i. The list
                        // is not cleared here, so repeated checkouts add further entries.
                        AppUtils.i.add(accountinfo);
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
                    JSONObject obj = response.getJSONObject("store_delivery_details");
                    JSONObject instorepickup = obj.getJSONObject("instore_pickup");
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


                    checkoutArgs.putString("store_id",groups.get(selectedGroup).l());
                    checkoutArgs.putString("store_name",groups.get(selectedGroup).m());
                    checkoutArgs.putString("minamount",groups.get(selectedGroup).i());
                    // minamount and freeamount both take i().
                    checkoutArgs.putString("freeamount",groups.get(selectedGroup).i());
                    checkoutArgs.putString("delivery_charges",groups.get(selectedGroup).j());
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


                    // The credit check runs asynchronously and only sets dialogConfirmed when the
                    // user answers the dialog. The navigation below reads whatever value the flag
                    // holds at this point.
                    fetchCreditLimit();

                    if (dialogConfirmed) {

                        android.support.v4.app.Fragment homeFragment2 = new OrderSummaryFragment2();

                        android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                        homeFragment2.setArguments(checkoutArgs);
                        // The fragment is added under the cartType tag and pushed on the back
                        // stack, so Back returns to the cart.
                        transaction.replace(R.id.frame, homeFragment2, cartType);
                        transaction.addToBackStack((String) null);
                        transaction.commit();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                AppUtils.a("Shopping Amount", "Minimum shopping amount required Rs."+shoppingAmount.toString()+" to place order successfully",getActivity());
            }
        }else{
            AppUtils.a("Checkout Error", "Please login before Checkout", getActivity());
            LoginFragment homeFragment2 = new LoginFragment();

            android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            transaction.replace(R.id.frame, homeFragment2,cartType);
            transaction.addToBackStack((String) null);
            transaction.commit();
        }
    }

    /**
     * Shows a non-cancellable OK/Cancel dialog. OK sets dialogConfirmed to true and Cancel sets it
     * to false. The dialog is skipped if the host activity is finishing, and context must be an
     * Activity for the cast.
     */
    public void showConfirmDialog(String title, String message, Context context) {

        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialogConfirmed = true;
                dialog.dismiss();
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
        if (!((Activity) context).isFinishing()) {
            //show dialog
            if (!alertDialog.isShowing())
                builder.show();
        }
    }

    /**
     * Returns "1" when any entry in AppUtils.f has o() equal to the store id and "0" otherwise.
     * The value is stored on each invoice as a string flag.
     */
    public String isStoreListed(String store) {
        String isListed = "0";
        for (int i = 0; i < AppUtils.f.size(); i++) {
            if (AppUtils.f.get(i).o().equals(store)) {
                isListed = "1";
                break;
            }
        }
        return isListed;
    }

    /**
     * POSTs the whole cart for the current store. Success and errors are both only logged, and
     * caching is off because the result is never read back.
     */
    public void saveCart() {
        JSONObject payloadObj = ((MainActivity) getActivity()).buildCartJson(AppUtils.b);
        Log.d("SAVE CART:", payloadObj.toString());
        final com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(1,
                getString(R.string.domain_name) + getString(R.string.Save_Cart) + (AppConstants.b(AppConstants.v, AppConstants.w)), payloadObj,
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

                return AppUtils.d();
            }
        };

        int socketTimeout = 50000;
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjReq.setRetryPolicy(policy);


        jsonObjReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Reads the credit figures and warns when the cart total goes past the limit. The total is
     * taken from group 0, not from the selected group.
     */
    public void parseCreditResponse(JSONObject response) {
        double creditShortage=0.0;
        Log.d("onResponse", response.toString());
        JSONObject json = null;
        try {
            json = new JSONObject(response.toString());

            if (json.optString("status").toString().equals("true")) {

                String detailed_obj = null;

                try {
                    detailed_obj = json.getString("Data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject obj = null;

                obj = new JSONObject(detailed_obj);
                creditLimit = obj.getString("Credit_Limit");
                creditDays = obj.getString("Credit_Days");
                outstandingBalance = obj.getString("Outstanding_Balance_Amt");
                creditBalance = obj.getString("Credit_Balance_Amt");
                Log.v("Credit Lim",creditLimit);
                // All four credit fields must parse as floats or a NumberFormatException escapes.
                // Only JSONException is caught here.
                Log.v("Credit Bal",creditBalance+(Float.parseFloat(creditBalance)-(Float.parseFloat(String.valueOf(groups.get(0).n())))));
                // The group total is subtracted from a negative credit balance and added to a
                // non-negative one. For example, with a balance of -1500 and a total of 200 the
                // shortage is -1700. Add a limit of 1000 and amountDue is -700, so the dialog says
                // "exceeding by 700.00".
                if (Float.parseFloat(creditBalance)<0) {
                    creditShortage =Float.parseFloat(creditBalance)-(Float.parseFloat(String.valueOf(groups.get(0).n())));
                }else
                {
                    creditShortage=Float.parseFloat(creditBalance)+(Float.parseFloat(String.valueOf(groups.get(0).n())));
                }

                double amountDue = Float.parseFloat(creditLimit)+ creditShortage;

                Log.v("Credit Balance",String.valueOf(creditShortage));
                Log.v("Credit Rem Bal", String.valueOf(amountDue));
                // A positive amountDue means the order fits within the limit and no dialog is
                // shown. An amountDue of zero still shows the dialog.
                if(amountDue>0) {
                    return;
                }
                Log.v("Credit Balance",String.valueOf(creditShortage));
                showConfirmDialog("Credit Limit", "You are exceeding your credit Limit by " + new DecimalFormat("#.00").format(amountDue*-1), getActivity());

            } else {
                Toast.makeText(getActivity(), "Error, Sorry! something went wrong, credit limit could not be fetched", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * GETs the delivery and pickup slots for param, which is appended to the URL. The full URL is
     * also the cache key, so each customer and store pair is cached separately.
     */
    public void fetchDeliveryTimeSlots(String param) {

        final ProgressDialog loading = new ProgressDialog(getActivity());
        loading.setIndeterminate(true);
        loading.setMessage(getString(R.string.PleaseWait));
        loading.setCancelable(false);
        loading.show();
        com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        com.android.volley.Cache.Entry entry = cache.get(getString(R.string.domain_name) + getString(R.string.Get_Time_Slot) + param);
        Log.d("TAG", cache.toString());
        // As with the credit call, the cache is read only when AppUtils.a(k()) is false and an
        // entry exists.
        if (AppUtils.a(getActivity()) || (entry == null)) {
            Log.d("Delivery Charge url", getString(R.string.domain_name) + getString(R.string.Get_Time_Slot));
            com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(0,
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
                            AppUtils.a("Error", CartFragment.this.getString(R.string.NetworkError), getActivity());
                        } else if (error instanceof com.android.volley.ServerError) {
                            AppUtils.a("Error", CartFragment.this.getString(R.string.ServerError), getActivity());
                        } else if (error instanceof com.android.volley.AuthFailureError) {
                            return;
                        } else if (error instanceof com.android.volley.ParseError) {
                            AppUtils.a("Error", CartFragment.this.getString(R.string.ServerError), getActivity());

                        } else if (error instanceof com.android.volley.NoConnectionError) {
                            AppUtils.a("Error", CartFragment.this.getString(R.string.NoConnectionError), getActivity());

                        } else if (error instanceof com.android.volley.TimeoutError) {
                            AppUtils.a("Error", CartFragment.this.getString(R.string.NoConnectionError), getActivity());

                        }
                    } catch (Exception e) {

                    }
                }
            })

            {
                @Override
                public Map<String, String> getHeaders() {

                    return AppUtils.d();
                }
            };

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
                processDeliveryResponse(response);


            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }
    /**
     * Shows the total and item count of one group. An empty group leaves the previous values on
     * screen.
     */
    public void showGroupTotal(int groupPos) {


        if (groups.get(groupPos).k().size() > 0) {
            DecimalFormat formatter = new DecimalFormat("#.00");

            totalText.setText(getString(R.string.Rs) + formatter.format(groups.get(groupPos).n()));
            Log.d("Count",groups.get(groupPos).g());
            countText.setText(groups.get(groupPos).g());
            Double total=groups.get(groupPos).n();
            Double freeamount=Double.valueOf(groups.get(groupPos).i());
            Double shopamount=Double.valueOf(groups.get(groupPos).h());
            String message=groups.get(groupPos).o();
            Double fmrAmount=groups.get(groupPos).p();
            // The free-delivery text is always cleared here. The amounts read just above are not
            // used for display.
            freeText.setText("");
            Log.v("GroupItemCount", "" + groups.get(groupPos).k().size());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("type",cartType);
        MainActivity ma = (MainActivity) getActivity();
        ma.setToolbarTitle(cartType);
        selectedGroup=-1;

        // An empty cart shows only the empty layout and never creates the adapter, so groups keeps
        // its earlier value.
        if (AppUtils.b.size() == 0) {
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

            Log.d("-----cartMyCartFragment", String.valueOf(AppUtils.b.size()));
            final ArrayList<String> list = getStoreNames(AppUtils.b);
            Product product;
            DecimalFormat formatter = new DecimalFormat("#.00");
            for (int i = 0; i < list.size(); i++) {
                product = new Product();
                product.k(list.get(i));
                Double group_total = 0.0;
                childItems = new ArrayList<>();
                for (int j = 0; j < AppUtils.b.size(); j++) {
                    OrderRecord order = AppUtils.b.get(j);
                    if (order.m().equals(product.l())) {
                        product.l(order.n());
                        product.h(order.j());
                        product.i(order.k());
                        product.m(order.G());
                        product.n(order.H());
                        product.j(order.l());
                        product.c(order.e());
                        product.d(order.f());
                        product.e(order.g());
                        product.f(order.h());
                        product.a(order.c());
                        product.b(order.d());

                        Invoice invoice = new Invoice();
                        invoice.i(order.p());
                        invoice.j(order.q());
                        invoice.k(order.r());
                        invoice.l(order.s());
                        invoice.m(order.t());
                        invoice.n(order.u());
                        invoice.o(order.v());
                        invoice.b(order.w());
                        invoice.c(order.x());
                        invoice.p(order.i());
                        invoice.q(isStoreListed(order.o()));
                        invoice.h(order.o());
                        invoice.a(order.D());
                        invoice.t(order.A());
                        invoice.v(order.C());
                        invoice.w(order.I());
                        invoice.x(order.J());
                        invoice.y(order.K());
                        invoice.s(order.z());
                        invoice.r(order.y());
                        invoice.u(order.B());
                        invoice.a(order.E());
                        invoice.d(order.e());
                        invoice.e(order.f());
                        invoice.f(order.g());
                        invoice.g(order.h());
                        invoice.b(order.c());
                        invoice.c(order.d());
                        invoice.a(order.b());
                        invoice.a(order.a());
                        Log.d("-----", "epage.CartList in MyCartFragment:" + AppUtils.b.toString());
                        // slab pricing: pick the price of the slab that matches the quantity
                        if (order.b().contains("Y")) {
                            int arrSize = order.a().size();
                            // 99999 is the starting minimum, so any slab whose "from" is below it
                            // replaces it. Slab bounds must parse as integers or parseInt throws.
                            int minSlab = 99999;
                            String minPrice = "0.0";
                            for (int k = 0; k < arrSize; k++) {
                                CartItem2 item = (CartItem2) order.a().get(k);
                                if (Integer.parseInt(item.a()) < minSlab) {
                                    minSlab = Integer.parseInt(item.a());
                                    minPrice = item.c();
                                }
                            }
                            int maxSlab = 0;
                            String maxPrice = "0.0";
                            for (int l = 0; l < arrSize; l++) {
                                CartItem2 item = (CartItem2) order.a().get(l);
                                if (Integer.parseInt(item.b()) > maxSlab) {
                                    maxSlab = Integer.parseInt(item.b());
                                    maxPrice = item.c();
                                }
                            }

                            if (order.D() <= minSlab) {
                                order.A(minPrice);
                            } else if (order.D() < maxSlab) {
                                for (int z = 0; z < arrSize; z++) {
                                    CartItem2 item = (CartItem2) order.a().get(z);
                                    if ((order.D() >= Integer.parseInt(item.a())) && (order.D() <= (Integer.parseInt(item.b())))) {
                                        order.A(item.c());
                                        Log.v("slab", item.c());
                                        break;
                                    }
                                }
                            } else {
                                order.A(maxPrice);
                            }


                        }


                        // The group total sums order.E() for every item of this store. It is
                        // rounded to two places below, so 12.345 + 10 becomes 22.35 under the
                        // default HALF_EVEN rounding of DecimalFormat.
                        group_total += order.E();

                        childItems.add(invoice);
                    }
                }
                // The "#.00" format round-trips through a String into Double.valueOf. Where the
                // default locale uses a comma as the decimal separator, that parse would fail.
                product.a(Double.valueOf(formatter.format(group_total)));
                product.g(String.valueOf(childItems.size()));
                product.a(childItems);
                groups.add(product);
            }

            progressLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            adapter = new CartAdapter(getActivity(), groups,new CartAdapter.OnCartChangeListener(){
                @Override
                public void onCartChanged(int position, double amount,int selGroup) {
                    // rebuild the cart list from the items still in the adapter
                    AppUtils.b = new ArrayList<>();
                    if(groups.size()<=0){
                        emptyCartLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                        cartLayout.setVisibility(View.GONE);
                        freeText.setVisibility(View.GONE);

                    }else{
                        DecimalFormat formatter = new DecimalFormat("#.00");
                        freeText.setVisibility(View.VISIBLE);
                    for(int k=0;k<groups.size();k++){
                        for(int i=0;i<groups.get(k).k().size();i++){

                            if (((Invoice) groups.get(k).k().get(i)).A() > 0) {
                                OrderRecord order= new OrderRecord();
                                order.n(((Invoice) groups.get(k).k().get(i)).i());
                                order.o(((Invoice) groups.get(k).k().get(i)).j());
                                order.p(((Invoice) groups.get(k).k().get(i)).k());
                                order.q(((Invoice) groups.get(k).k().get(i)).l());
                                order.r(((Invoice) groups.get(k).k().get(i)).m());
                                order.s(((Invoice) groups.get(k).k().get(i)).n());
                                order.t(((Invoice) groups.get(k).k().get(i)).o());
                                order.u(((Invoice) groups.get(k).k().get(i)).p());
                                order.b(((Invoice) groups.get(k).k().get(i)).q());
                                order.c(((Invoice) groups.get(k).k().get(i)).r());
                                order.v(((Invoice) groups.get(k).k().get(i)).t());
                                order.y(((Invoice) groups.get(k).k().get(i)).x());
                                order.x(((Invoice) groups.get(k).k().get(i)).w());
                                order.w(((Invoice) groups.get(k).k().get(i)).v());
                                order.z(((Invoice) groups.get(k).k().get(i)).y());
                                order.A(String.valueOf(((Invoice) groups.get(k).k().get(i)).z()));
                                order.E(String.valueOf(((Invoice) groups.get(k).k().get(i)).B()));
                                order.G(String.valueOf(((Invoice) groups.get(k).k().get(i)).D()));
                                order.F(String.valueOf(((Invoice) groups.get(k).k().get(i)).C()));
                                order.a(((Invoice) groups.get(k).k().get(i)).A());
                                order.a(((Invoice) groups.get(k).k().get(i)).b());
                                order.a(((Invoice) groups.get(k).k().get(i)).a());
                                Double dueAmount = 0.0;
                                // The line amount is quantity times z() when order.I() parses to
                                // 0, and quantity times C() otherwise. For example, 3 at 12.50 is
                                // 37.50. order.I() must hold an integer string or parseInt throws.
                                if(Integer.parseInt(order.I())==0){
                                    dueAmount =((Invoice) groups.get(k).k().get(i)).A()* Double.parseDouble(((Invoice) groups.get(k).k().get(i)).z().toString());
                                }else {
                                    dueAmount =((Invoice) groups.get(k).k().get(i)).A()* Double.parseDouble(((Invoice) groups.get(k).k().get(i)).C().toString());
                                }

                                order.a(Double.valueOf(formatter.format(dueAmount)));
                                order.l(groups.get(k).l());
                                order.m(groups.get(k).m());
                                order.i(groups.get(k).h());
                                order.j(groups.get(k).i());
                                order.k(groups.get(k).j());
                                order.C(groups.get(k).o());
                                order.D(groups.get(k).p());
                                order.d(groups.get(k).c());
                                order.e(groups.get(k).d());
                                order.f(groups.get(k).e());
                                order.g(groups.get(k).f());
                                order.b(groups.get(k).a());
                                order.c(groups.get(k).b());
                                order.a(((Invoice) groups.get(k).k().get(i)).a());
                                order.a(((Invoice) groups.get(k).k().get(i)).b());



                                // This repeats the slab lookup from the cart build, so the unit
                                // price follows the new quantity after an edit in the adapter.
                                if (((Invoice) groups.get(k).k().get(i)).b().contains("Y")) {
                                    int arrSize = ((Invoice) groups.get(k).k().get(i)).a().size();
                                    int minSlab = 99999;
                                    String minPrice = "0.0";
                                    for (int x = 0; x < arrSize; x++) {
                                        CartItem2 item = (CartItem2) ((Invoice) groups.get(k).k().get(i)).a().get(x);
                                        if (Integer.parseInt(item.a()) < minSlab) {
                                            minSlab = Integer.parseInt(item.a());
                                            minPrice = item.c();
                                        }
                                    }
                                    int maxSlab = 0;
                                    String maxPrice = "0.0";
                                    for (int y = 0; y < arrSize; y++) {
                                        CartItem2 item = (CartItem2) ((Invoice) groups.get(k).k().get(i)).a().get(y);
                                        if (Integer.parseInt(item.b()) > maxSlab) {
                                            maxSlab = Integer.parseInt(item.b());
                                            maxPrice = item.c();
                                        }
                                    }

                                    if (((Invoice) groups.get(k).k().get(i)).A() <= minSlab) {
                                        ((Invoice) groups.get(k).k().get(i)).v(minPrice);
                                    } else if (((Invoice) groups.get(k).k().get(i)).A() < maxSlab) {
                                        for (int z = 0; z < arrSize; z++) {
                                            CartItem2 item = (CartItem2) ((Invoice) groups.get(k).k().get(i)).a().get(z);
                                            if ((((Invoice) groups.get(k).k().get(i)).A() >= Integer.parseInt(item.a())) && (((Invoice) groups.get(k).k().get(i)).A() <= (Integer.parseInt(item.b())))) {
                                                ((Invoice) groups.get(k).k().get(i)).v(item.c());
                                                Log.v("slab", item.c());
                                                break;
                                            }
                                        }
                                    } else {
                                        ((Invoice) groups.get(k).k().get(i)).v(maxPrice);
                                    }

                                }
                                    // Only lines with a quantity above zero reach here, so
                                    // AppUtils.b never holds a zero-quantity line after an edit.
                                    AppUtils.b.add(order);
                            }
                        }

                    }

                        // A positive amount keeps the selected group in view. Otherwise the first
                        // group is reselected and expanded, so the total shown always belongs to a
                        // group that exists.
                        if(amount>0){

                            showGroupTotal(selGroup);


                        }else{
                            showGroupTotal(0);
                            selectedGroup=0;
                            expandableList.a(0);
                        }
                }
                }
            });
            expandableList.setAdapter(adapter);
            expandableList.setGroupIndicator(null);
            expandableList.setVisibility(View.VISIBLE);
            // Group 0 is expanded and selected at the start so that checkout has a selected store.
            // selectedGroup stays -1 only when the cart is empty.
            expandableList.expandGroup(0);
            selectedGroup=0;
            showGroupTotal(0);
        }


        expandableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Only a collapsed group reacts. It is expanded and the group open before it is
                // collapsed, so at most one store is open at a time and the totals follow it.
                if (!expandableList.isGroupExpanded(groupPosition)) {
                    expandableList.a(groupPosition);
                    if(selectedGroup!= -1) {
                        // CUSTOM EXPANDABLE LISTVIEW METHOD
                        expandableList.b(selectedGroup);
                    }
                    selectedGroup=groupPosition;
                    showGroupTotal(groupPosition);
                }
                // Returning true stops ExpandableListView from also toggling the group itself,
                // which would undo the expand done above.
                return true;
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CategoryFragment homeFragment = null;

                // homeFragment can stay null when storeHelper.a() is true and pickupHelper.a() is
                // false, and that null is then passed to the transaction.
                if (!storeHelper.a()) {
                    homeFragment = new CategoryFragment();
                } else {

                    if (pickupHelper.a()) {

                        homeFragment = new CategoryFragment();


                    }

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
        // sessionManager.a() is true. That is the same check checkout uses to ask for a login.
        if (sessionManager.a()) {
            // sync cart with backend
            saveCart();
        }
    }


    @Override
    public void onClick(View v) {


        if (v == checkoutFrame || v == cartImage || v == countText||v==checkoutButton) {
            // Asks for time slots for the customer and the store of the selected group. The
            // delivery response then drives checkout.
            String param="Cust_No=" + sessionManager.d() +"&Store_No="+groups.get(selectedGroup).l();
            fetchDeliveryTimeSlots(param);
        }

    }
    @Override
    public void onResume() {
        super.onResume();
    }


}
