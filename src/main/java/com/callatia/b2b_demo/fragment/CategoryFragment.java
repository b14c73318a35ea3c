/*
 * Shows a store's top-level product categories as an expandable list, with an auto-scrolling
 * banner of offered products as the list's header. onCreate reads the arguments and creates the
 * customer session. onCreateView wires the activity's toolbar and navigation drawer and starts the
 * offers request. onResume builds a fresh adapter and requests the categories, then the offers
 * again. Each request reads Volley's cache when the device is offline and a cached copy exists;
 * otherwise it calls the server. Responses fill the static lists categories and products, which
 * the list adapter and the banner pager read, and a tap on a category opens the next screen with
 * the store's order settings in a Bundle.
 */
package com.callatia.b2b_demo.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.NavigationView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.melnykov.fab.FloatingActionButton;
import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AnimatedExpandableListView;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.AuthChecker;
import com.callatia.b2b_demo.Util.ConnectivityChecker;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.CategoryExpandAdapter;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.Cart;
import com.callatia.b2b_demo.model.CartItem2;
import com.callatia.b2b_demo.model.Contact;
import com.callatia.b2b_demo.model.PaymentInfo;
import com.callatia.b2b_demo.model.Remark;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the toolbar title, the address, the search icon, the fab
 * and the cart icon and badge all go through the one onClick dispatcher below.
 */
public class CategoryFragment extends android.support.v4.app.Fragment implements View.OnClickListener {


    TextView toolbarTitle;
    RelativeLayout errorLayout;
    CategoryExpandAdapter categoryAdapter;
    /**
     * Rebuilt for each offered product in showProducts. After a parse it holds the last product's
     * slabs, and each Cart keeps its own list.
     */
    ArrayList<CartItem2> slabs;
    /**
     * Replaced in onCreateView and on every showProducts call. The banner itself gets the
     * separately built adapter1 or wrapper1 in showProducts.
     */
    CategoryPagerAdapter pagerAdapter;
    android.support.v4.view.PagerAdapter pagerWrapper;
    /**
     * Used only in onCreateView to decide whether a store is selected, which controls whether the
     * order amounts and the toolbar address are filled.
     */
    ConnectivityChecker sessionHelper;
    private String firstParam, secondParam;
    /**
     * Store and order settings copied from AppConstants. They go into the category adapter and
     * into the Bundle built when a category is tapped. brandNo stays null unless the arguments
     * carry brand_no.
     */
    String storeName, minAmount, freeAmount, deliveryCharges, message, showMessage, brandNo;
    ArrayList<Contact> whereUseList;
    TextView errorMessage, toolbarAddress, cartBadge, minShopText;
    MenuItem cartItem;
    RelativeLayout progressLayout;
    ImageView cartIcon, searchImage;
    FloatingActionButton fab;
    /**
     * Set in onAttach. The request URLs, banner sizing, pager pages and fragment transaction all
     * read it, so they need the fragment to be attached.
     */
    private Context context;
    private int selectedIndex = -1;

    /**
     * Read from AppConstants when the fragment is constructed, and read again in onCreate (with
     * arguments) and in onCreateView.
     */
    String storeNo = AppConstants.storeNo;
    NavigationView navigationView;
    /**
     * productCount is overwritten by every product-count response, and the group tap handler
     * passes on whatever value is current at tap time.
     */
    public int counterA=0, counterB=0, productCount = 0;

    /**
     * Static, so every instance of this fragment shares the list. onResume swaps in a new list,
     * showCategories fills it, and group positions in the tap handler index into it.
     */
    public static ArrayList<PaymentInfo> categories = new ArrayList<>();
    /**
     * Static list of offered products. The pager adapter's getItem and getCount read it, and
     * showProducts clears and refills it on each response.
     */
    public static ArrayList<Cart> products = new ArrayList<Cart>();
    /**
     * Found inside bannerView. addBanner later attaches it as the list's header view.
     */
    AutoScrollViewPager bannerPager;
    AuthChecker cityPrefs;
    /**
     * Created in onCreate. It supplies the customer and FSO numbers for every request URL and the
     * logged-in check for the cart menu item.
     */
    SessionManager customerPrefs;
    View bannerView;

    public CategoryFragment() {
        // Required empty public constructor
    }

    /**
     * Group rows come from categories through categoryAdapter. Once addBanner has run, the banner
     * pager is the list's only header.
     */
    AnimatedExpandableListView categoryList;

    /**
     * Looks up the toolbar, search icon and navigation drawer in the hosting activity rather than
     * in the inflated layout, so those views must already exist. The offers request starts here;
     * the category request starts later, in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_list_category2, container, false);
        // Inflated without attaching it to the container. Only its pager is used, and that pager
        // becomes the list header in addBanner.
        bannerView = inflater.inflate(R.layout.fragment_first__pager, container, false);

        toolbarTitle = (TextView) getActivity().findViewById(R.id.toolbar_title);
        toolbarAddress = (TextView) getActivity().findViewById(R.id.toolbar_address);
        searchImage = (ImageView) getActivity().findViewById(R.id.imgsearch);


        minShopText = (TextView) getActivity().findViewById(R.id.txtmin_shop1);
        // Selecting the TextView lets a marquee run if the layout sets marquee ellipsizing on it.
        minShopText.setSelected(true);
        minShopText.setText(AppConstants.minShopMessage);


        progressLayout = (RelativeLayout) view.findViewById(R.id.progrssbarload);
        // Without this call onCreateOptionsMenu would not run, and the cart and search items would
        // not be set up.
        setHasOptionsMenu(true);

        categoryList = (AnimatedExpandableListView) view.findViewById(R.id.listpost);

        errorLayout = (RelativeLayout) view.findViewById(R.id.errorlayout);
        errorMessage = (TextView) view.findViewById(R.id.txterrormsg);

        navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);

        // Self logins lose the add-transaction entry and get the ledger entry. Other login types
        // leave both entries as they are at this point.
        if (AppConstants.loginType.equals("Self")) {
            navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
            navigationView.getMenu().findItem(R.id.ledger).setVisible(true);
        }
        AppConstants.loginType.equals("FSO");
        // These three drawer items are set the same way for every login type.
        navigationView.getMenu().findItem(R.id.inventory).setVisible(false);
        navigationView.getMenu().findItem(R.id.home).setVisible(true);
        navigationView.getMenu().findItem(R.id.feedback).setVisible(true);

        toolbarTitle.setMaxLines(1);
        cityPrefs = new AuthChecker(getActivity());
        sessionHelper = new ConnectivityChecker(getActivity());
        Log.d("prefcity", String.valueOf(cityPrefs.getCity()));

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(this);
        fab.setVisibility(View.INVISIBLE);
        toolbarTitle.setClickable(true);
        toolbarTitle.setOnClickListener(this);
        toolbarAddress.setOnClickListener(this);

        // Self logins have no search icon in the toolbar. Every other login type shows it.
        if (AppConstants.loginType.equals("Self")) {
            searchImage.setVisibility(View.GONE);
        }else {
            searchImage.setVisibility(View.VISIBLE);
        }

        // The listener is set even when the icon is hidden. A tap reaches the catch-all branch of
        // onClick, which opens ChangeSupplierFragment.
        searchImage.setOnClickListener(this);

        // Banner
       bannerPager = (AutoScrollViewPager) bannerView.findViewById(com.sydavik.sdk.R.id.pager);

        String bannerUrl = "";

        if (AppConstants.loginType.contains("Self")) {
            // customerPrefs is created in onCreate(Bundle), so that callback must have run before
            // this view is built. Only the store number is URL-encoded; login type and the customer
            // and FSO numbers are appended as they are.
            bannerUrl = URLEncoder.encode(AppConstants.storeNo) + "&Login_Type=Buyer" + "&Cust_No=" + customerPrefs.getCustomerNo();
        }else {
            // Non-Self logins also pass their own login type and the FSO number.
            // fetchOfferedProducts appends the whole string directly after the offered-products
            // endpoint, so it must begin with the store number value.
            bannerUrl = URLEncoder.encode(AppConstants.storeNo) + "&Login_Type=" + AppConstants.loginType +"&FSO_No=" + customerPrefs.getFsoNo() + "&Cust_No=" + customerPrefs.getCustomerNo();
        }

        // When offline with a cached entry, showProducts runs inside this call, before the adapter
        // on the lines below is set. Online, the response arrives later, and showProducts then
        // sets its own adapter on the pager.
        fetchOfferedProducts(bannerUrl);

        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        pagerWrapper = new com.antonyt.infiniteviewpager.InfinitePagerAdapter(pagerAdapter);
        bannerPager.setAdapter(pagerAdapter);





        // With a store selected, the order amounts are copied and the store address is shown in
        // the toolbar. Otherwise only the store number and name are refreshed, and the amounts
        // keep the values from onCreate, which are null without arguments.
        if (sessionHelper.isStoreSelected()) {
            storeNo = AppConstants.storeNo;
            storeName = AppConstants.storeName;
            minAmount = AppConstants.minOrderAmt;
            freeAmount = AppConstants.minOrderAmtWithoutCharge;
            deliveryCharges = AppConstants.deliveryCharge;
            toolbarAddress.setVisibility(View.VISIBLE);
            toolbarAddress.setText(AppConstants.storeAddress);
        }else {
            storeNo = AppConstants.storeNo;
            storeName = AppConstants.storeName;
        }

        // The title is the configured prefix followed by the store name, for example prefix "Shop:
        // " and name "Main St" give "Shop: Main St".
        toolbarTitle.setText(AppConstants.titlePrefix + storeName);
        return view;
    }



    /**
     * Keeps the attached Context, because many later callbacks use context instead of
     * getActivity().
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    /**
     * Runs before onCreateView, which relies on the customerPrefs created here. Without arguments
     * every field below stays null, including brandNo.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customerPrefs = new SessionManager(getContext());

        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
            storeNo = AppConstants.storeNo;
            storeName = AppConstants.storeName;
            minAmount = AppConstants.minOrderAmt;
            freeAmount = AppConstants.minOrderAmtWithoutCharge;
            deliveryCharges = AppConstants.deliveryCharge;
            message = AppConstants.message;
            showMessage = AppConstants.showMessage;
            // When arguments exist they must contain brand_no, because toString() is called on the
            // value and would throw on null.
            brandNo  = getArguments().getString("brand_no").toString();
        }
    }

    /**
     * The cart item uses a custom action view holding an icon and a count badge. Both get this
     * fragment as their click listener, so taps on them arrive in onClick.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        cartItem = menu.findItem(R.id.action_cart);
        cartItem.setVisible(true);
        menu.findItem(R.id.action_search).setVisible(true);

        RelativeLayout layout = (RelativeLayout) android.support.v4.view.MenuItemCompat.getActionView(cartItem);
        cartBadge = (TextView) layout.findViewById(R.id.actionbar_notifcation_textview);
        // The badge is cleared first. updateCartCount below then writes the count for the current
        // store.
        cartBadge.setText("");
        cartIcon = (ImageView) layout.findViewById(R.id.actionbar_notifcation_imgview);
        cartIcon.setOnClickListener(this);
        cartBadge.setOnClickListener(this);
        // The cart item is shown only for a logged-in customer with at least one cart line for
        // this store. updateCartCount runs first either way, so the badge text is always
        // refreshed.
        if (updateCartCount() != 0 && customerPrefs.isLoggedIn()) {
            cartItem.setVisible(true);
        } else {
            cartItem.setVisible(false);
        }

    }

    /**
     * Rebuilds categories from an array of category objects and shows them in the list. Each entry
     * also calls fetchProductCount for the next depth, so a response with n categories sends n
     * count requests. An empty array shows the error panel. A non-empty array gets a "Shop by
     * Brand" entry unless a brand is being browsed, and gets the banner header if offers are
     * already loaded.
     */
    public void showCategories(JSONArray arr) {
        try {
            // categories is static and shared by every instance. Clearing it here also empties the
            // list the adapter built in onResume() is holding, because onResume() hands the adapter
            // this same list.
            categories.clear();
            if (arr.length() > 0) {
                Log.d("respose", arr.toString());
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject e = arr.getJSONObject(i);
                    PaymentInfo newEntry = new PaymentInfo();
                    // optString returns an empty string for a missing key, so missing fields here
                    // never stop the loop.
                    newEntry.setCatId(e.optString("cat").toString());
                    newEntry.setDescription(e.optString("desc").toString());
                    newEntry.setImageUrl(e.optString("Image_Url").toString());
                    newEntry.setDepth(e.optString("depth").toString());
                    newEntry.setLeafNode(e.optString("Is_Leaf_Node").toString());
                    categories.add(newEntry);

                // depth must parse as an integer. l is the next level, so depth "1" gives
                // Cat_Level=2. The other parameters come from shared state, so the URLs in this
                // loop differ only through l.
                int l = Integer.parseInt(e.optString("depth").toString())+1;
                String url2 = "?Business_ID=" + AppConstants.businessId +
                        "&Cat_Level=" + l +
                        "&Parent_Cat=" + AppConstants.catLevel +
                        "&FSO_No=" + AppConstants.fsoNo +
                        "&Cust_No=" + customerPrefs.getCustomerNo() +
                        "&Store_No=" + AppConstants.storeNo;

                    fetchProductCount(url2);
                }
            } else {
                progressLayout.setVisibility(View.GONE);
                showError("No Category Found!!!");
            }
            if(categories.size() >0) {
                // for brand add last item
                if (brandNo==null) {
                    PaymentInfo newEntry = new PaymentInfo();
                    newEntry.setCatId("0");
                    newEntry.setDescription("Shop by Brand");
                    newEntry.setImageUrl("");
                    newEntry.setDepth("1");
                    newEntry.setLeafNode("N");
                    categories.add(newEntry);
                }

                progressLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);


                // The header-count check stops a second banner being added when both this method
                // and showProducts reach the point of adding it.
                if (products.size() > 0 && categoryList.getHeaderViewsCount() != 1) {
                    addBanner();
                }
                // categoryAdapter holds the same static list that was just filled, because
                // onResume passed it in, so notifyDataSetChanged shows the new entries.
                categoryList.setAdapter(categoryAdapter);


                categoryAdapter.notifyDataSetChanged();
                categoryList.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both items cast the host to MainActivity and open a new fragment through showFragment. The
     * call to super still runs after either one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cart) {
            MainActivity ma = (MainActivity) getActivity();
            ma.showFragment(new CartFragment());
        }

        if (item.getItemId() == R.id.action_search) {
            MainActivity ma = (MainActivity) getActivity();
                ma.showFragment(new SearchFragment());
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Counts the cart lines that belong to the current store. For example, three lines with two
     * from this store give 2, and the badge shows "2". cartBadge must already be set by
     * onCreateOptionsMenu.
     */
    public int updateCartCount() {
        int sum = 0;
        for (int i = 0; i < AppUtils.cartItems.size(); i++) {
            if (AppUtils.cartItems.get(i).getStoreNo().equals(AppConstants.storeNo)) {
                sum = sum + 1;
            }
        }
        Log.d("CartSize", String.valueOf(AppUtils.cartItems.size()));

        cartBadge.setText(String.valueOf(sum));
        return sum;
    }


    /**
     * Loads one level of categories for the given query string and hands the array to
     * showCategories. If the device is offline and a cached copy exists, it uses the cache.
     * Otherwise it sends a GET request with the auth headers.
     */
    public void fetchCategoryLevel(String url) {

        com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        // The cache key is the full request URL, the same string the request below uses, so a
        // response cached earlier through setShouldCache is found here.
        com.android.volley.Cache.Entry entry = cache.get(getActivity().getString(R.string.domain_name) + getActivity().getString(R.string.LevelWise_Cat) + url);
        Log.d("TAG", cache.toString());

        // when offline, serve the cached response
        if (!AppUtils.isNetworkAvailable(context) && entry != null) {

            try {
                progressLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);

                String data = null;
                // Volley's stored response bytes are decoded as UTF-8 and parsed back into the
                // JSONArray that showCategories expects.
                data = new String(entry.data, "UTF-8");
                JSONArray arr = new JSONArray(data.toString());
                showCategories(arr);

            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                unsupportedEncodingException.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            // This branch runs when online, and also when offline with no cached copy; in the
            // offline case the request ends in the error listener.
            Log.d("TAG URL", getActivity().getString(R.string.domain_name) + getActivity().getString(R.string.LevelWise_Cat) + url);
            com.android.volley.toolbox.JsonArrayRequest jArr = new com.android.volley.toolbox.JsonArrayRequest(com.android.volley.Request.Method.GET, context.getString(R.string.domain_name) + context.getString(R.string.LevelWise_Cat) + url, null, new com.android.volley.Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response) {
                    progressLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    // A null response gets the same "No Category Found!!!" panel as an empty array
                    // does.
                    if (response != null) {
                        showCategories(response);
                    } else {
                        progressLayout.setVisibility(View.GONE);
                        showError("No Category Found!!!");
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    // Maps the Volley error type to a message resource. AuthFailureError shows no
                    // message. Any exception thrown here is swallowed, for example getString
                    // failing once the fragment is detached.
                    try {
                        progressLayout.setVisibility(View.GONE);
                        com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                        if (error instanceof com.android.volley.NetworkError) {
                            showError(CategoryFragment.this.getString(R.string.NetworkError));
                        } else if (error instanceof com.android.volley.ServerError) {
                            showError(CategoryFragment.this.getString(R.string.ServerError));
                        } else if (error instanceof com.android.volley.AuthFailureError) {
                        } else if (error instanceof com.android.volley.ParseError) {
                            showError(CategoryFragment.this.getString(R.string.ServerError));
                        } else if (error instanceof com.android.volley.NoConnectionError) {
                            showError(CategoryFragment.this.getString(R.string.NoConnectionError));
                        } else if (error instanceof com.android.volley.TimeoutError) {
                            showError(CategoryFragment.this.getString(R.string.NoConnectionError));
                        }

                    } catch (Exception ignored) {
                    }
                }
            }) {

                // Every request from this fragment sends the headers returned by
                // AppUtils.getAuthHeaders.
                @Override
                public Map<String, String> getHeaders() {
                    return AppUtils.getAuthHeaders();
                }
            };


            // The first attempt times out after 50000 ms, and there is one retry. With a backoff
            // multiplier of 1 the retry's timeout grows by 50000 ms to 100000 ms.
            jArr.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1f));
            // Caching the response stores it under the URL key, which is what the offline branch
            // looks up next time.
            jArr.setShouldCache(true);
            AppController.getInstance().addToRequestQueue(jArr);
        }
    }

    /**
     * Rebuilds the static products list from the offered-products array and points the banner
     * pager at fresh adapters. The pager starts auto-scrolling. If categories are already shown,
     * the banner is attached to the list.
     */
    public void showProducts(JSONArray arr) {
        try {
            products.clear();
            Log.d("-------", "-----JSON Array request response" + arr.toString());
            if (arr.length() > 0) {
                Log.d("-------", "-----JSONArray in IF" + arr.toString());
                for (int i = 0; i < arr.length(); i++) {
                    Cart cart = new Cart();
                    JSONObject e = arr.getJSONObject(i);
                    Log.d("-------", "-----JSONArray object e:" + e.toString());

                    // getString throws JSONException when a key is missing, which ends the whole
                    // parse. The few optString fields fall back to an empty string instead.
                    cart.setArticleNo(e.getString("article_no"));
                    cart.setArticleDesc(e.getString("desc"));
                    cart.setMake(e.getString("make"));
                    cart.setModel(e.getString("model"));
                    cart.setYear(e.getString("year"));

                    cart.setOemNo(e.getString("oemno"));
                    cart.setBrandName(e.getString("brandname"));
                    cart.setSplitStoreNo(e.optString("split_store_no"));
                    cart.setSingleImage(e.getString("img"));
                    cart.setUnit(e.getString("unit"));
                    cart.setVolume(e.getString("volume"));
                    cart.setUnitPrice(e.getString("unit_price"));

                    cart.setOfferPrice(e.getString("offer_price"));
                    cart.setSchemeId(e.getString("scheme_id"));
                    cart.setSchemePrice(e.getString("scheme_price"));
                    cart.setSchemeName(e.getString("scheme_name"));
                    cart.setUnitRate(e.getString("unit_rate"));
                    cart.setOfferRate(e.getString("offer_rate"));


                    // The quantity comes from the matching line in the shared cart, or 0 if the
                    // product is not in the cart.
                    cart.setQuantity(getCartQuantity(e.optString("article_no")));
                    // The flag is "1" when the article is in the favorites list and "0" when it is
                    // not.
                    cart.setFavoriteFlag(isInSecondaryCart(e.getString("article_no")));

                    cart.setCaseSize(e.getString("case_size"));
                    cart.setTechSpec(e.getString("tech_spec"));
                    cart.setProductPdf(e.getString("product_pdf"));
                    cart.setGst(e.getString("gst"));
                    cart.setOutOfStockFlag(e.getString("out_of_stock"));

                    //calculate discount percentage based on mrp and customer' price
                    Double dscPercent = 0.00;
                    // scheme_id must be an integer, and 0 means no scheme. This parse is outside
                    // the try below, so a non-numeric value is not turned into a zero discount.
                    int segment = Integer.parseInt(cart.getSchemeId());
                    try {
                        // Discount equals 100 minus the customer price as a percentage of unit
                        // price. With scheme 0, offer price 80 and unit price 100 the result is
                        // 100 - 80*100/100 = 20. A price that is not a number makes the discount
                        // 0.
                        dscPercent = (segment == 0) ? new Double(100 - new Double(new Double(cart.getOfferPrice()) * 100 / new Double(cart.getUnitPrice())).doubleValue()) : new Double(100 - new Double(new Double(cart.getSchemePrice()) * 100 / new Double(cart.getUnitPrice())).doubleValue());
                    } catch (NumberFormatException ex) {
                        dscPercent = 0.00;
                    }
                    // The pattern "#" keeps no decimals and rounds half to even, so 20.0 becomes
                    // "20" and 12.5 becomes "12".
                    DecimalFormat df = new DecimalFormat("#");
                    cart.setDiscount(df.format(dscPercent).toString());

                    cart.setHasSlabsFlag(e.getString("slabs_flag"));

                    // Each slab needs Min_Qty, otherwise getString throws. Max_Qty,
                    // SK_Offer_Price, Offer_From and Offer_To fall back to an empty string.
                    JSONArray info = e.optJSONArray("slabs");
                    slabs = new ArrayList<CartItem2>();
                    for (int infoCount = 0; infoCount < info.length(); infoCount++) {
                        JSONObject jObj = info.getJSONObject(infoCount);
                        CartItem2 cartSlabs = new CartItem2();
                        cartSlabs.setMinQuantity(jObj.getString("Min_Qty"));
                        cartSlabs.setMaxQuantity(jObj.optString("Max_Qty").toString());
                        cartSlabs.setSkOfferPrice(jObj.optString("SK_Offer_Price").toString());
                        cartSlabs.setOfferFrom(jObj.optString("Offer_From").toString());
                        cartSlabs.setOfferTo(jObj.optString("Offer_To").toString());
                        slabs.add(cartSlabs);
                        Log.d("-------", "-----feedchild array in Dynamic_LitCategoryFragment:" + slabs.toString());
                    }
                    cart.setSlabs(slabs);

                    //Here Product More Images Shows
                    JSONArray info1 = e.optJSONArray("more_images");
                    // Only Large_Image_Url is taken from each image entry, as the image URL of a
                    // Remark.
                    ArrayList<Remark> myremark = new ArrayList<Remark>();
                    for (int infoCount1 = 0; infoCount1 < info1.length(); infoCount1++) {
                        JSONObject jObj1 = info1.getJSONObject(infoCount1);
                        Remark remark = new Remark();
                        remark.setImageUrl(jObj1.optString("Large_Image_Url"));
                        myremark.add(remark);
                        Log.d("-------", "-----feedImages in Dynamic_ListCategoryFragment" + myremark.get(infoCount1).toString());
                    }
                    cart.setMoreImages(myremark);


                    // where the product is used (make, model, year)
                    JSONArray jsonArray = e.getJSONArray("where_use");
                    whereUseList = new ArrayList<Contact>();
                    for (int infoCount2 = 0; infoCount2 < jsonArray.length(); infoCount2++) {
                        JSONObject jObj2 = jsonArray.getJSONObject(infoCount2);
                        Contact contact = new Contact();
                        contact.setMake(jObj2.optString("make"));
                        contact.setModel(jObj2.optString("model"));
                        contact.setYear(jObj2.optString("year"));
                        whereUseList.add(contact);
                        Log.i("---", "whereUse in getCart in Dynamic_ListCategoryFragment" + whereUseList.get(infoCount2).toString());
                    }
                    cart.setWhereUse(whereUseList);
                    // A product is added only after all of its nested arrays parse, so products
                    // never holds a half-built Cart.
                    products.add(cart);
                    Log.d("-------", "-----feedcart in Dynamic_ListCatFrag:" + products);
                }
                Log.d("-----Cart Size-->>>", String.valueOf(products.size()));
            } else {
                progressLayout.setVisibility(View.GONE);
            }


            // The progress and error views are hidden only when at least one offer was parsed.
            if (products.size() > 0) {
                progressLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);


            }

            Log.d("Feedcart", String.valueOf(products.size()));

            // Every call builds new adapters on the child fragment manager. Only adapter1 or
            // wrapper1 is attached to the pager below.
            pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
            pagerWrapper = new com.antonyt.infiniteviewpager.InfinitePagerAdapter(pagerAdapter);
            CategoryPagerAdapter adapter1 = new CategoryPagerAdapter(getChildFragmentManager());
            android.support.v4.view.PagerAdapter wrapper1 = new com.antonyt.infiniteviewpager.InfinitePagerAdapter(adapter1);

            // The pager moves one page every 5000 ms, its scroll animation is stretched by a
            // factor of 7.5, and one page is kept on each side of the current page.
            bannerPager.setScrollDurationFactor(7.5);
            bannerPager.setInterval(5000);
            bannerPager.startAutoScroll();
            bannerPager.setBorderAnimation(false);
            bannerPager.setOffscreenPageLimit(1);

            // more than four offers use the wrapping adapter
            if(products.size()>4) {
                // For example, five offers go through wrapper1, while four or fewer, including the
                // single placeholder page, use adapter1 directly.
                bannerPager.setAdapter(wrapper1);
                wrapper1.notifyDataSetChanged();
            }else {
                bannerPager.setAdapter(adapter1);
                adapter1.notifyDataSetChanged();
            }

            bannerPager.setCycle(true);
            // Offers that come in after the categories still get the banner over the list.
            if (products.size() > 0 && categoryList.getHeaderViewsCount() != 1 && categories.size() > 0) {
                addBanner();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /** Puts the offers banner over the category list, a quarter of the screen high. */
    private void addBanner() {
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        Point pointSize = new Point();
        // The header takes the full display width and a quarter of its height, so a 1080x1920
        // display gives a 1080x480 banner.
        display.getSize(pointSize);
        int bannerHeight = pointSize.y;
        int bannerWidth = pointSize.x;

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(bannerWidth, bannerHeight / 4);
        bannerPager.setLayoutParams(params);
        // The banner is added with no data and as not selectable, so it takes no part in list item
        // selection. It is added after categoryList already has its adapter.
        categoryList.addHeaderView(bannerPager, null, false);
    }

    /**
     * Shows the error panel and fades the message in. The progress view is not touched here, so
     * callers hide it themselves.
     */
    public void showError(String msg) {
        errorLayout.setVisibility(View.VISIBLE);
        errorMessage.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        errorMessage.setFocusable(true);
        errorMessage.setAnimation(animation);
        errorMessage.setText(msg);
    }

    /**
     * Reads product_count from each element. Each value overwrites the last, so
     * [{"product_count":4},{"product_count":7}] leaves productCount at 7. An empty array leaves it
     * unchanged.
     */
    public void readProductCount(JSONArray arr) {
        // Parsing json array response
        Log.d("respose", arr.toString());

        try {
            Log.d("respose", arr.toString());
            if (arr.length() > 0) {

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject e = arr.getJSONObject(i);
                    productCount = e.getInt("product_count");
                    Log.v("Product Count", productCount+"");
                }
            }
        } catch (JSONException e) {
            // A missing or non-integer product_count stops the loop and hides the progress view.
            e.printStackTrace();
            progressLayout.setVisibility(View.GONE);
        }


    }



    /**
     * Needs navigationView and categoryList from onCreateView, which runs before this callback.
     * Self logins get add-outlet in place of add-transaction, and other logins get the reverse.
     * The scroll listener only logs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (AppConstants.loginType.equals("Self")) {
            navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
            navigationView.getMenu().findItem(R.id.addoutlet).setVisible(true);
        }else {
            navigationView.getMenu().findItem(R.id.addtransaction).setVisible(true);
            navigationView.getMenu().findItem(R.id.addoutlet).setVisible(false);
        }
        navigationView.getMenu().findItem(R.id.ledger).setVisible(true);
        navigationView.getMenu().findItem(R.id.ActiveUser).setVisible(false);
        categoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d("ListViewFragment", "onScroll()");
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });


    }

    /**
     * Loads the offered products for the query tail userInfo and passes the array to showProducts.
     * It uses the same offline cache lookup, auth headers, retry policy and error messages as
     * fetchCategoryLevel.
     */
    public void fetchOfferedProducts(String userInfo) {

        com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        com.android.volley.Cache.Entry entry = cache.get(getString(R.string.domain_name) + getString(R.string.Get_Offerred_Products) + userInfo);
        Log.d("TAG", cache.toString());

        // when offline, serve the cached response
        if (!AppUtils.isNetworkAvailable(context) && entry != null) {
            try {
                Log.d("Cached", "Cached Offers");
                progressLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);

                String data = null;
                data = new String(entry.data, "UTF-8");
                JSONArray arr = new JSONArray(data.toString());
                showProducts(arr);

            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                unsupportedEncodingException.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("Not Cached Offers", "Not Cached Offers");
            Log.d("-----", "---link:" + getString(R.string.Get_Offerred_Products));
            com.android.volley.toolbox.JsonArrayRequest jArr = new com.android.volley.toolbox.JsonArrayRequest(com.android.volley.Request.Method.GET, getString(R.string.domain_name) + getString(R.string.Get_Offerred_Products) + userInfo, null, new com.android.volley.Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response) {
                    // The response can arrive after the fragment has left its activity. In that
                    // case nothing is shown and the lists stay as they were.
                    if (getActivity() == null) {
                        return;
                    }
                    progressLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    showProducts(response);
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                        if (error instanceof com.android.volley.NetworkError) {
                            showError(CategoryFragment.this.getString(R.string.NetworkError));
                        } else if (error instanceof com.android.volley.ServerError) {
                            showError(CategoryFragment.this.getString(R.string.ServerError));
                        } else if (error instanceof com.android.volley.AuthFailureError) {
                        } else if (error instanceof com.android.volley.ParseError) {
                            showError(CategoryFragment.this.getString(R.string.ServerError));
                        } else if (error instanceof com.android.volley.NoConnectionError) {
                            showError(CategoryFragment.this.getString(R.string.NoConnectionError));
                        } else if (error instanceof com.android.volley.TimeoutError) {
                            showError(CategoryFragment.this.getString(R.string.NoConnectionError));
                        }

                    } catch (Exception ignored) {
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    return AppUtils.getAuthHeaders();
                }
            };


            jArr.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1f));
            jArr.setShouldCache(true);
            AppController.getInstance().addToRequestQueue(jArr);
        }
    }

    /**
     * Asks the category endpoint for one next-level query built in showCategories and passes the
     * result to readProductCount. Each call is cached under its own URL.
     */
    public void fetchProductCount(String url2) {
        Log.d("secondlevel", url2);

        com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        com.android.volley.Cache.Entry entry = cache.get(context.getString(R.string.domain_name) + context.getString(R.string.LevelWise_Cat) + url2);
        Log.d("TAG", cache.toString());

        // when offline, serve the cached response
        if (!AppUtils.isNetworkAvailable(context) && entry != null) {
            try {
                progressLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);

                String data = null;
                data = new String(entry.data, "UTF-8");
                JSONArray arr = new JSONArray(data.toString());
                readProductCount(arr);

            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                unsupportedEncodingException.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            com.android.volley.toolbox.JsonArrayRequest jArr = new com.android.volley.toolbox.JsonArrayRequest(com.android.volley.Request.Method.GET, context.getString(R.string.domain_name) + context.getString(R.string.LevelWise_Cat) + url2, null, new com.android.volley.Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    progressLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    // A null response leaves productCount unchanged.
                    if (response != null) {
                        readProductCount(response);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                        if (error instanceof com.android.volley.NetworkError) {
                            showError(CategoryFragment.this.getString(R.string.NetworkError));
                        } else if (error instanceof com.android.volley.ServerError) {
                            showError(CategoryFragment.this.getString(R.string.ServerError));
                        } else if (error instanceof com.android.volley.AuthFailureError) {
                        } else if (error instanceof com.android.volley.ParseError) {
                            showError(CategoryFragment.this.getString(R.string.ServerError));
                        } else if (error instanceof com.android.volley.NoConnectionError) {
                            showError(CategoryFragment.this.getString(R.string.NoConnectionError));
                        } else if (error instanceof com.android.volley.TimeoutError) {
                            showError(CategoryFragment.this.getString(R.string.NoConnectionError));
                        }

                    } catch (Exception ignored) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return AppUtils.getAuthHeaders();
                }
            };

            jArr.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1f));
            jArr.setShouldCache(true);
            AppController.getInstance().addToRequestQueue(jArr);

        }

    }


    /**
     * Returns the quantity of the first cart line whose article number equals the argument, or 0
     * when no line matches. Lines from every store are searched.
     */
    public Integer getCartQuantity(String couponCode) {
        Integer quantity = 0;
        for (int i = 0; i < AppUtils.cartItems.size(); i++) {
            if (AppUtils.cartItems.get(i).getArticleNo().equals(couponCode)) {
                quantity = AppUtils.cartItems.get(i).getQuantity();
                break;
            }
        }
        return quantity;
    }


    /**
     * The toolbar views belong to the activity and outlive this fragment. They are reset so that
     * later screens do not inherit the address, the title click or the search icon. Removing the
     * pager adapter lets go of its offer pages.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        toolbarAddress.setVisibility(View.GONE);
        toolbarTitle.setClickable(false);
        toolbarTitle.setOnClickListener(null);

        bannerPager.setAdapter(null);
        searchImage.setVisibility(View.GONE);

    }

    /**
     * Returns the string "1" when the article number appears in the favorites list, otherwise "0".
     * showProducts stores the result as the product's favorite flag.
     */
    public String isInSecondaryCart(String couponCode) {
        String flag = "0";
        for (int i = 0; i < AppUtils.favoriteItems.size(); i++) {
            if (AppUtils.favoriteItems.get(i).getArticleNo().equals(couponCode)) {
                flag = "1";
                break;
            }
        }
        return flag;
    }


    @Override
    public void onClick(View v) {
        MainActivity ma;
        android.support.v4.app.Fragment myfragment;
        // Title and address taps switch buyer only for FSO logins. The cart icon and badge are
        // handled by the cart check below, and any other view (the toolbar's search icon, the fab)
        // opens ChangeSupplierFragment.
        if (v == toolbarTitle || v == toolbarAddress) {
            if (AppConstants.loginType.equals("FSO")) {
                ma = (MainActivity) getActivity();
                myfragment = new BuyerSelectFragment();
                ma.showFragment(myfragment);
            }
        } else if (v != cartBadge && v != cartIcon) {
            ma = (MainActivity) getActivity();
            myfragment = new ChangeSupplierFragment();
            ma.showFragment(myfragment);
        }

        // The if/else above skips cart views, so this branch is the only one that handles the cart
        // icon and badge.
        if (v == cartBadge || v == cartIcon) {
            MainActivity ma1 = (MainActivity) getActivity();
            ma1.showFragment(new CartFragment());
        }


    }




    /**
     * Runs each time the fragment comes back, for example after returning from a category screen
     * on the back stack. The categories and offers are requested again every time.
     */
    @Override
    public void onResume() {
        super.onResume();
        fab.setVisibility(View.INVISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        // A new list replaces the old one. The adapter made on the next line holds this new list,
        // which showCategories then fills.
        categories = new ArrayList<>();
        categoryAdapter = new CategoryExpandAdapter(context, categories, storeNo, storeName, minAmount, freeAmount, deliveryCharges, message, showMessage);
        // The Outlet item is hidden for one outlet or for FSO and DO logins. It is shown for more
        // than one outlet otherwise. With no outlets and another login type, the item is left as
        // it was.
        if (AppConstants.outletNames.size() == 1 || AppConstants.loginType.equals("FSO") || AppConstants.loginType.equals("DO")) {
            navigationView.getMenu().findItem(R.id.Outlet).setVisible(false);
        } else if (AppConstants.outletNames.size() > 1) {
            navigationView.getMenu().findItem(R.id.Outlet).setVisible(true);
        }
        navigationView.getMenu().findItem(R.id.profile).setVisible(true);
        navigationView.getMenu().findItem(R.id.ActiveUser).setVisible(false);
        if (brandNo != null) {
            Log.v("Brand No", brandNo.toString());
        }
        // The category screens below read the brand from here: none unless this list is a brand's.
        AppConstants.brandNo = brandNo == null ? "" : brandNo;


        String url = "";
        // Self logins send an empty FSO_No. Both forms pass the current business, category level,
        // parent category and customer number.
        if (AppConstants.loginType.equals("Self")) {
            url = "?Business_ID=" + AppConstants.businessId +
                    "&Cat_Level=" + AppConstants.catLevel +
                    "&Parent_Cat=" + AppConstants.parentCat +
                    "&FSO_No=" + "" +
                    "&Cust_No=" + customerPrefs.getCustomerNo();
        } else {
            url = "?Business_ID=" + AppConstants.businessId +
                    "&Cat_Level=" + AppConstants.catLevel +
                    "&Parent_Cat=" + AppConstants.parentCat +
                    "&FSO_No=" + customerPrefs.getFsoNo() +
                    "&Cust_No=" + customerPrefs.getCustomerNo();
        }

        // When brandNo is null, string concatenation appends the text "null" as the Brand_No
        // value.
        fetchCategoryLevel(url + "&Store_No=" + AppConstants.storeNo +"&Brand_No=" + brandNo);


        // A null indicator removes the default expand arrow from group rows.
        categoryList.setGroupIndicator(null);


        // Handles a tap on a group by opening the next screen. Returning true stops the list from
        // expanding the group itself.
        categoryList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // open the next category level for the tapped group

                Log.d("group Position", String.valueOf(groupPosition));

                Log.d("Cat Position", categories.get(groupPosition).getDepth().toString() + categories.get(groupPosition).getDescription().toString()  + categories.get(groupPosition).getLeafNode());
                Bundle bundle = new Bundle();
                bundle.putString("first_cat_id", categories.get(groupPosition).getCatId().toString());
                bundle.putString("first_cat_name", categories.get(groupPosition).getDescription().toString());
                // depth must parse as an integer, and "Shop by Brand" carries depth 1.
                bundle.putInt("cat_level", Integer.parseInt(categories.get(groupPosition).getDepth()));
                bundle.putString("second_cat_id", "0");
                bundle.putString("second_cat_name", "ALL");
                bundle.putString("store_id", storeNo);
                bundle.putString("store_name", storeName);
                bundle.putString("minamount", minAmount);
                bundle.putString("freeamount", freeAmount);
                bundle.putString("delivery_charges", deliveryCharges);
                bundle.putString("show_message", showMessage);
                bundle.putString("message", message);
                bundle.putInt("position", groupPosition);
                // This is the count from the last product-count response read before the tap, not
                // a count tied to the tapped group.
                bundle.putInt("prod_count", productCount);
                bundle.putString("fragment_name","new");
                Log.v("Open next", "Cat page");
                android.support.v4.app.Fragment mFragment;
                // The "Shop by Brand" entry built in showCategories carries cat id "0", the value
                // tested here to choose BrandListFragment over DynamicSecondCategoryFragment.
                if(categories.get(groupPosition).getCatId().toString() == "0"){
                    mFragment = new BrandListFragment();
                }else{
                    mFragment = new DynamicSecondCategoryFragment();
                }

                // context must be a FragmentActivity. The transaction replaces the frame container
                // and goes on the back stack, so Back returns here and onResume runs again.
                android.support.v4.app.FragmentTransaction mFragmentTransaction = ((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
                mFragment.setArguments(bundle);
                mFragmentTransaction.replace(R.id.frame, mFragment);
                mFragmentTransaction.addToBackStack((String) null);
                mFragmentTransaction.commit();
                return true;
            }
        });

        String url2 = "";
        if (AppConstants.loginType.contains("Self")) {
            // Built the same way as the banner query in onCreateView.
            url2 = URLEncoder.encode(AppConstants.storeNo) + "&Login_Type=Buyer" + "&Cust_No=" + customerPrefs.getCustomerNo();
        }else {
            url2 = URLEncoder.encode(AppConstants.storeNo) + "&Login_Type=" + AppConstants.loginType +"&FSO_No=" + customerPrefs.getFsoNo() + "&Cust_No=" + customerPrefs.getCustomerNo();
        }

        // Sends the offers request again on each resume, so the banner is rebuilt after returning
        // from another screen.
        fetchOfferedProducts(url2);
      }


    /**
     * Builds the banner pages from the static products list, one page per offer, using the
     * fragment manager it is given. showProducts and onCreateView pass the child fragment manager.
     */
    public class CategoryPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        public CategoryPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }
        // pages are always recreated
        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE. After products is refilled, notifyDataSetChanged
            // therefore rebuilds every page from the new list instead of keeping old fragments.
            return -2;
        }
        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // initialize the fragment object which is needed to create the off screen fragments
            Log.d("Here Cat size", String.valueOf(products.size())+position);
            if(products.size() >0) {
               // Even positions use ProductOfferFragment2 and odd positions use
               // ProductOfferFragment, each given a 1-based page number and the total. Three
               // offers give pages 1, 2 and 3 as Fragment2, Fragment and Fragment2.
               if(position % 2 == 0) {
                   return ProductOfferFragment2.newInstance(context, products.get(position), position + 1, products.size());
               }else {
                   return ProductOfferFragment.newInstance(context, products.get(position), position + 1, products.size());
               }
             }else{
                // With no offered products, a single placeholder page is shown. This matches
                // getCount() returning 1 for an empty list.
                return OfferProductsFragment.newInstance(context);
            }
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public int getCount() {

            int chkLength=products.size();
            if(products.size() >0) {
                return products.size();
            }else{
                return 1;
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // A NullPointerException from the base class's finishUpdate is printed and swallowed,
            // so it does not end the pager's update pass.
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }

        }
    }


}
