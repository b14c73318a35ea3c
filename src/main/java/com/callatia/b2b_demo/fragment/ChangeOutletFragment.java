/*
 * Lets a user pick one of the outlets tied to their mobile login, then loads that outlet's
 * favourites, cart and suppliers. Once the activity exists, login posts the stored mobile number
 * and password, or reads the cached reply when offline. onLoginResponse then fills three parallel
 * lists shared through AppConstants and, for the Self login type, shows the outlet names. Tapping
 * an outlet starts a session for the matching user number, switches the drawer to its signed-in
 * items and fires fetchFavorites, fetchCart and fetchSuppliers. Their parsers rebuild
 * AppUtils.favoriteItems and AppUtils.cartItems, and the supplier count decides between the
 * category screen and the supplier chooser. onResume clears any open session, so returning here
 * starts from the guest state.
 */
package com.callatia.b2b_demo.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.Util.ShopDataLoader;
import com.callatia.b2b_demo.adapter.OutletAdapter;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.CartItem2;
import com.callatia.b2b_demo.model.Contact;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.b2b_demo.model.Remark;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the drawer and list views found in onCreateView plus the per-login lists. Volley delivers
 * its callbacks on the main thread, and every callback here calls getActivity(), so the fragment
 * must still be attached to a MainActivity when replies arrive.
 */
public class ChangeOutletFragment extends android.support.v4.app.Fragment implements View.OnClickListener{

    ListView outletListView;
    NavigationView navigationView;
    private String bundleParam1;
    private String bundleParam2;
    /**
     * List bound to the outlet adapter. After a Self login it is the same list object as
     * AppConstants.outletNames, not a copy.
     */
    ArrayList<String> outlets = new ArrayList<>();
    /**
     * userNos, userNames and outletNames are filled index by index from one user array, so
     * position i in one list matches position i in the others. The item click relies on this to
     * find the user for a tapped outlet.
     */
    ArrayList<String> userNos = new ArrayList<>();
    ArrayList<String> userNames = new ArrayList<>();
    ArrayList<String> outletNames = new ArrayList<>();

    /**
     * Scratch list that is replaced with a new ArrayList for each parsed item, so items never
     * share a slab list.
     */
    ArrayList<CartItem2> slabs;
    /**
     * Created in onCreateView. The item click and onResume both use it, so they depend on the view
     * having been created first.
     */
    SessionManager sessionManager;


    private View rootView;

    public ChangeOutletFragment() {
        // Required empty public constructor
    }


    // Inflates the outlet list layout and looks up the navigation drawer
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_change_outlet, container,
                false);

        sessionManager = new SessionManager(getActivity());
        // Without this call onPrepareOptionsMenu is never invoked, and it is what hides the search
        // action on this screen.
        setHasOptionsMenu(true);
        // The drawer belongs to the activity layout rather than to this fragment's view, so it is
        // looked up through getActivity(). All the menu toggles later in this class need it to be
        // non-null.
        navigationView = (NavigationView)getActivity().findViewById(R.id.navigation_view);
        outletListView = (ListView)rootView.findViewById(R.id.OutletList);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Reads the optional param1 and param2 arguments. With no arguments bundle, both stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ( getArguments() != null) {
            bundleParam1 = getArguments().getString("param1");
            bundleParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Hides the activity's search action while this fragment is shown. findItem returns null when
     * the menu has no action_search, so the menu must define that item.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(false);
    }

    /**
     * Handles the login reply, whether it came from the network or from the cache. Only when
     * status is the string true and LoginType is Self does it rebuild the shared user lists, hide
     * the outlet-related drawer items and show the outlet list with its click handler. Any other
     * status shows the server's message or a default text. A missing data, LoginType or user key
     * throws JSONException, which is only logged and leaves the screen as it was.
     */
    public void onLoginResponse(JSONObject response) {//Parse the response
        Log.d("------onResponse",response.toString());
        try {
            // Re-parses the reply's text into a fresh object that has the same keys as response.
            JSONObject Root = new JSONObject(response.toString());

            // Status is containing the flag value
            if (Root.optString("status").equals("true")) {

                // Fetching the data information
                String data_arr = Root.getString("data");

                // getString returns the text of either a nested object or a JSON string value, so
                // parsing it again works for both shapes of data.
                JSONObject data = new JSONObject(data_arr.toString());


                String LoginType = data.getString("LoginType");
                JSONArray user_arr = data.getJSONArray("user");
                // New lists are built on every reply, so the lists already held by AppConstants
                // are never appended to.
                userNos = new ArrayList<String>();
                userNames = new ArrayList<String>();
                outletNames = new ArrayList<String>();

                // optString yields an empty string for a missing key. A user entry without UserNo
                // or UserName therefore still takes its slot, and the lists stay aligned.
                for (int j = 0; j < user_arr.length(); j++) {
                    JSONObject isi = user_arr.getJSONObject(j);
                    userNos.add(isi.optString("UserNo"));
                    userNames.add(isi.optString("UserName"));
                    // OutletName is read only for Self logins. For other types outletNames stays
                    // empty while the other two lists fill.
                    if (LoginType.equals("Self")) {
                        outletNames.add(isi.optString("OutletName"));
                    }

                }
                // Only Self logins reach the shared lists and the outlet list. Other login types
                // stop here and nothing is shown.
                if (LoginType.equals("Self")) {//check if user no is self type or internal

                    // The previous shared lists are emptied before being replaced. Any other
                    // holder of those old list objects, such as the outlets field from an earlier
                    // reply, sees them emptied too.
                    if (!AppConstants.outletNames.isEmpty()) {
                        AppConstants.outletNames.clear();
                    }
                    if (!AppConstants.userNumbers.isEmpty()) {
                        AppConstants.userNumbers.clear();
                    }
                    if (!AppConstants.userNames.isEmpty()) {
                        AppConstants.userNames.clear();
                    }


                    // The shared lists now point at the lists built above. The item click below
                    // reads from AppConstants, so the displayed list and the lookup stay in step.
                    AppConstants.outletNames = outletNames;
                    AppConstants.userNumbers = userNos;
                    AppConstants.userNames = userNames;
                    outlets = AppConstants.outletNames;

                    // While no outlet is chosen, the outlet, active-user and add-outlet drawer
                    // entries stay hidden.
                    navigationView.getMenu().findItem(R.id.Outlet).setVisible(false);
                    navigationView.getMenu().findItem(R.id.ActiveUser).setVisible(false);
                    navigationView.getMenu().findItem(R.id.addoutlet).setVisible(false);

                    Log.d("-----outlets in COfrag", outlets.toString());

                    // The adapter receives the same list object as AppConstants.outletNames.
                    OutletAdapter addProduct = new OutletAdapter(getActivity(), outlets);
                    addProduct.notifyDataSetChanged();

                    //set the adapter
                    outletListView.setAdapter(addProduct);

                    // The listener's position indexes the AppConstants lists, which match the
                    // displayed list in length and order.
                    outletListView
                            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                                    Log.d("-----position", String.valueOf(position));


                                    Log.d("-----custType in COFrag", AppConstants.loginType);
                                    Log.d("-----UserNo in COFrag", AppConstants.userNumbers.toString());
                                    Log.d("-----UserName in COFrag", AppConstants.userNames.toString());
                                    Log.d("-----MobileNo in COFrag", AppConstants.mobileNumber);

                                    // For example, with outlets [North, South] and user numbers
                                    // [U1, U2], tapping position 1 selects South and starts a
                                    // session for U2.
                                    AppConstants.selectedOutletName = AppConstants.outletNames.get(position);

                                    Log.d("-----outlet_name", AppConstants.selectedOutletName);




                                    // The session now holds the chosen user's number and name
                                    // together with the shared mobile number. Everything below
                                    // reads the customer number back from sessionManager, so this
                                    // call must come first.
                                    sessionManager.createLoginSession(AppConstants.userNumbers.get(position), AppConstants.userNames.get(position),AppConstants.mobileNumber, null);

                                    // Created for this tap only. It serves the two loads below,
                                    // which use the customer number just stored.
                                    ShopDataLoader shopDataLoader = new ShopDataLoader(getActivity());

                                    Thread thread = new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                sleep(2000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };

                                    thread.start();
                                    ((MainActivity)getActivity()).updateWelcomeText();
                                    ((MainActivity) getActivity()).refreshAddresses();
                                    shopDataLoader.loadFavourites(sessionManager.getCustomerNo());
                                    shopDataLoader.loadCart(sessionManager.getCustomerNo());


                                    Log.d("---pref.getCustId() COF", sessionManager.getCustomerNo());

                                    // Switches the drawer to its signed-in layout. Logout,
                                    // address, profile, order, favourite, supplier and cart are
                                    // shown; login, transaction, bulk order, home, active user,
                                    // add transaction, ledger and outlet are hidden.
                                    navigationView.getMenu().findItem(R.id.Logout).setVisible(true);
                                    navigationView.getMenu().findItem(R.id.address).setVisible(true);
                                    navigationView.getMenu().findItem(R.id.login).setVisible(false);
                                    navigationView.getMenu().findItem(R.id.profile).setVisible(true);
                                    navigationView.getMenu().findItem(R.id.order).setVisible(true);
                                    navigationView.getMenu().findItem(R.id.transaction).setVisible(false);
                                    navigationView.getMenu().findItem(R.id.Favorite).setVisible(true);
                                    navigationView.getMenu().findItem(R.id.bulkorder).setVisible(false);
                                    navigationView.getMenu().findItem(R.id.home).setVisible(false);
                                    navigationView.getMenu().findItem(R.id.Supplier).setVisible(true);
                                    navigationView.getMenu().findItem(R.id.cart).setVisible(true);
                                    navigationView.getMenu().findItem(R.id.ActiveUser).setVisible(false);
                                    navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
                                    navigationView.getMenu().findItem(R.id.ledger).setVisible(false);
                                    navigationView.getMenu().findItem(R.id.Outlet).setVisible(false);


                                    // Favourites are requested before the cart, and parseCart
                                    // flags each cart item against the favourites list as it
                                    // stands at parse time. Both requests are asynchronous, so
                                    // those flags depend on which reply is parsed first.
                                    fetchFavorites(sessionManager.getCustomerNo());
                                    fetchCart(sessionManager.getCustomerNo());
                                    // Builds the query tail for fetchSuppliers. For example,
                                    // customer C100 with login type Self gives
                                    // C100&login_type=Self, which fetchSuppliers appends to the
                                    // suppliers endpoint.
                                    String url = sessionManager.getCustomerNo()+"&login_type="+AppConstants.loginType;
                                    fetchSuppliers(url);
                                }
                            });

                }
            }
            else
            {
                // The message is read from the response passed in, not from Root. Without a
                // message key, the default text is shown.
                AppUtils.showAlert("Error",response.optString("message","Invalid Mobile Number Or Password"), getActivity());
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    /**
     * Sends the stored mobile number and password as a JSON POST and passes the reply to
     * onLoginResponse. Offline with a cached reply, it parses the cache synchronously instead. In
     * every other case, including offline with no cache, the request goes to the network. A
     * non-cancelable progress dialog is shown first; the cached path dismisses it only after the
     * cached bytes have parsed.
     */
    public void login() {

        Log.d("---In Volley WS call:", getString(R.string.domain_name)+getString(R.string.User_Login));
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setIndeterminate(true);
        pDialog.setMessage(getString(R.string.PleaseWait));
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        // A JSONException on put is only logged, and the request then goes out with whichever
        // fields were added.
        JSONObject jsonBody = new JSONObject();
        try {

            jsonBody.put("mobile", AppConstants.mobileNumber);
            jsonBody.put("password", AppConstants.password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The cache is looked up by the plain endpoint URL. getCacheKey below returns the same
        // string, so a stored reply can be found here.
        final com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        String newCacheKey = getString(R.string.domain_name) + getString(R.string.User_Login);
        final com.android.volley.Cache.Entry cachedResponse = cache.get(newCacheKey);
        Log.v("new Cache Key", newCacheKey);
        Log.v("Params", "mobile=" + AppConstants.mobileNumber);
        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest;
        // The cache is used only when there is no network and a stored entry exists.
        if (!AppUtils.isNetworkAvailable(getActivity()) && cachedResponse != null) {
            try {
                String jsonResponse = null;
                JSONObject response = null;
                // Cache entries hold the raw body bytes, which are decoded as UTF-8 to rebuild the
                // JSON.
                jsonResponse = new String(cachedResponse.data, "UTF-8");
                response = new JSONObject(jsonResponse.toString());
                Log.d("From Cache", jsonResponse.toString());
                pDialog.dismiss();
                onLoginResponse(response);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST, getString(R.string.domain_name) + getString(R.string.User_Login), jsonBody, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    // Dismissed before parsing, so the dialog is already closed if onLoginResponse
                    // shows an alert.
                    pDialog.dismiss();
                    onLoginResponse(response);
                }


            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    try {
                        pDialog.dismiss();
                        com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                        // Error types map to message dialogs. Auth-failure and parse errors close
                        // the dialog with no message. Any exception thrown while showing a dialog
                        // is swallowed.
                        if (error instanceof com.android.volley.NetworkError) {
                            AppUtils.showErrorDialog(ChangeOutletFragment.this.getString(R.string.NetworkError), getActivity());
                        } else if (error instanceof com.android.volley.ServerError) {
                            AppUtils.showErrorDialog(ChangeOutletFragment.this.getString(R.string.ServerError), getActivity());
                        } else if (error instanceof com.android.volley.AuthFailureError) {


                        } else if (error instanceof com.android.volley.ParseError) {


                        } else if (error instanceof com.android.volley.NoConnectionError) {
                            AppUtils.showErrorDialog(ChangeOutletFragment.this.getString(R.string.NoConnectionError), getActivity());
                        } else if (error instanceof com.android.volley.TimeoutError) {
                            AppUtils.showErrorDialog(ChangeOutletFragment.this.getString(R.string.NoConnectionError), getActivity());
                        }
                    } catch (Exception e) {

                    }
                }
            }) {
                /**
                 * Cache key, request headers and body content type
                 * */
                @Override
                public String getCacheKey() {
                    // Returns the plain URL, so the stored POST reply sits under the same key that
                    // login looks up.
                    return newCacheKey;
                }

                @Override
                public Map<String, String> getHeaders() {

                    // Every request in this class takes its auth headers from AppUtils.
                    return AppUtils.getAuthHeaders();
                }

                @Override
                public String getBodyContentType() {
                    // Declares the JSON body encoding for the POST.
                    return "application/json; charset=utf-8";
                }
            };
            // 50000 ms initial timeout with one retry. Volley grows the timeout by timeout times
            // multiplier, so the retry waits 50000 + 50000 × 1.0 = 100000 ms.
            jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000,
                    1, 1.0f));
            // Stores the reply so the offline branch can use it on a later call.
            jsonObjectRequest.setShouldCache(true);
            AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        }


    }

    /**
     * Loads the cart for userId and hands the reply to parseCart. With network and a stored entry,
     * the entry is removed first so the GET is answered by the server. Without network, the stored
     * entry is parsed synchronously. Errors are only logged, leaving AppUtils.cartItems as it was.
     */
    public void fetchCart(String userId)//sendrequest_Get_Cart on login
    {
        final com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        // The request URL also serves as the cache key for this GET.
        String orderurl = getString(R.string.domain_name)+getString(R.string.Get_Cart)+userId;
        com.android.volley.Cache.Entry cachedResponse = cache.get(orderurl);
        Log.d("TAG",cache.toString());

        if(AppUtils.isNetworkAvailable(getActivity()) && cachedResponse != null){

            cache.remove(orderurl);
            Log.v("Cache url removed",orderurl);
        }
        Log.d("orderurl",getString(R.string.domain_name)+getString(R.string.Get_Cart)+userId);
        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest;
        // cachedResponse was read before the removal, so offline this check still sees it. Online,
        // the entry is gone and the request below runs.
        if (!AppUtils.isNetworkAvailable(getActivity()) && cachedResponse != null) {
            try {
                String jsonResponse = null;
                JSONObject response;
                jsonResponse = new String(cachedResponse.data, "UTF-8");
                response = new JSONObject(jsonResponse.toString());
                Log.d("From Cache", jsonResponse.toString());

                // Offline replies are parsed on the calling thread, so parseCart finishes before
                // fetchCart returns.
                parseCart(response);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("-----","get_cart_data response in LoginFragment:"+getString(R.string.domain_name)+getString(R.string.Get_Cart)+userId);
            jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, getString(R.string.domain_name) + getString(R.string.Get_Cart)+userId, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {


                    Log.d("-----","getcart in LoginFragment:"+response.toString());

                    if (response != null){
                        parseCart(response);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse (com.android.volley.VolleyError error){
                    try {
                        com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                    } catch (Exception e) {

                    }
                }
            }) {
                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {

                    return AppUtils.getAuthHeaders();
                }
            };
            jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000,
                    1, 1.0f));
            jsonObjectRequest.setShouldCache(true);
            AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        }




    }

    /**
     * Rebuilds AppUtils.cartItems from a reply whose flag is 1, walking each store and its items
     * and keeping only items with a positive quantity. Each kept item copies store and item fields
     * into an OrderRecord and receives a favourite flag, discount, slabs, images and a usage list.
     * It then gets an offer price chosen by the slab rules and an amount equal to quantity times
     * unit price. Any other flag leaves the list empty. A JSONException stops parsing and keeps
     * the items added so far.
     */
    public void parseCart(JSONObject response)
    {
        // Reset before parsing, so findCartQuantity only sees items from this reply.
        AppUtils.cartItems = new ArrayList<>();
        try {

            if (response.getString("flag").equals("1")) {
                Log.d("-----","response in Get_Cart:"+response.toString());


                // Expected layout is cart_data.stores[], where each store has its own fields plus
                // an items[] array. A missing key throws JSONException and ends parsing.
                JSONObject cartData = response.getJSONObject("cart_data");
                JSONArray StoreArray = cartData.getJSONArray("stores");
                for (int i = 0; i < StoreArray.length(); i++) {
                    JSONArray ItemArray = StoreArray.getJSONObject(i).getJSONArray("items");
                    for (int j = 0; j < ItemArray.length(); j++) {

                        // Items with a quantity of zero or less are left out of the cart.
                        if (ItemArray.getJSONObject(j).getInt("quantity")>0){
                            // findCartQuantity returns 0 for an article not yet added, so only the
                            // first entry for each article number is kept. For example, the same
                            // number listed under two stores with quantities 2 and 5 yields one
                            // item with quantity 2.
                            if (findCartQuantity(ItemArray.getJSONObject(j).getString("no")) ==0){

                                OrderRecord cartItem = new OrderRecord();
                                cartItem.setStoreNo(StoreArray.getJSONObject(i).getString("store_no"));
                                cartItem.setStoreName(StoreArray.getJSONObject(i).getString("store_name"));
                                cartItem.setArticleNo(ItemArray.getJSONObject(j).getString("no"));
                                cartItem.setArticleDesc(ItemArray.getJSONObject(j).getString("descp"));
                                cartItem.setMake(ItemArray.getJSONObject(j).getString("make"));
                                cartItem.setModel(ItemArray.getJSONObject(j).getString("model"));
                                cartItem.setYear(ItemArray.getJSONObject(j).getString("year"));
                                cartItem.setOemNo(ItemArray.getJSONObject(j).getString("oemno"));
                                cartItem.setBrandName(ItemArray.getJSONObject(j).getString("brandname"));
                                cartItem.setSplitStoreNo(ItemArray.getJSONObject(j).optString("split_store_no"));
                                cartItem.setSingleImage(ItemArray.getJSONObject(j).getString("image"));
                                cartItem.setUnit(ItemArray.getJSONObject(j).getString("unit"));
                                // Gives "1" or "0" according to the current contents of
                                // AppUtils.favoriteItems.
                                cartItem.setFavoriteFlag(isInFavorites(ItemArray.getJSONObject(j).getString("no")));
                                cartItem.setVolume(ItemArray.getJSONObject(j).getString("volume"));
                                cartItem.setUnitPrice(ItemArray.getJSONObject(j).getString("unit_price"));
                                cartItem.setOfferPrice(ItemArray.getJSONObject(j).getString("offer_price"));
                                cartItem.setSchemeId(ItemArray.getJSONObject(j).getString("scheme_id"));
                                cartItem.setSchemeName(ItemArray.getJSONObject(j).getString("scheme_name"));
                                cartItem.setSchemePrice(ItemArray.getJSONObject(j).getString("scheme_price"));
                                cartItem.setQuantity(ItemArray.getJSONObject(j).getInt("quantity"));

                                cartItem.setTechSpec(ItemArray.getJSONObject(j).getString("tech_spec"));
                                cartItem.setProductPdf(ItemArray.getJSONObject(j).getString("product_pdf"));
                                cartItem.setUnitRate(ItemArray.getJSONObject(j).getString("unit_rate"));
                                cartItem.setOfferRate(ItemArray.getJSONObject(j).getString("offer_rate"));
                                cartItem.setCaseSize(ItemArray.getJSONObject(j).getString("case_size"));
                                cartItem.setGst(ItemArray.getJSONObject(j).getString("gst"));

                                // unit_price must be numeric text because parseDouble is applied
                                // to it. For example, quantity 3 and unit_price 45.5 give an
                                // amount of 136.5.
                                double quantity = cartItem.getQuantity();
                                Double baseRate = Double.parseDouble(cartItem.getUnitPrice().toString());
                                Double amount = quantity * baseRate;

                                // min, min_free and charge are store-level values copied onto
                                // every item of that store.
                                cartItem.setMinAmount(StoreArray.getJSONObject(i).getString("min"));
                                cartItem.setFreeAmount(StoreArray.getJSONObject(i).getString("min_free"));
                                cartItem.setDeliveryCharges(StoreArray.getJSONObject(i).getString("charge"));


                                cartItem.setAmount(amount);

                                Double DisCount = 0.0;
                                try {
                                    DisCount = 100.0 - (Double.valueOf(cartItem.getUnitPrice()) * 100) / Double.valueOf(cartItem.getOutOfStockFlag());

                                } catch (NumberFormatException nfe) {
                                }
                                // The pattern keeps exactly two decimals and makes the integer
                                // part optional. For example, 12.5 formats as 12.50 and 0.0
                                // formats as .00.
                                DecimalFormat f = new DecimalFormat("#.00");
                                cartItem.setDiscount(f.format(DisCount));

                                //slabs
                                cartItem.setHasSlabsFlag(ItemArray.getJSONObject(j).getString("slabs_flag"));

                                // Getting the slab array
                                JSONArray slab_array = ItemArray.getJSONObject(j).optJSONArray("slabs");

                                slabs = new ArrayList<>();
                                // optJSONArray returns null when slabs is absent, and this loop
                                // reads its length, so each item must carry the array, even if it
                                // is empty.
                                for (int d = 0; d < slab_array.length(); d++) {

                                    JSONObject slb = slab_array.getJSONObject(d);

                                    CartItem2 slab = new CartItem2();

                                    slab.setMinQuantity(slb.getString("Min_Qty"));
                                    // optString turns a missing bound, price or date into an empty
                                    // string instead of failing.
                                    slab.setMaxQuantity(slb.optString("Max_Qty").toString());
                                    slab.setSupplierPrice(slb.optString("Supplier_Price").toString());
                                    slab.setSkOfferPrice(slb.optString("SK_Offer_Price").toString());
                                    slab.setOfferFrom(slb.optString("Offer_From").toString());
                                    slab.setOfferTo(slb.optString("Offer_To").toString());
                                    slabs.add(slab);
                                }

                                cartItem.setSlabs(slabs);

                                // Getting the image array
                                JSONArray image_array = ItemArray.getJSONObject(j).optJSONArray("more_images");

                                ArrayList<Remark> images = new ArrayList<>();
                                // As with slabs, each item must have more_images present as an
                                // array for this loop to run.
                                for (int k = 0; k < image_array.length(); k++) {


                                    JSONObject isi = image_array.getJSONObject(k);


                                    Remark feedImage = new Remark();
                                    feedImage.setImageUrl(isi.optString("Large_Image_Url"));
                                    images.add(feedImage);

                                    Log.i("---", "feedImages in OrderListAdapter" + images.get(k).toString());

                                }

                                cartItem.setMoreImages(images);

                                //where_use_
                                //-----------------------------------------------------
                                // Getting the where_use_ array
                                JSONArray whereUse_array = ItemArray.getJSONObject(j).optJSONArray("where_use");

                                ArrayList<Contact> WhereUse_List = new ArrayList<>();
                                // where_use must likewise be present as an array. Each entry
                                // becomes a Contact holding make, model and year.
                                for (int k = 0; k < whereUse_array.length(); k++) {


                                    JSONObject isi = whereUse_array.getJSONObject(k);


                                    Contact whereUse = new Contact();
                                    whereUse.setMake(isi.optString("make"));
                                    whereUse.setModel(isi.optString("model"));
                                    whereUse.setYear(isi.optString("year"));
                                    WhereUse_List.add(whereUse);

                                    Log.i("---", "whereUse in getCart in ChangeOutletFragment" + WhereUse_List.get(k).toString());

                                }

                                cartItem.setWhereUse(WhereUse_List);

                                //------------------------------
                                //SLABS logic
                                //------------------------------------
                                if(cartItem.getHasSlabsFlag().contains("Y")){

                                    // Slab pricing works in three steps. The slab with the
                                    // smallest Min_Qty supplies the price at or below that
                                    // minimum. The slab with the largest Max_Qty supplies it at or
                                    // above that maximum. Between those limits, the first slab
                                    // whose range contains the quantity wins. For example, slabs
                                    // 1–9 at A, 10–49 at B and 50–100 at C give A for quantity 1,
                                    // B for 20 and C for 100.
                                    int slabSize = cartItem.getSlabs().size();

                                    String offerPriceDiffer = "0.0";
                                    String offerPriceSame = "0.0";
                                    // Any slab with Min_Qty below 99999 or Max_Qty above 0
                                    // replaces these start values, and the strict comparisons keep
                                    // the earliest slab on ties. With an empty slab list, the
                                    // item's offer price becomes 0.0.
                                    int smallQuantity = 99999;
                                    int maxQuantity = 0;

                                    for(int k=0;k<slabSize;k++){

                                        CartItem2 slab = cartItem.getSlabs().get(k);
                                        // Every slab's Min_Qty and Max_Qty must be integer text,
                                        // since parseInt runs on each one.
                                        if(Integer.parseInt(slab.getMinQuantity()) < smallQuantity){
                                            smallQuantity = Integer.parseInt(slab.getMinQuantity());
                                            offerPriceDiffer = slab.getSkOfferPrice();
                                        }
                                    }

                                    for(int k = 0; k < slabSize; k++){
                                        CartItem2 slab = cartItem.getSlabs().get(k);
                                        if(Integer.parseInt(slab.getMaxQuantity()) > maxQuantity){
                                            maxQuantity = Integer.parseInt(slab.getMaxQuantity());
                                            offerPriceSame = slab.getSkOfferPrice();
                                        }
                                    }


                                    if(cartItem.getQuantity() <= smallQuantity){

                                        cartItem.setOfferPrice(offerPriceDiffer);
                                    }
                                    else if(cartItem.getQuantity() < maxQuantity){

                                        // If the quantity falls in a gap between slab ranges, no
                                        // slab matches and the offer_price read from the JSON
                                        // earlier stays.
                                        for(int k = 0; k < slabSize; k++){

                                            CartItem2 slab = cartItem.getSlabs().get(k);

                                            if(cartItem.getQuantity() >= Integer.parseInt(slab.getMinQuantity()) && cartItem.getQuantity() <= Integer.parseInt(slab.getMaxQuantity())){

                                                cartItem.setOfferPrice(slab.getSkOfferPrice());
                                                Log.v("slab",slab.getSkOfferPrice());
                                                break;
                                            }
                                        }
                                    }
                                    else{
                                        cartItem.setOfferPrice(offerPriceSame);
                                    }
                                }
                                else{

                                    // Without a flag containing Y, the plain offer_price is used.
                                    // Because contains is used, any flag text that includes a Y
                                    // counts as having slabs.
                                    cartItem.setOfferPrice(ItemArray.getJSONObject(j).getString("offer_price"));
                                }


                                // Finding total cost
                                double quantity1 = cartItem.getQuantity();
                                // The amount is recomputed from the unit price, not the slab offer
                                // price, so it equals the value set earlier.
                                Double baseRate1 = Double.parseDouble(cartItem.getUnitPrice().toString());
                                Double total = quantity1 * baseRate1;
                                cartItem.setAmount(total);

                                AppUtils.cartItems.add(cartItem);
                                Log.d("-----","epage.CartList in sendrequest_Get_Cart of LoginFragment:"+AppUtils.cartItems.toString());
                            }
                        }

                    }


                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Uses the same cache and request pattern as fetchCart, but for the favourites endpoint, and
     * passes replies to parseFavorites.
     */
    public void fetchFavorites(String userId)
    {
        final com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        String orderurl = getString(R.string.domain_name)+getString(R.string.Get_Fav_List)+userId;
        com.android.volley.Cache.Entry cachedResponse = cache.get(orderurl);
        Log.d("TAG",cache.toString());

        if(AppUtils.isNetworkAvailable(getActivity()) && cachedResponse != null){

            cache.remove(orderurl);
            Log.v("Cache url removed",orderurl);
        }
        Log.d("orderurl",getString(R.string.domain_name)+getString(R.string.Get_Fav_List)+userId);
        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest;
        // Offline with a stored entry, favourites are parsed synchronously before this method
        // returns.
        if (!AppUtils.isNetworkAvailable(getActivity()) && cachedResponse != null) {
            try {
                String jsonResponse = null;
                JSONObject response;
                jsonResponse = new String(cachedResponse.data, "UTF-8");
                response = new JSONObject(jsonResponse.toString());
                Log.d("From Cache", jsonResponse.toString());

                parseFavorites(response);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("-----","get_love_data response in LoginFragment:"+getString(R.string.domain_name)+getString(R.string.Get_Fav_List)+userId);
            jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, getString(R.string.domain_name) + getString(R.string.Get_Fav_List)+userId, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {


                    Log.d("-----","get_love_data response in LoginFragment:"+response.toString());



                    Log.d("getcart", response.toString());
                    if (response != null){
                        parseFavorites(response);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse (com.android.volley.VolleyError error){
                    try {
                        com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                    } catch (Exception e) {

                    }
                }
            }) {
                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {

                    return AppUtils.getAuthHeaders();
                }
            };
            jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000,
                    1, 1.0f));
            jsonObjectRequest.setShouldCache(true);
            AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        }




    }

    /**
     * Rebuilds AppUtils.favoriteItems from a reply whose flag is 1, using the same store and item
     * layout as the cart. Unlike parseCart, it keeps every item, including repeated article
     * numbers. Each item is marked as a favourite, given quantity 0, and uses the store's
     * out_of_stock value in its discount.
     */
    public void parseFavorites(JSONObject response)
    {

        AppUtils.favoriteItems = new ArrayList<>();

        try {

            if (response.getString("flag").equals("1")) {

                Log.d("-----","response in Get_Fav:"+response.toString());



                JSONObject cartData = response.getJSONObject("cart_data");
                JSONArray StoreArray = cartData.getJSONArray("stores");
                for (int i = 0; i < StoreArray.length(); i++) {
                    JSONArray ItemArray = StoreArray.getJSONObject(i).getJSONArray("items");
                    for (int j = 0; j < ItemArray.length(); j++) {


                        OrderRecord cartItem = new OrderRecord();
                        cartItem.setStoreNo(StoreArray.getJSONObject(i).getString("store_no"));
                        cartItem.setStoreName(StoreArray.getJSONObject(i).getString("store_name"));
                        cartItem.setArticleNo(ItemArray.getJSONObject(j).getString("no"));


                        cartItem.setArticleDesc(ItemArray.getJSONObject(j).getString("descp"));
                        cartItem.setMake(ItemArray.getJSONObject(j).getString("make"));
                        cartItem.setModel(ItemArray.getJSONObject(j).getString("model"));
                        cartItem.setYear(ItemArray.getJSONObject(j).getString("year"));
                        cartItem.setOemNo(ItemArray.getJSONObject(j).getString("oemno"));
                        cartItem.setBrandName(ItemArray.getJSONObject(j).getString("brandname"));
                        cartItem.setSplitStoreNo(ItemArray.getJSONObject(j).optString("split_store_no"));
                        cartItem.setProductPdf(ItemArray.getJSONObject(j).getString("product_pdf"));

                        cartItem.setFavoriteFlag("1");

                        cartItem.setSingleImage(ItemArray.getJSONObject(j).getString("image"));
                        cartItem.setUnit(ItemArray.getJSONObject(j).getString("unit"));

                        cartItem.setVolume(ItemArray.getJSONObject(j).getString("volume"));
                        cartItem.setUnitPrice(ItemArray.getJSONObject(j).getString("unit_price"));
                        cartItem.setOfferPrice(ItemArray.getJSONObject(j).getString("offer_price"));
                        cartItem.setSchemeId(ItemArray.getJSONObject(j).getString("scheme_id"));
                        cartItem.setSchemeName(ItemArray.getJSONObject(j).getString("scheme_name"));
                        cartItem.setSchemePrice(ItemArray.getJSONObject(j).getString("scheme_price"));

                        cartItem.setTechSpec(ItemArray.getJSONObject(j).getString("tech_spec"));
                        cartItem.setUnitRate(ItemArray.getJSONObject(j).getString("unit_rate"));
                        cartItem.setOfferRate(ItemArray.getJSONObject(j).getString("offer_rate"));
                        cartItem.setCaseSize(ItemArray.getJSONObject(j).getString("case_size"));
                        cartItem.setGst(ItemArray.getJSONObject(j).getString("gst"));

                        // Quantity 0 makes the amount 0.0 and sends the slab rules to the price of
                        // the slab with the smallest minimum, provided that minimum is zero or
                        // more.
                        cartItem.setQuantity(0);

                        double quantity = cartItem.getQuantity();
                        Double baseRate = Double.parseDouble(cartItem.getUnitPrice().toString());
                        Double amount = quantity * baseRate;

                        cartItem.setMinAmount(StoreArray.getJSONObject(i).getString("min"));
                        cartItem.setFreeAmount(StoreArray.getJSONObject(i).getString("min_free"));
                        cartItem.setDeliveryCharges(StoreArray.getJSONObject(i).getString("charge"));
                        // out_of_stock is optional. optString gives an empty string when it is
                        // missing, and the discount step cannot parse that.
                        cartItem.setOutOfStockFlag(StoreArray.getJSONObject(i).optString("out_of_stock"));

                        cartItem.setAmount(amount);

                        Double DisCount = 0.0;
                        try {
                            // For example, unit_price 80 and out_of_stock 100 give 100 − 8000/100
                            // = 20, shown as 20.00. An empty or non-numeric value raises
                            // NumberFormatException, leaving 0.0, which is shown as .00.
                            DisCount = 100.0 - (Double.valueOf(cartItem.getUnitPrice()) * 100) / Double.valueOf(cartItem.getOutOfStockFlag());

                        } catch (NumberFormatException nfe) {
                        }
                        DecimalFormat f = new DecimalFormat("#.00");
                        cartItem.setDiscount(f.format(DisCount).toString());


                        //slabs
                        cartItem.setHasSlabsFlag(ItemArray.getJSONObject(j).getString("slabs_flag"));

                        // Getting the slab array
                        JSONArray slab_array = ItemArray.getJSONObject(j).optJSONArray("slabs");

                        // The slab list follows the same rules as in parseCart. Each item needs a
                        // slabs array, and each slab needs integer Min_Qty and Max_Qty.
                        slabs = new ArrayList<>();
                        for (int d = 0; d < slab_array.length(); d++) {

                            JSONObject slb = slab_array.getJSONObject(d);

                            CartItem2 slab = new CartItem2();

                            slab.setMinQuantity(slb.getString("Min_Qty"));
                            slab.setMaxQuantity(slb.optString("Max_Qty").toString());

                            slab.setSkOfferPrice(slb.optString("SK_Offer_Price").toString());
                            slab.setOfferFrom(slb.optString("Offer_From").toString());
                            slab.setOfferTo(slb.optString("Offer_To").toString());
                            slabs.add(slab);
                        }

                        cartItem.setSlabs(slabs);


                        // Getting the image array
                        JSONArray image_array = ItemArray.getJSONObject(j).optJSONArray("more_images");

                        ArrayList<Remark> images = new ArrayList<>();
                        for (int k = 0; k < image_array.length(); k++) {


                            JSONObject isi = image_array.getJSONObject(k);


                            Remark feedImage = new Remark();
                            feedImage.setImageUrl(isi.optString("Large_Image_Url"));
                            images.add(feedImage);

                            Log.i("---", "feedImages in OrderListAdapter" + images.get(k).toString());

                        }

                        cartItem.setMoreImages(images);

                        //where_use_
                        //-----------------------------------------------------
                        // Getting the where_use_ array
                        JSONArray whereUse_array = ItemArray.getJSONObject(j).optJSONArray("where_use");

                        ArrayList<Contact> WhereUse_List = new ArrayList<>();
                        for (int k = 0; k < whereUse_array.length(); k++) {


                            JSONObject isi = whereUse_array.getJSONObject(k);


                            Contact whereUse = new Contact();
                            whereUse.setMake(isi.optString("make"));
                            whereUse.setModel(isi.optString("model"));
                            whereUse.setYear(isi.optString("year"));
                            WhereUse_List.add(whereUse);

                            Log.i("---", "whereUse in getLove in ChangeOutletFragment" + WhereUse_List.get(k).toString());

                        }

                        cartItem.setWhereUse(WhereUse_List);
                        //------------------------------
                        //SLABS logic
                        //------------------------------------
                        if(cartItem.getHasSlabsFlag().contains("Y")){

                            int slabSize = cartItem.getSlabs().size();

                            String offerPriceDiffer = "0.0";
                            String offerPriceSame = "0.0";
                            int smallQuantity = 99999;
                            int maxQuantity = 0;

                            for(int k=0;k<slabSize;k++){

                                CartItem2 slab = cartItem.getSlabs().get(k);
                                if(Integer.parseInt(slab.getMinQuantity()) < smallQuantity){
                                    smallQuantity = Integer.parseInt(slab.getMinQuantity());
                                    offerPriceDiffer = slab.getSkOfferPrice();
                                }
                            }

                            for(int k = 0; k < slabSize; k++){
                                CartItem2 slab = cartItem.getSlabs().get(k);
                                if(Integer.parseInt(slab.getMaxQuantity()) > maxQuantity){
                                    maxQuantity = Integer.parseInt(slab.getMaxQuantity());
                                    offerPriceSame = slab.getSkOfferPrice();
                                }
                            }


                            if(cartItem.getQuantity() <= smallQuantity){

                                cartItem.setOfferPrice(offerPriceDiffer);
                            }
                            else if(cartItem.getQuantity() < maxQuantity){

                                for(int k = 0; k < slabSize; k++){

                                    CartItem2 slab = cartItem.getSlabs().get(k);

                                    if(cartItem.getQuantity() >= Integer.parseInt(slab.getMinQuantity()) && cartItem.getQuantity() <= Integer.parseInt(slab.getMaxQuantity())){

                                        cartItem.setOfferPrice(slab.getSkOfferPrice());
                                        Log.v("slab",slab.getSkOfferPrice());
                                        break;
                                    }
                                }
                            }
                            else{
                                cartItem.setOfferPrice(offerPriceSame);
                            }
                        }
                        else{

                            cartItem.setOfferPrice(ItemArray.getJSONObject(j).getString("offer_price"));
                        }




                        // Items are appended in store order and then item order, with no check for
                        // repeated article numbers.
                        AppUtils.favoriteItems.add(cartItem);
                        Log.d("---","epage.FavList in LoginFragment:"+AppUtils.favoriteItems.toString());



                    }


                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Searches AppUtils.cartItems in order and returns the first matching article's quantity, or 0
     * when nothing matches or the list is empty. parseCart uses the 0 result to tell a new article
     * apart from one already added.
     */
    public Integer findCartQuantity(String id)
    {
        Integer quantity = 0;
        for(int i = 0; i < AppUtils.cartItems.size(); i++){

            if(AppUtils.cartItems.get(i).getArticleNo().equals(id)){
                quantity = AppUtils.cartItems.get(i).getQuantity();
                break;
            }
        }

        return quantity;
    }

    // Loads the outlets by logging in
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Offline with a cached reply, onLoginResponse runs here synchronously, before onResume.
        login();
    }

    /**
     * Holds the last supplier_count text from parseSupplierResponse, with "0" as the default.
     */
    String supplierCount = "0";

    /**
     * Stores the supplier count in AppConstants, then, for a flag containing 1, routes by that
     * count. Exactly one supplier copies its details into AppConstants and opens the category
     * screen. Any other count opens the supplier chooser with the customer number as retailer_no.
     * A flag without 1 shows the server message. A missing key throws JSONException, which is only
     * logged.
     */
    public void parseSupplierResponse(JSONObject response)
    {
        try {

            Log.d("response",response.toString());


            Log.d("flag",response.getString("flag"));
            Log.d("supplier_count",response.getString("supplier_count"));
            supplierCount=response.getString("supplier_count");
            // supplier_count must be integer text. It is read before the flag is checked, so even
            // failure replies must carry it.
            AppConstants.supplierCount = Integer.valueOf(supplierCount);


            Bundle args= new Bundle();
            args.putString("retailer_no",sessionManager.getCustomerNo());

            Log.d("---pref.getCustId() COF",sessionManager.getCustomerNo());
            // contains rather than equals is used, so any flag text that includes 1 is treated as
            // success.
            if (response.getString("flag").contains("1")) {

                Log.d("parse suppliers",response.toString());
                // trim allows surrounding spaces, so " 1 " still counts as a single supplier.
                if (supplierCount.trim().equals("1"))
                {

                    // With exactly one supplier the drawer's supplier entry is hidden, because
                    // there is nothing to choose.
                    navigationView.getMenu().findItem(R.id.Supplier).setVisible(false);


                    // Only the first entry of result is read, and every key below must be present
                    // or getString throws.
                    JSONArray suppliers = (JSONArray) response.getJSONArray("result");
                    JSONObject isi = suppliers.getJSONObject(0);

                    AppConstants.storeNo = isi.getString("store_no");
                    AppConstants.storeName = isi.getString("store_name");
                    AppConstants.minOrderAmt = isi.getString("min_order_amt");
                    AppConstants.minOrderAmtWithoutCharge = isi.getString("min_order_amt_without_chrg");
                    AppConstants.deliveryCharge = isi.getString("delivery_charge");
                    AppConstants.ratings = isi.getString("ratings");
                    AppConstants.imageUrl = isi.getString("image_url");
                    AppConstants.deliveryLimit = isi.getString("delivery_limit");
                    AppConstants.latitude = isi.getString("latitude");
                    AppConstants.longitude = isi.getString("longitude");
                    AppConstants.promotionalMessage = isi.getString("promotional_message");
                    // These shared values describe the single supplier and are set before the
                    // category screen opens.
                    AppConstants.splitOrder = isi.getString("Split_Order");

                    ((MainActivity) getActivity()).showFragment(new CategoryFragment());
                }


                else{

                    ((MainActivity) getActivity()).showFragmentWithArgs(new ChangeSupplierFragment(),args);

                }
            }
            else
            {
                AppUtils.showAlert("Error",response.optString("message","Sorry Invalid Mobile Number Or Password"), getActivity());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefixes url with the domain and the suppliers endpoint. Offline with a stored entry, it
     * parses the cached reply; otherwise it issues a GET whose reply goes to
     * parseSupplierResponse. Unlike fetchCart, it does not remove the stored entry first. Errors
     * show alerts by type, and auth failures show nothing.
     */
    public void fetchSuppliers(String url)
    {
        final com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        // The full URL, including the customer number and login type, is the cache key.
        url = getString(R.string.domain_name)+getString(R.string.Get_Suppliers)+url;
        com.android.volley.Cache.Entry cachedResponse = cache.get(url);
        Log.d("TAG",cache.toString());

        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest;
        if (!AppUtils.isNetworkAvailable(getActivity()) && cachedResponse != null) {
            try {
                String jsonResponse = null;
                JSONObject response;
                jsonResponse = new String(cachedResponse.data, "UTF-8");
                response = new JSONObject(jsonResponse.toString());
                Log.d("From Cache", jsonResponse.toString());

                // Parsed synchronously, so routing to the next screen happens before
                // fetchSuppliers returns.
                parseSupplierResponse(response);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    if (response != null){

                        parseSupplierResponse(response);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse (com.android.volley.VolleyError error){
                    try {

                        Log.d("VolleyTAG", "Error: " + error.getMessage());
                        if (error instanceof com.android.volley.NetworkError) {
                            AppUtils.showAlert("Error",ChangeOutletFragment.this.getString(R.string.NetworkError), getActivity());
                        } else if (error instanceof com.android.volley.ServerError ) {
                            AppUtils.showAlert("Error",ChangeOutletFragment.this.getString(R.string.ServerError), getActivity());
                        } else if (error instanceof com.android.volley.AuthFailureError) {
                        } else if (error instanceof com.android.volley.ParseError) {
                            // Parse errors show the same server-error text as server errors.
                            AppUtils.showAlert("Error",ChangeOutletFragment.this.getString(R.string.ServerError), getActivity());
                        } else if (error instanceof com.android.volley.NoConnectionError) {
                            AppUtils.showAlert("Error",ChangeOutletFragment.this.getString(R.string.NoConnectionError), getActivity());
                        }else if (error instanceof com.android.volley.TimeoutError) {
                            AppUtils.showAlert("Error",ChangeOutletFragment.this.getString(R.string.NoConnectionError), getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {

                    return AppUtils.getAuthHeaders();
                }
            };
            jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000,
                    1, 1.0f));
            // Caching lets the offline branch reuse the last supplier list for the same customer
            // and login type.
            jsonObjectRequest.setShouldCache(true);
            AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        }




    }

    /**
     * Returns "1" if any entry in AppUtils.favoriteItems has the given article number, and "0"
     * otherwise, including for an empty list. The string form matches what parseFavorites passes
     * to setFavoriteFlag.
     */
    public String isInFavorites(String id)
    {
        String isFav = "0";
        for(int i = 0; i < AppUtils.favoriteItems.size(); i++){

            if(AppUtils.favoriteItems.get(i).getArticleNo().equals(id)){
                isFav = "1";
                break;
            }

        }

        return isFav;
    }

    // Sets the title and ends any existing session
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.SelectOutlet));

        // While logged in, every resume clears the session, so returning to this screen drops the
        // outlet chosen earlier and resets the drawer to guest items. This runs after
        // onActivityCreated has already started login.
        if (sessionManager.isLoggedIn()) {
            sessionManager.clearSession();
            ((MainActivity) getActivity()).resetMenuForGuest();
        }


    }

}
