/*
 * Shows one level of a category tree as swipeable tabs, with a cart bar and a slide-up cart panel.
 * onCreate reads the parent category from the arguments and raises the level by one. onCreateView
 * then fetches that level's children through fetchLevelCategories into loadCategories, which
 * rebuilds the static categoryList and the pager, and fetches the product count, which
 * parseProductCount puts in the title. Choosing a tab fetches that category's count, and a
 * non-leaf tab pushes a new instance one level deeper. The cart panel regroups AppUtils.cartItems
 * by store number with quantity slab prices, and adapter changes write the groups back into
 * AppUtils.cartItems.
 */
package com.callatia.b2b_demo.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AnimatedExpandableListView;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.PageTransformer;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.CartAdapter;
import com.callatia.b2b_demo.adapter.SecCatTabPageAdapter;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.CartItem2;
import com.callatia.b2b_demo.model.Invoice;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.b2b_demo.model.PaymentInfo;
import com.callatia.b2b_demo.model.Product;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ProductFragment.OnTotalChangeListener so a product page can push its item count and
 * total through onTotalChanged. It is also the click listener for checkoutFrame, cartImage and
 * countText, and onClick tells them apart by view identity.
 */
public class DynamicSecondCategoryFragment extends android.support.v4.app.Fragment implements View.OnClickListener, ProductFragment.OnTotalChangeListener{


    private String param1,param2;

    /**
     * Static, so the list is shared by every instance of this fragment. A deeper level replaces it
     * through loadCategories, and a fragment returning to view in onResume() builds its adapter
     * from whatever list was stored last.
     */
    public static ArrayList<PaymentInfo> categoryList = new ArrayList<>();

    public boolean active = true;
    TextView titleText,errorText,totalText,countText,minShopText,minShopText1;
    RelativeLayout progressLayout,errorLayout,cartLayout,cartOverlayLayout;
    private Context appContext;
    PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;
    SecCatTabPageAdapter categoryPagerAdapter;
    MenuItem refreshMenuItem;
    Button checkoutButton;
    SessionManager sessionManager;

    /**
     * One Product per distinct store number, rebuilt by refreshCartView. Its indexes are the group
     * positions used by the list view, by expandedGroup and by showGroupSummary, so these must
     * refer to the same list.
     */
    ArrayList<Product> cartGroups;
    /**
     * Replaced with a new list for each store group in refreshCartView, so each group's Product
     * owns its own list of lines.
     */
    ArrayList<Invoice> cartProducts;
    /**
     * -1 means no cart group is expanded. Otherwise it is an index into cartGroups.
     * refreshCartView sets it to 0, and the group click listener updates it.
     */
    private int expandedGroup = -1;
    String fragment_name,storeId,storeName,minAmount,freeAmount,deliveryCharges,showMessage,firstCatId,firstCatName,
            catCode,catCodeAlt,deliveryNote,baseCatName;
    public String cartTitle = "My Cart";
    int position,catLevel,productCount;
    AnimatedExpandableListView cartListView;
    CartAdapter cartAdapter;
    RelativeLayout cartContainer,emptyCartLayout;
    Button submitButton;
    TextView expandIcon;
    FrameLayout checkoutFrame;
    /**
     * page is sent as the Page parameter in every product request, and no method here changes it
     * from 0. parseProductCount overwrites pageCount from each reply.
     */
    public int page = 0, pageCount = 0, pageSize = 0, pageOffset = 0;
    ImageView cartImage;

    /**
     * Collects the store number of every cart record and returns each distinct value once. The
     * order comes from the HashSet, so it does not follow the cart's order, and an empty cart
     * gives an empty list. refreshCartView builds one cart group per returned value.
     */
    private ArrayList<String> distinctCategoryNames(ArrayList<OrderRecord> cartItems) {
        Set<OrderRecord> set1 = new HashSet<OrderRecord>(cartItems);
        ArrayList<String> newArrayList = new ArrayList<>();
        ArrayList<String> arrftrings = new ArrayList<>();
        for (OrderRecord eachRecord : cartItems) {
            if (!(arrftrings.equals(eachRecord.getStoreNo()))) {
                arrftrings.add(eachRecord.getStoreNo());
            }
        }
        // Duplicates are removed here. For example, records with store numbers "S1", "S2", "S1"
        // give a two-element list holding "S1" and "S2" in set order.
        Set<String> uniqueKeys = new HashSet<String>(arrftrings);
        for (String eachUniq : uniqueKeys) {
            newArrayList.add(eachUniq);
        }
        return newArrayList;
    }

    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated without being attached, because the fragment manager attaches the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);

        // The title view belongs to the hosting activity's toolbar, not to this fragment's layout,
        // so it is looked up on getActivity().
        titleText = (TextView) getActivity().findViewById(R.id.toolbar_title);
        viewPager = (ViewPager) rootView.findViewById(com.sydavik.sdk.R.id.pager);

        sessionManager=new SessionManager(getActivity());

        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progrssbarload);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(com.sydavik.sdk.R.id.tabs);
        // setHasOptionsMenu is needed for onCreateOptionsMenu and onPrepareOptionsMenu to be
        // called. setRetainInstance keeps this instance across configuration changes, so onCreate
        // does not run again and the fields read from the arguments persist.
        setHasOptionsMenu(true);
        setRetainInstance(true);
        errorLayout = (RelativeLayout)rootView.findViewById(R.id.errorlayout);
        errorText = (TextView) rootView.findViewById(R.id.txterrormsg);
        totalText=(TextView) rootView.findViewById(R.id.txttotal);
        errorLayout = (RelativeLayout)rootView.findViewById(R.id.errorlayout);
        errorText = (TextView) rootView.findViewById(R.id.txterrormsg);
        countText = (TextView) rootView.findViewById(R.id.txtcount);
        checkoutButton=(Button) rootView.findViewById(R.id.btncheckout);
        // This fragment is the listener for this button as well, but onClick only acts on
        // checkoutFrame, cartImage and countText.
        checkoutButton.setOnClickListener(this);

        cartOverlayLayout = (RelativeLayout)rootView.findViewById(R.id.cart_overlay_layout);
        cartLayout = (RelativeLayout) rootView.findViewById(R.id.cartlayout);
        minShopText=(TextView) rootView.findViewById(R.id.txtmin_shop);
        // A TextView marquee only scrolls while the view is selected, so both minimum-shop labels
        // are selected in case marquee ellipsizing is set on them.
        minShopText.setSelected(true);
        minShopText1=(TextView) rootView.findViewById(R.id.txtmin_shop1);
        minShopText1.setSelected(true);
        cartContainer = (RelativeLayout) rootView.findViewById(R.id.cart);
        submitButton=(Button) rootView.findViewById(R.id.btnsubmit);
        emptyCartLayout=(RelativeLayout) rootView.findViewById(R.id.emptycart);
        cartListView = (AnimatedExpandableListView) rootView.findViewById(R.id.listpost);
        checkoutFrame=(FrameLayout) rootView.findViewById(R.id.framecheckout);
        cartImage=(ImageView) rootView.findViewById(R.id.imgcart);
        expandIcon=(TextView) rootView.findViewById(R.id.icon_android);
        // Loads the icon font for expandIcon. Its text is later compared with the icon_up and
        // icon_down strings to tell whether the cart panel is open.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fontawesome.ttf");
        expandIcon.setTypeface(font);

        // Focus is taken so that the key listener installed in onActivityCreated(Bundle) on the
        // root view receives the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        checkoutFrame.setOnClickListener(this);
        cartImage.setOnClickListener(this);
        countText.setOnClickListener(this);

        tabStrip.setVisibility(View.VISIBLE);

        String request_url = "";

        // A "Self" login sends an empty FSO_No, and every other login type sends the session's FSO
        // number. Both URLs hold only the query, and fetchLevelCategories adds the domain and the
        // LevelWise_Cat path in front.
        if (AppConstants.loginType.equals("Self")) {
            // catLevel has already been raised by one in onCreate(Bundle), so this asks for the
            // children of firstCatId.
            request_url = "?Business_ID=" + AppConstants.businessId + "&Cat_Level=" + catLevel +
                    "&Parent_Cat=" + firstCatId + "&FSO_No=&Cust_No=" + sessionManager.getCustomerNo() +
                    "&Store_No=" + AppConstants.storeNo + "&Brand_No=" + AppConstants.brandNo;
        }
        else{
            request_url = "?Business_ID=" + AppConstants.businessId + "&Cat_Level=" + catLevel +
                    "&Parent_Cat=" + firstCatId + "&FSO_No=" + sessionManager.getFsoNo() + "&Cust_No=" + sessionManager.getCustomerNo() +
                    "&Store_No=" + AppConstants.storeNo + "&Brand_No=" + AppConstants.brandNo;
        }

        // This must come after the views are found and before the adapter below is built. On a
        // cache hit, loadCategories runs synchronously inside this call, touches progressLayout,
        // viewPager and tabStrip, and replaces categoryList.
        fetchLevelCategories(request_url);

        // Fetches page 0 of the products for firstCatId. Only the page and product counts of the
        // reply are used, and parseProductCount writes them to the title.
        fetchProductPage(getString(R.string.domain_name) + getString(R.string.Products_For_Cat) + "?Merch_Cat=" + firstCatId + "&Store_No=" + storeId + "&Page=" + page + "&Business_ID="+AppConstants.businessId+"&Brand_No="+AppConstants.brandNo + "&Cust_No=" + sessionManager.getCustomerNo());
        Log.d("second Category request", firstCatId + productCount);

        // Built from categoryList as it is at this moment. After a cache hit that is the list just
        // loaded. Otherwise it is the list stored by the last load, possibly by another instance,
        // until the network reply makes loadCategories build a fresh adapter.
        categoryPagerAdapter = new SecCatTabPageAdapter(getChildFragmentManager(), firstCatId, firstCatName, catCode,
                catCodeAlt, catLevel, categoryList, AppConstants.storeNo, AppConstants.storeName,
                minAmount, freeAmount, deliveryCharges, deliveryNote, showMessage);

        categoryPagerAdapter.notifyDataSetChanged();

        viewPager.setAdapter(categoryPagerAdapter);

        tabStrip.setViewPager(viewPager);

        // The false argument keeps the normal drawing order of the pages, and the zoom transform
        // is applied while the pages scroll.
        viewPager.setPageTransformer(false, new PageTransformer(PageTransformer.PageTransformType.ZOOM));

        Typeface tabFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");

        // Style 0 is Typeface.NORMAL, so the tab font is used without bold or italic.
        tabStrip.setTypeface(tabFont, 0);

        // productCount here is still the value from the arguments. parseProductCount replaces it,
        // and the title, once the count request is answered.
        getActivity().setTitle(firstCatName + "(" + productCount + ")");

        // Invalidating the menu leads to onPrepareOptionsMenu, which writes the toolbar's
        // titleText.
        getActivity().invalidateOptionsMenu();

        sessionManager=new SessionManager(getActivity());

        return rootView;
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // The context from attach is kept for string lookups, animations and the font check.
        // onPageSelected also casts it to FragmentActivity to reach the fragment manager.
        appContext = ctx;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns the arguments bundle. When no arguments were set, every field
        // below stays null or zero.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
            // Absent keys give "" for the id and the name. baseCatName starts equal to
            // firstCatName and later follows the selected tab in onPageSelected.
            firstCatId = getArguments().getString("first_cat_id", "").toString();
            firstCatName = getArguments().getString("first_cat_name", "").toString();
            baseCatName = firstCatName;
            position = getArguments().getInt("position", 0);
            // The default is the field's current value, which is 0 on a new instance, so a missing
            // "prod_count" shows "(0)" in the title.
            productCount = getArguments().getInt("prod_count", productCount);
            // The stored level is one below the level this fragment asks for. For example,
            // "cat_level" 1 gives catLevel 2, and a missing key gives 1.
            catLevel = getArguments().getInt("cat_level", 0) + 1;
            fragment_name = getArguments().getString("fragment_name", "");
            // The store and the order amounts come from AppConstants, not from the arguments. The
            // "store_id", "minamount" and similar keys that onPageSelected puts in the bundle are
            // not read back here.
            storeId = AppConstants.storeNo;
            storeName = AppConstants.storeName;
            minAmount = AppConstants.minOrderAmt;
            freeAmount = AppConstants.minOrderAmtWithoutCharge;
            deliveryCharges = AppConstants.deliveryCharge;
            deliveryNote = AppConstants.showMessage;
            showMessage  = AppConstants.message;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.v("Menu", "Updated");

        // At level 2 the title always shows firstCatName. Deeper levels show baseCatName, which
        // changes with the selected tab. For example, with catLevel 3 and tab "Rice" selected, the
        // title reads "Rice(42)" when productCount is 42.
        if (catLevel == 2) {

            titleText.setText(firstCatName + "(" + productCount + ")");

        } else {

            titleText.setText(baseCatName + "(" + productCount + ")");

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // This fragment inflates no menu of its own. The action_refresh item must already be in
        // the menu, because findItem returns null when it is absent. The expand icon handler in
        // onActivityCreated later hides and shows this item.
        refreshMenuItem = (MenuItem) menu.findItem(R.id.action_refresh);
        refreshMenuItem.setVisible(true);
    }

    /**
     * Rebuilds the static categoryList from a server reply and rebinds the pager and tab strip. A
     * synthetic "ALL" tab with id "0" always comes first, even when the reply is empty. The tab
     * listener in onResume() treats id "0" as "products of the parent category".
     */
    public void loadCategories(JSONArray eachCategorylevel) {

        // Assigns a new list instead of clearing the old one, so an adapter still holding the
        // previous list keeps its own contents.
        categoryList = new ArrayList<>();

        try {

            // An empty reply takes the else branch and leaves a list with only the "ALL" tab.
            if (eachCategorylevel.length() > 0) {

                PaymentInfo category = new PaymentInfo();

                category.setCatId("0");

                category.setDescription("ALL");

                category.setImageUrl("");

                category.setLeafNode("Y");

                // The "ALL" tab carries this fragment's own level as its depth and the leaf flag
                // "Y". Selecting it never opens a deeper level.
                category.setDepth(String.valueOf(catLevel));

                // For example, with catLevel 2 and a reply holding
                // {"cat":"12","desc":"Rice","depth":"2","Is_Leaf_Node":"N"}, the list becomes ALL
                // (id "0", depth "2") followed by Rice (id "12", depth "2").
                categoryList.add(0, category);

                for (int i = 0; i < eachCategorylevel.length(); i++) {

                    JSONObject eachCategory = eachCategorylevel.getJSONObject(i);

                    PaymentInfo category1 = new PaymentInfo();

                    category1.setCatId(eachCategory.optString("cat"));

                    category1.setDescription(eachCategory.optString("desc"));

                    category1.setImageUrl(eachCategory.optString("Image_Url"));

                    category1.setLeafNode(eachCategory.optString("Is_Leaf_Node"));

                    category1.setDepth(eachCategory.optString("depth"));

                    categoryList.add(category1);

                    // optString returns "" for a missing depth. Integer.parseInt("") then throws
                    // NumberFormatException, which the JSONException handler does not catch. For
                    // depth "2", nextdepth is 3.
                    int nextdepth = Integer.parseInt(eachCategory.optString("depth")) + 1;

                    // This URL takes FSO_No from AppConstants, not from the session, and has no
                    // Brand_No. Its cache key therefore differs from the URL a child instance
                    // builds in onCreateView for the same parent.
                    String cat_url = "?Business_ID=" + AppConstants.businessId + "&Cat_Level=" + nextdepth +
                            "&Parent_Cat=" + eachCategory.optString("cat") + "&FSO_No=" + AppConstants.fsoNo +
                            "&Cust_No=" + sessionManager.getCustomerNo() + "&Store_No=" + AppConstants.storeNo;

                    // One request is made per child category. Its reply is only logged, but it is
                    // stored in the Volley cache under complete_url.
                    fetchNestedCategories(cat_url);

                    Log.d("Item added", "added" + categoryList);
                }

            } else {

                progressLayout.setVisibility(View.GONE);

                PaymentInfo category = new PaymentInfo();

                category.setCatId("0");

                category.setDescription("ALL");

                category.setImageUrl("");

                category.setLeafNode("Y");

                category.setDepth(String.valueOf(catLevel));

                categoryList.add(category);
            }

            // This block runs only when the loop finishes. A JSONException jumps past it, leaving
            // a partly filled categoryList and the previous adapter on the pager.
            if (categoryList.size() > 0) {

                progressLayout.setVisibility(View.GONE);

                errorLayout.setVisibility(View.GONE);

                try {

                    // Replaces any adapter built in onCreateView or onResume, so the tabs now
                    // match the list just loaded.
                    categoryPagerAdapter = new SecCatTabPageAdapter(getChildFragmentManager(), firstCatId, firstCatName, catCode,
                            catCodeAlt, catLevel, categoryList, AppConstants.storeNo, AppConstants.storeName,
                            minAmount, freeAmount, deliveryCharges, deliveryNote, showMessage);

                    viewPager.setAdapter(categoryPagerAdapter);

                    tabStrip.setViewPager(viewPager);

                    // The tab strip's first child is taken to be the layout holding one TextView
                    // per tab. A child of another type throws ClassCastException, which the
                    // surrounding catch absorbs.
                    LinearLayout pagerTabStrip = (LinearLayout) tabStrip.getChildAt(0);

                    for (int i = 0; i < pagerTabStrip.getChildCount(); ++i) {

                        TextView nextTab = (TextView) pagerTabStrip.getChildAt(i);

                        // The cast binds to scaledDensity before the multiplication. For example,
                        // a scaledDensity of 2.75 becomes 2, giving a width of 300 pixels rather
                        // than 412.
                        nextTab.setWidth((int) getResources().getDisplayMetrics().scaledDensity * 150);

                        nextTab.setTextSize(12f);

                        nextTab.setLines(2);

                        nextTab.setEllipsize(TextUtils.TruncateAt.END);

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

                        // Margins are raw pixels, not density-scaled: 5 left and right, 7 top and
                        // bottom.
                        layoutParams.setMargins(5, 7, 5, 7);

                        layoutParams.gravity = Gravity.CENTER;

                        nextTab.setLayoutParams(layoutParams);

                        nextTab.setTypeface(null, Typeface.BOLD);

                        nextTab.setGravity(Gravity.CENTER);

                        nextTab.setHorizontallyScrolling(false);

                        nextTab.setBackground(getResources().getDrawable(R.drawable.custom_tab_border));
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(item.getItemId() == R.id.action_cart) {
            ((MainActivity)getActivity()).showFragment(new CartFragment());
        }

        if(item.getItemId() == R.id.action_search) {
            ((MainActivity)getActivity()).showFragment(new SearchFragment());
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts AppUtils.favoriteItems to the Save_Favorite endpoint. The reply is ignored, and failures
     * are only logged.
     */
    public void saveFavoriteCart() {
        // The request body is MainActivity's JSON form of AppUtils.favoriteItems, built before the
        // request is queued.
        JSONObject cartItemDetails = ((MainActivity) getActivity()).buildCartJson(AppUtils.favoriteItems);
        Log.d("-----", "generate_save_cart_json in DynamicSecondCategoryFragment:" + ((MainActivity) getActivity()).buildCartJson(AppUtils.favoriteItems).toString());
        // Volley request
        com.android.volley.toolbox.JsonObjectRequest favRequestList = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST,
                getString(R.string.domain_name) + getString(R.string.Save_Favorite), cartItemDetails,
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
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {

                // Every request in this class takes its headers from AppUtils.getAuthHeaders.
                return AppUtils.getAuthHeaders();
            }
        };

        //for timeout settings

        int socketTimeout = 50000;

        // With Volley's DefaultRetryPolicy, the first attempt waits 50000 ms. One retry is
        // allowed, and the backoff multiplier of 1.0 doubles the wait, so the retry waits 100000
        // ms.
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);

        favRequestList.setRetryPolicy(policy);

        // The POST reply is not written to the Volley cache.
        favRequestList.setShouldCache(false);

        //Adding Volley Request to Queue

        AppController.getInstance().addToRequestQueue(favRequestList);

    }

    /**
     * Posts AppUtils.cartItems, in MainActivity's JSON form, to Save_Cart with
     * AppConstants.buildParams for the current store appended to the URL. It uses the same
     * headers, retry policy and no-cache setting as saveFavoriteCart, and the reply is ignored.
     */
    public void saveCart() {
        JSONObject cartItemDetails = ((MainActivity) getActivity()).buildCartJson(AppUtils.cartItems);
        Log.d("SAVE CART:", cartItemDetails.toString());
        // Volley request
        com.android.volley.toolbox.JsonObjectRequest frequestList = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST,
                getString(R.string.domain_name) + getString(R.string.Save_Cart) + AppConstants.buildParams(AppConstants.storeNo,AppConstants.storeName), cartItemDetails,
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
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {

                return AppUtils.getAuthHeaders();

            }

        };

        //for timeout settings
        int socketTimeout = 50000;

        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);

        frequestList.setRetryPolicy(policy);

        frequestList.setShouldCache(false);

        //Adding Volley Request to Queue

        AppController.getInstance().addToRequestQueue(frequestList);
    }

    /**
     * Regroups AppUtils.cartItems into cartGroups, with one Product per store number holding
     * Invoice lines. Each slab-priced line gets the slab price for its quantity, and each group
     * total is summed. The adapter is set and the first group expanded. An empty cart only
     * switches to the empty-cart layout and leaves cartGroups as it was.
     */
    public void refreshCartView() {

        if (AppUtils.cartItems.size() > 0) {

            emptyCartLayout.setVisibility(View.GONE);

            cartListView.setVisibility(View.VISIBLE);

            cartGroups = new ArrayList<>();

            cartProducts = new ArrayList<>();

            Log.d("cart", String.valueOf(AppUtils.cartItems.size()));

            // These store numbers are the group keys. Each one becomes a Product, and every cart
            // record with an equal store number becomes one of its lines.
            ArrayList<String> filterdCartNames = distinctCategoryNames(AppUtils.cartItems);

            for (int k = 0; k < filterdCartNames.size(); k++) {

                Log.d("cartfilter", filterdCartNames.get(k).toString());
            }

            for (int i = 0; i < filterdCartNames.size(); i++) {

                Product product = new Product();


                product.setStoreNo(filterdCartNames.get(i));

                // The group's running total is a Double that starts at 0.0 for each store.
                Double quantityTotal = 0.0;

                cartProducts = new ArrayList<>();

                for (int c = 0; c < AppUtils.cartItems.size(); c++) {

                    OrderRecord groupCart = AppUtils.cartItems.get(c);

                    // The group fields are overwritten for every matching record, so the Product
                    // keeps the values of the last matching record in cart order.
                    if (groupCart.getStoreNo().equals(product.getStoreNo())) {

                        product.setStoreName(groupCart.getStoreName());

                        product.setMinAmount(groupCart.getMinAmount());

                        product.setFreeAmount(groupCart.getFreeAmount());

                        product.setOutOfStockFlag(groupCart.getOutOfStockFlag());

                        product.setFmrAmount(groupCart.getFmrAmount());

                        product.setDeliveryCharges(groupCart.getDeliveryCharges());

                        product.setSplitStoreNo(groupCart.getSplitStoreNo());

                        product.setGst(groupCart.getGst());

                        product.setCaseSize(groupCart.getCaseSize());

                        product.setDiscount(groupCart.getDiscount());


                        Invoice invoiceProducts = new Invoice();

                        invoiceProducts.setArticleDesc(groupCart.getArticleDesc());

                        invoiceProducts.setMake(groupCart.getMake());

                        invoiceProducts.setModel(groupCart.getModel());

                        invoiceProducts.setYear(groupCart.getYear());

                        invoiceProducts.setOemNo(groupCart.getOemNo());

                        invoiceProducts.setMoreImages(groupCart.getMoreImages());

                        invoiceProducts.setUnit(groupCart.getUnit());

                        invoiceProducts.setQuantity(groupCart.getQuantity());

                        invoiceProducts.setUnitPrice(groupCart.getUnitPrice());

                        invoiceProducts.setVolume(groupCart.getVolume());

                        invoiceProducts.setSingleImage(groupCart.getSingleImage());

                        // "1" when the product code is in AppUtils.favoriteItems, otherwise "0".
                        String cartStatus = isProductInCart(groupCart.getArticleNo());

                        invoiceProducts.setFavoriteFlag(cartStatus);

                        invoiceProducts.setArticleNo(groupCart.getArticleNo());

                        invoiceProducts.setAmount(groupCart.getAmount());

                        invoiceProducts.setUnitRate(groupCart.getUnitRate());

                        invoiceProducts.setOfferPrice(groupCart.getOfferPrice());

                        invoiceProducts.setSchemeId(groupCart.getSchemeId());

                        invoiceProducts.setSchemeName(groupCart.getSchemeName());

                        invoiceProducts.setSchemePrice(groupCart.getSchemePrice());

                        invoiceProducts.setProductPdf(groupCart.getProductPdf());

                        invoiceProducts.setTechSpec(groupCart.getTechSpec());

                        invoiceProducts.setOfferRate(groupCart.getOfferRate());

                        invoiceProducts.setAmount(groupCart.getAmount());

                        invoiceProducts.setSplitStoreNo(groupCart.getSplitStoreNo());

                        invoiceProducts.setGst(groupCart.getGst());

                        invoiceProducts.setCaseSize(groupCart.getCaseSize());

                        invoiceProducts.setDiscount(groupCart.getDiscount());

                        invoiceProducts.setMoreImages(groupCart.getMoreImages());

                        invoiceProducts.setWhereUse(groupCart.getWhereUse());

                        invoiceProducts.setSlabs(groupCart.getSlabs());

                        invoiceProducts.setHasSlabsFlag(groupCart.getHasSlabsFlag());

                        // Slab pricing applies when the flag contains "Y". Other lines keep the
                        // offer price and the amount already stored.
                        if (groupCart.getHasSlabsFlag().contains("Y")) {

                            // Example slabs: 1-9 at 10.0, 10-49 at 9.0, 50-99 at 8.0. The first
                            // loop gives min 1 with price 10.0, and the second gives max 99 with
                            // price 8.0.
                            int size = groupCart.getSlabs().size();

                            // 99999 is only the starting value for the search. If every slab
                            // minimum is 99999 or more, min stays 99999 and the price stays "0.0".
                            int min = 99999;

                            String slab_min_price = "0.0";

                            for (int j = 0; j < size; j++) {

                                CartItem2 slab_price = (CartItem2) groupCart.getSlabs().get(j);

                                if (Integer.parseInt(slab_price.getMinQuantity()) < min) {

                                    min = Integer.parseInt(slab_price.getMinQuantity());

                                    slab_min_price = slab_price.getSkOfferPrice();
                                }
                            }

                            // Starting at 0, the largest maximum quantity wins. When slabs tie,
                            // the first slab with that maximum keeps its price.
                            int max = 0;

                            String slab_max_price = "0.0";

                            for (int j = 0; j < size; j++) {

                                CartItem2 slab_price = (CartItem2) groupCart.getSlabs().get(j);

                                if (Integer.parseInt(slab_price.getMaxQuantity()) > max) {

                                    max = Integer.parseInt(slab_price.getMaxQuantity());

                                    slab_max_price = slab_price.getSkOfferPrice();
                                }
                            }

                            // Using the example slabs: a quantity of 1 or less gets 10.0, a
                            // quantity of 20 matches 10-49 and gets 9.0, and a quantity of 99 or
                            // more gets 8.0.
                            if (groupCart.getQuantity() <= min) {

                                groupCart.setOfferPrice(slab_min_price);

                            } else if (groupCart.getQuantity() < max) {

                                // The first slab whose range holds the quantity wins. A quantity
                                // that falls between slab ranges matches none, and the line keeps
                                // its previous offer price.
                                for (int j = 0; j < size; j++) {

                                    CartItem2 slab_price = (CartItem2) groupCart.getSlabs().get(j);

                                    if (groupCart.getQuantity() >= Integer.parseInt(slab_price.getMinQuantity()) && groupCart.getQuantity() <= Integer.parseInt(slab_price.getMaxQuantity())) {

                                        groupCart.setOfferPrice(slab_price.getSkOfferPrice());

                                        Log.v("slab", slab_price.getSkOfferPrice());

                                        break;
                                    }
                                }
                            } else {

                                groupCart.setOfferPrice(slab_max_price);
                            }

                            // groupCart is the record held in AppUtils.cartItems, so the new offer
                            // price, and for scheme id 0 the amount, are written back into the
                            // shared cart. For example, quantity 20 at 9.0 gives 180.0. A
                            // non-numeric scheme id throws NumberFormatException.
                            if (Integer.parseInt(groupCart.getSchemeId()) == 0) {

                                groupCart.setAmount(groupCart.getQuantity() * Double.parseDouble(groupCart.getOfferPrice().toString()));
                            }

                            // These two setters replace the offer price and amount copied onto the
                            // line earlier, so the line shows the slab result.
                            invoiceProducts.setOfferPrice(groupCart.getOfferPrice());

                            invoiceProducts.setAmount(groupCart.getAmount());
                        }

                        // This adds the line's amount, so the group total shown in
                        // showGroupSummary is the sum of the line amounts.
                        quantityTotal = quantityTotal + groupCart.getAmount();

                        cartProducts.add(invoiceProducts);
                    }
                }

                DecimalFormat df = new DecimalFormat("#.00");

                product.setTotal(quantityTotal);

                product.setItems(cartProducts);

                cartGroups.add(product);

                // A new adapter over cartGroups is made on each group pass, and every one shares
                // the same change listener.
                cartAdapter = new CartAdapter(appContext, cartGroups, new CartAdapter.OnCartChangeListener() {

                    // Called by CartAdapter after a change. The parameters are not read.
                    // AppUtils.cartItems is rebuilt from cartGroups, so cartGroups must already
                    // hold the changed quantities and lines.
                    @Override
                    public void onCartChanged(int nextPosition, double total, int position) {

                        Log.d("groupsize", String.valueOf(cartGroups.size()));

                        // The shared cart is replaced before the rebuild. When cartGroups is empty
                        // it stays empty and the empty-cart views are shown.
                        AppUtils.cartItems = new ArrayList<>();

                        if (cartGroups.size() <= 0) {

                            emptyCartLayout.setVisibility(View.VISIBLE);

                            cartOverlayLayout.setVisibility(View.VISIBLE);

                            cartLayout.setVisibility(View.GONE);

                        } else {

                            for (int i = 0; i < cartGroups.size(); i++) {

                                for (int h = 0; h < cartGroups.get(i).getItems().size(); h++) {

                                    OrderRecord cartRecord = new OrderRecord();

                                    cartRecord.setArticleNo(((Invoice) cartGroups.get(i).getItems().get(h)).getArticleNo());

                                    cartRecord.setArticleDesc(((Invoice) cartGroups.get(i).getItems().get(h)).getArticleDesc());

                                    cartRecord.setMake(((Invoice) cartGroups.get(i).getItems().get(h)).getMake());

                                    cartRecord.setModel(((Invoice) cartGroups.get(i).getItems().get(h)).getModel());

                                    cartRecord.setYear(((Invoice) cartGroups.get(i).getItems().get(h)).getYear());

                                    cartRecord.setOemNo(((Invoice) cartGroups.get(i).getItems().get(h)).getOemNo());

                                    cartRecord.setBrandName(((Invoice) cartGroups.get(i).getItems().get(h)).getBrandName());

                                    cartRecord.setUnit(((Invoice) cartGroups.get(i).getItems().get(h)).getUnit());

                                    cartRecord.setSingleImage(((Invoice) cartGroups.get(i).getItems().get(h)).getSingleImage());

                                    cartRecord.setFavoriteFlag(((Invoice) cartGroups.get(i).getItems().get(h)).getFavoriteFlag());

                                    cartRecord.setUnitRate(((Invoice) cartGroups.get(i).getItems().get(h)).getUnitRate());

                                    cartRecord.setSchemeName(((Invoice) cartGroups.get(i).getItems().get(h)).getSchemeName());

                                    cartRecord.setSchemeId(((Invoice) cartGroups.get(i).getItems().get(h)).getSchemeId());

                                    cartRecord.setOfferRate(((Invoice) cartGroups.get(i).getItems().get(h)).getOfferRate());

                                    cartRecord.setProductPdf(((Invoice) cartGroups.get(i).getItems().get(h)).getProductPdf());

                                    cartRecord.setOfferPrice(String.valueOf(((Invoice) cartGroups.get(i).getItems().get(h)).getOfferPrice()));

                                    // The unit price is set to the line's offer price, not to its
                                    // earlier unit price.
                                    cartRecord.setUnitPrice(String.valueOf(((Invoice) cartGroups.get(i).getItems().get(h)).getOfferPrice()));

                                    cartRecord.setVolume(((Invoice) cartGroups.get(i).getItems().get(h)).getVolume());

                                    cartRecord.setSchemePrice(String.valueOf(((Invoice) cartGroups.get(i).getItems().get(h)).getSchemePrice()));

                                    cartRecord.setQuantity(((Invoice) cartGroups.get(i).getItems().get(h)).getQuantity());

                                    // Scheme id 0 prices the line at its offer price and any other
                                    // id at its scheme price. For example, quantity 3 at offer
                                    // price 12.5 gives 37.5.
                                    double unit_rate;

                                    if (Integer.parseInt(cartRecord.getSchemeId()) == 0) {

                                        unit_rate = ((Invoice) cartGroups.get(i).getItems().get(h)).getQuantity() * Double.parseDouble((((Invoice) cartGroups.get(i).getItems().get(h)).getOfferPrice()).toString());

                                    } else {

                                        unit_rate = ((Invoice) cartGroups.get(i).getItems().get(h)).getQuantity() * Double.parseDouble((((Invoice) cartGroups.get(i).getItems().get(h)).getSchemePrice()).toString());
                                    }

                                    cartRecord.setAmount(unit_rate);

                                    // Store-level fields come from the group's Product, so every
                                    // rebuilt record in a group carries that group's store values.
                                    cartRecord.setStoreNo(cartGroups.get(i).getStoreNo());

                                    cartRecord.setStoreName(cartGroups.get(i).getStoreName());

                                    cartRecord.setMinAmount(cartGroups.get(i).getMinAmount());

                                    cartRecord.setFreeAmount(cartGroups.get(i).getFreeAmount());

                                    cartRecord.setDeliveryCharges(cartGroups.get(i).getDeliveryCharges());

                                    cartRecord.setOutOfStockFlag(cartGroups.get(i).getOutOfStockFlag());

                                    cartRecord.setFmrAmount(cartGroups.get(i).getFmrAmount());

                                    cartRecord.setSplitStoreNo(cartGroups.get(i).getSplitStoreNo());

                                    cartRecord.setGst(cartGroups.get(i).getGst());

                                    cartRecord.setCaseSize(cartGroups.get(i).getCaseSize());

                                    cartRecord.setDiscount(cartGroups.get(i).getDiscount());

                                    cartRecord.setSlabs(((Invoice) cartGroups.get(i).getItems().get(h)).getSlabs());

                                    cartRecord.setHasSlabsFlag(((Invoice) cartGroups.get(i).getItems().get(h)).getHasSlabsFlag());

                                    // This repeats the slab selection used above, writes the
                                    // chosen price to the Invoice line and then copies it to the
                                    // rebuilt cartRecord.
                                    if (((Invoice) cartGroups.get(i).getItems().get(h)).getHasSlabsFlag().contains("Y")) {

                                        int size = ((Invoice) cartGroups.get(i).getItems().get(h)).getSlabs().size();

                                        int min = 99999;

                                        String slab_min_price = "0.0";

                                        for (int j = 0; j < size; j++) {

                                            CartItem2 slab_price = (CartItem2) ((Invoice) cartGroups.get(i).getItems().get(h)).getSlabs().get(j);

                                            if (Integer.parseInt(slab_price.getMinQuantity()) < min) {

                                                min = Integer.parseInt(slab_price.getMinQuantity());

                                                slab_min_price = slab_price.getSkOfferPrice();
                                            }
                                        }

                                        int max = 0;

                                        String slab_max_price = "0.0";

                                        for (int j = 0; j < size; j++) {

                                            CartItem2 slab_price = (CartItem2) ((Invoice) cartGroups.get(i).getItems().get(h)).getSlabs().get(j);

                                            if (Integer.parseInt(slab_price.getMaxQuantity()) > max) {

                                                max = Integer.parseInt(slab_price.getMaxQuantity());

                                                slab_max_price = slab_price.getSkOfferPrice();
                                            }
                                        }

                                        if (((Invoice) cartGroups.get(i).getItems().get(h)).getQuantity() <= min) {

                                            ((Invoice) cartGroups.get(i).getItems().get(h)).setOfferPrice(slab_min_price);

                                        } else if (((Invoice) cartGroups.get(i).getItems().get(h)).getQuantity() < max) {

                                            for (int j = 0; j < size; j++) {

                                                CartItem2 slab_price = (CartItem2) ((Invoice) cartGroups.get(i).getItems().get(h)).getSlabs().get(j);

                                                if (((Invoice) cartGroups.get(i).getItems().get(h)).getQuantity() >= Integer.parseInt(slab_price.getMinQuantity()) && ((Invoice) cartGroups.get(i).getItems().get(h)).getQuantity() <= Integer.parseInt(slab_price.getMaxQuantity())) {

                                                    ((Invoice) cartGroups.get(i).getItems().get(h)).setOfferPrice(slab_price.getSkOfferPrice());

                                                    Log.v("slab", slab_price.getSkOfferPrice());

                                                    break;
                                                }
                                            }
                                        } else {

                                            ((Invoice) cartGroups.get(i).getItems().get(h)).setOfferPrice(slab_max_price);
                                        }

                                        cartRecord.setOfferPrice(String.valueOf(((Invoice) cartGroups.get(i).getItems().get(h)).getOfferPrice()));

                                        cartRecord.setUnitPrice(String.valueOf(((Invoice) cartGroups.get(i).getItems().get(h)).getOfferPrice()));

                                        if (Integer.parseInt(cartRecord.getSchemeId()) == 0) {

                                            cartRecord.setAmount(((Invoice) cartGroups.get(i).getItems().get(h)).getQuantity() * Double.parseDouble((((Invoice) cartGroups.get(i).getItems().get(h)).getOfferPrice()).toString()));
                                        }
                                    }

                                    // Records are appended group by group in cartGroups order, so
                                    // the rebuilt cart follows the group order instead of the
                                    // earlier cart order.
                                    AppUtils.cartItems.add(cartRecord);

                                }

                                // This runs once per group inside the outer loop and shows the
                                // group stored in expandedGroup, unless no group is expanded.
                                if (expandedGroup != -1) {
                                    showGroupSummary(expandedGroup);
                                }
                            }
                        }
                    }

                });

                // Each pass sets the newest adapter. The one set on the last pass covers every
                // group.
                cartListView.setAdapter(cartAdapter);

                cartListView.setGroupIndicator(null);

                cartListView.setVisibility(View.VISIBLE);

                // The first group is always expanded and recorded in expandedGroup, which
                // showGroupSummary then reads.
                cartListView.expandGroup(0);

                expandedGroup = 0;
            }
        } else {

            emptyCartLayout.setVisibility(View.VISIBLE);

            cartListView.setVisibility(View.GONE);
        }
    }

    // Shows the item count and total in the cart bar.
    public void updateCartSummary(int count, Double total) {

        // "#.00" always prints two decimals and no leading zero for values below 1. For example,
        // 1234.5 gives "1234.50" and 0.5 gives ".50".
        DecimalFormat df = new DecimalFormat("#.00");

        // appContext is used for the prefix string, so a total can still be shown when this is
        // called through onTotalChanged.
        totalText.setText(appContext.getString(R.string.Rs) + df.format(total));

        Log.d("CartSize", String.valueOf(AppUtils.cartItems.size()));

        countText.setText(String.valueOf(count));

        TranslateAnimation animate = new TranslateAnimation(0, 0, -countText.getHeight(), 0);
        animate.setDuration(500);
        animate.setFillAfter(true);

        countText.setVisibility(View.VISIBLE);

        // The cart bar is shown only when count is positive. Otherwise the overlay covers it.
        if (count > 0) {

            cartOverlayLayout.setVisibility(View.GONE);

            cartLayout.setVisibility(View.VISIBLE);

        } else {
            cartOverlayLayout.setVisibility(View.VISIBLE);

            cartLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Loads a category level. Any cached reply for the URL is used directly, whether expired or
     * not. Otherwise a GET is queued. Both paths end in loadCategories, and on failure the network
     * path shows a message through showError.
     */
    public void fetchLevelCategories(final String request_url) {

        Log.d("second_sub",getString(R.string.domain_name) + getString(R.string.LevelWise_Cat) + request_url);

        com.android.volley.Cache.Entry cacheEntry = null;

        // The full URL is the lookup key, and Volley caches GET replies under their URL, so the
        // URL here must match the one the request below uses.
        cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(getString(R.string.domain_name) + getString(R.string.LevelWise_Cat) + request_url);

        // Unlike fetchProductPage, this does not check isExpired, so a cached level is reused for
        // as long as the Volley cache keeps it.
        if (cacheEntry != null) {

            try {

                progressLayout.setVisibility(View.GONE);

                errorLayout.setVisibility(View.GONE);

                String data = null;

                try {

                    // cacheEntry.data is taken as the cached response body in UTF-8.
                    data = new String(cacheEntry.data, "UTF-8");

                    // A body that is not a JSON array throws JSONException, caught by the outer
                    // handler, and the tabs stay as they were.
                    JSONArray eachCategorylevel = new JSONArray(data.toString());

                    loadCategories(eachCategorylevel);

                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();

                }

            } catch (JSONException e) {

                e.printStackTrace();

            }

        } else {

            com.android.volley.toolbox.JsonArrayRequest request = new com.android.volley.toolbox.JsonArrayRequest(com.android.volley.Request.Method.GET,
                    getString(R.string.domain_name) + getString(R.string.LevelWise_Cat) + request_url, null,
                    new com.android.volley.Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {

                            progressLayout.setVisibility(View.GONE);

                            errorLayout.setVisibility(View.GONE);

                            if (response != null) {

                                loadCategories(response);
                            }
                        }

                    }, new com.android.volley.Response.ErrorListener() {

                // Network, server, parse, no-connection and timeout errors each show a message. An
                // auth failure only hides the progress layout.
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {

                    // getString throws IllegalStateException when the fragment is no longer
                    // attached. This catch absorbs that, as well as any other failure while
                    // showing the error.
                    try {

                        progressLayout.setVisibility(View.GONE);

                        com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());

                        if (error instanceof com.android.volley.NetworkError) {

                            showError(DynamicSecondCategoryFragment.this.getString(R.string.NetworkError));

                        } else if (error instanceof com.android.volley.ServerError) {

                            showError(DynamicSecondCategoryFragment.this.getString(R.string.ServerError));

                        } else if (error instanceof com.android.volley.AuthFailureError) {

                        } else if (error instanceof com.android.volley.ParseError) {

                            showError(DynamicSecondCategoryFragment.this.getString(R.string.ServerError));

                        } else if (error instanceof com.android.volley.NoConnectionError) {

                            showError(DynamicSecondCategoryFragment.this.getString(R.string.NoConnectionError));

                        } else if (error instanceof com.android.volley.TimeoutError) {

                            showError(DynamicSecondCategoryFragment.this.getString(R.string.NoConnectionError));
                        }
                    } catch (Exception e) {

                    }
                }
            }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() {

                    return AppUtils.getAuthHeaders();

                }

            };

            //for timeout settings

            int socketTimeout = 50000;

            com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);

            request.setRetryPolicy(policy);

            // A successful reply is cached, so the next call with the same URL takes the cache
            // branch above without a request.
            request.setShouldCache(true);

            //Adding Volley Request to Queue
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Only logs a nested category level. Nothing here keeps the parsed array.
     */
    public void logResponse(JSONArray nxt_level) {
        Log.d("respose", nxt_level.toString());
    }

    /**
     * Fetches the level below one child category. The cache is read only when the network is
     * unavailable. Online, a request is always made, and its reply is cached and logged.
     */
    public void fetchNestedCategories(final String request_url) {

        Log.d("secondlevel", request_url);

        com.android.volley.Cache requestQueue = AppController.getInstance().getRequestQueue().getCache();

        // This uses appContext, unlike the other fetches which use getString(...), so it also works
        // while the fragment is running from inside loadCategories.
        String complete_url = appContext.getString(R.string.domain_name) + appContext.getString(R.string.LevelWise_Cat) + request_url;
        com.android.volley.Cache.Entry cacheEntry = requestQueue.get(complete_url);

        Log.d("TAG", requestQueue.toString());

        // Offline with no cache entry, the request is still queued, and its error listener reports
        // the failure.
        if (!AppUtils.isNetworkAvailable(appContext) && cacheEntry != null) {

            try {

                progressLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);

                String data;

                try {

                    data = new String(cacheEntry.data, "UTF-8");

                    JSONArray nxt_level = new JSONArray(data.toString());

                    logResponse(nxt_level);

                } catch (UnsupportedEncodingException e) {



                    e.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            com.android.volley.toolbox.JsonArrayRequest request = new com.android.volley.toolbox.JsonArrayRequest(com.android.volley.Request.Method.GET, complete_url, null,
                    new com.android.volley.Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {

                            // Each nested reply hides the progress and error layouts, including an
                            // error that another request displayed.
                            progressLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.GONE);

                            if (response != null) {
                                logResponse(response);
                            }
                        }

                    }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {

                    try {

                        progressLayout.setVisibility(View.GONE);

                        com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());

                        if (error instanceof com.android.volley.NetworkError) {

                            showError(DynamicSecondCategoryFragment.this.getString(R.string.NetworkError));

                        } else if (error instanceof com.android.volley.ServerError) {

                            showError(DynamicSecondCategoryFragment.this.getString(R.string.ServerError));

                        } else if (error instanceof com.android.volley.AuthFailureError) {

                        } else if (error instanceof com.android.volley.ParseError) {

                            showError(DynamicSecondCategoryFragment.this.getString(R.string.ServerError));

                        } else if (error instanceof com.android.volley.NoConnectionError) {

                            showError(DynamicSecondCategoryFragment.this.getString(R.string.NoConnectionError));

                        } else if (error instanceof com.android.volley.TimeoutError) {

                            showError(DynamicSecondCategoryFragment.this.getString(R.string.NoConnectionError));
                        }

                    } catch (Exception e) {

                    }
                }
            }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() {


                    return AppUtils.getAuthHeaders();
                }

            };

            //for timeout settings
            int socketTimeout = 50000;

            com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);

            request.setRetryPolicy(policy);

            request.setShouldCache(true);

            //Adding Volley Request to Queue
            AppController.getInstance().addToRequestQueue(request);

        }
    }

    /**
     * Reads "pages" and "product_count" from every element, so the last element's values win. For
     * example, [{"pages":3,"product_count":42}] sets pageCount 3 and productCount 42, and gives
     * the title "Rice(42)" when baseCatName is "Rice".
     */
    public void parseProductCount(JSONArray response) {

        try {
            if (response.length() > 0) {

                for (int i = 0; i < response.length(); i++) {

                    // A missing key makes getInt throw JSONException. The loop stops, and the
                    // values from earlier elements remain.
                    pageCount = response.getJSONObject(i).getInt("pages");

                    productCount = response.getJSONObject(i).getInt("product_count");

                    // getActivity() is null once the fragment is detached, and a late reply must
                    // not touch the activity's title.
                    if(getActivity()!=null){

                        getActivity().setTitle(baseCatName + "(" + productCount + ")");

                        getActivity().invalidateOptionsMenu();
                    }

                    Log.v("Product Count", "" + productCount);

                }

            }

        } catch (JSONException e) {

            e.printStackTrace();

            // Only the failure path hides progress here. On success, the callers of this method
            // hide it.
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards a product page's count and total to the cart bar.
     */
    @Override
    public void onTotalChanged(int count, Double total) {

        updateCartSummary(count, total);
    }

    /**
     * Shows the line count and total of one cart group in the cart bar. groupPosition must index
     * cartGroups, since an out-of-range value throws IndexOutOfBoundsException.
     */
    public void showGroupSummary(int groupPosition) {

        int cart_size = cartGroups.get(groupPosition).getItems().size();

        countText.setVisibility(View.VISIBLE);

        if (cart_size > 0) {

            cartOverlayLayout.setVisibility(View.GONE);

            cartLayout.setVisibility(View.VISIBLE);

        } else {
            cartOverlayLayout.setVisibility(View.VISIBLE);

            cartLayout.setVisibility(View.GONE);

        }

        // The Double is appended unformatted. For example, a total of 180.0 shows as "180.0",
        // unlike the two-decimal form in updateCartSummary.
        totalText.setText(getString(R.string.Rs) + cartGroups.get(groupPosition).getTotal());

        Log.d("CartSize", String.valueOf(AppUtils.cartItems.size()));

        countText.setText(String.valueOf(cart_size));

    }


    /**
     * Runs after onCreateView, so every view found there exists and getView() is non-null for the
     * key listener. Sets the inventory label and the initial cart bar state, then installs the
     * cart panel, group and back key listeners.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("OnActivity", "Created");

        // fragment_name is set only in onCreate when arguments exist. Without arguments it is null
        // here, and contains throws NullPointerException.
        if(fragment_name.contains("inventory")){

            minShopText.setText("Inventory Update");

        }else{

            minShopText.setText("");

        }

        // The bar shows whenever the shared cart holds any record, before any product page reports
        // a total.
        if (AppUtils.cartItems.size() > 0) {

            cartOverlayLayout.setVisibility(View.GONE);

            cartLayout.setVisibility(View.VISIBLE);

        } else {

            cartOverlayLayout.setVisibility(View.VISIBLE);

            cartLayout.setVisibility(View.GONE);
        }


        expandIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The icon text is the panel state: icon_up means closed and opens it, any other
                // text closes it.
                if (String.valueOf(expandIcon.getText()).contains(appContext.getString(R.string.icon_up))) {

                    Animation slideUp = AnimationUtils.loadAnimation(appContext, R.anim.bottomtotop);

                    cartContainer.setAnimation(slideUp);

                    cartContainer.setVisibility(View.VISIBLE);

                    // "My Cart" in the title marks the open panel, and the back key handler tests
                    // for it. Anything that rewrites titleText while the panel is open changes
                    // what the back key does.
                    titleText.setText("My Cart");

                    // refreshCartView sets expandedGroup to 0 when the cart is not empty. If the
                    // cart is empty, no group summary is shown.
                    refreshCartView();

                    if (AppUtils.cartItems.size() > 0) {
                        showGroupSummary(expandedGroup);
                    }

                    expandIcon.setText(R.string.icon_down);

                    // refreshMenuItem is assigned in onCreateOptionsMenu, so the menu must have
                    // been created before the icon is tapped.
                    refreshMenuItem.setVisible(false);

                } else {

                    expandIcon.setText(R.string.icon_up);

                    cartContainer.setVisibility(View.GONE);

                    // Asks the pager to re-query the positions of its pages after the panel
                    // closes.
                    categoryPagerAdapter.notifyDataSetChanged();

                    titleText.setText(firstCatName + "(" + productCount + ")");

                    refreshMenuItem.setVisible(true);
                }
            }
        });

        // Closes the panel the same way the back key does, except that expandIcon's text is left
        // as it is.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation slideDown = AnimationUtils.loadAnimation(appContext, R.anim.toptobottom);

                cartContainer.setAnimation(slideDown);

                cartContainer.setVisibility(View.GONE);

                titleText.setText(firstCatName + "(" + productCount + ")");

                categoryPagerAdapter.notifyDataSetChanged();
            }

        });

        // Keeps at most one group expanded and records it in expandedGroup.
        cartListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView listView, View view, int groupPosition, long l) {
                if (cartListView.isGroupExpanded(groupPosition)) {

                    cartListView.collapseGroupAnimated(groupPosition);

                    expandedGroup = -1;

                } else {

                    // The clicked group is expanded and summarised first. The previously expanded
                    // group, if any, is collapsed afterwards.
                    cartListView.expandGroupAnimated(groupPosition);

                    showGroupSummary(groupPosition);

                    if (expandedGroup != -1) {

                        cartListView.collapseGroupAnimated(expandedGroup);
                    }

                    expandedGroup = groupPosition;

                    listView.setSelection(groupPosition);

                }
                // Returning true consumes the click, so the list view's own expand and collapse
                // handling does not run as well.
                return true;
            }
        });

        // getView() is the root view, which took focus in onCreateView. Back closes the cart panel
        // first, and only when the panel is closed does the key pass through to normal back
        // navigation.
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only key-down events are examined, so the key-up of the same back press returns
                // false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        if (titleText.getText().toString().contains("My Cart")) {

                            expandIcon.setText(R.string.icon_up);

                            Animation slideDown = AnimationUtils.loadAnimation(appContext, R.anim.toptobottom);

                            cartContainer.setAnimation(slideDown);

                            cartContainer.setVisibility(View.GONE);

                            titleText.setText(firstCatName + "(" + productCount + ")");

                            categoryPagerAdapter.notifyDataSetChanged();

                            // Consuming the key keeps back navigation from also popping this
                            // fragment while the panel closes. With the panel closed, false lets
                            // the press through.
                            return true;

                        }
                    }
                }

                return false;
            }
        });
    }

    /**
     * Shows the error layout and sets the message on a fading text view. The layout is hidden
     * again by the next successful reply or cache read.
     */
    public void showError(String errorMessage){

        errorLayout.setVisibility(View.VISIBLE);

        errorText.setVisibility(View.VISIBLE);

        Animation animFadein = AnimationUtils.loadAnimation(appContext,
                R.anim.fadein);

        errorText.setFocusable(true);

        errorText.setAnimation(animFadein);

        errorText.setText(errorMessage);
    }

    /**
     * Loads the product page for a category to get its page and product counts. A cached entry
     * that has not expired is used without a network call.
     */
    public void fetchProductPage(final String product_url) {

        Log.d("thirdlevel", product_url);

        com.android.volley.Cache.Entry cacheEntry = null;

        // The full product URL is the cache key, matching the URL the request below caches under.
        cacheEntry = AppController.getInstance().getRequestQueue().getCache().get(product_url);

        // Only an unexpired entry is used. An expired or missing one leads to a new request.
        if (cacheEntry != null && !cacheEntry.isExpired()) {

            try {
                progressLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);

                String data = null;

                try {

                    data = new String(cacheEntry.data, "UTF-8");

                    // The parsed array is handed to parseProductCount, which writes pageCount and
                    // the productCount field and updates the title.
                    JSONArray productCount = new JSONArray(data.toString());

                    parseProductCount(productCount);

                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            com.android.volley.toolbox.JsonArrayRequest request = new com.android.volley.toolbox.JsonArrayRequest(com.android.volley.Request.Method.GET, product_url, null,
                    new com.android.volley.Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {

                            progressLayout.setVisibility(View.GONE);

                            errorLayout.setVisibility(View.GONE);

                            if (response != null) {

                                parseProductCount(response);
                            }
                        }

                    }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {

                    try {

                        progressLayout.setVisibility(View.GONE);
                        com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());

                        if (error instanceof com.android.volley.NetworkError) {

                            showError(DynamicSecondCategoryFragment.this.getString(R.string.NetworkError));

                        } else if (error instanceof com.android.volley.ServerError) {

                            showError(DynamicSecondCategoryFragment.this.getString(R.string.ServerError));

                        } else if (error instanceof com.android.volley.AuthFailureError) {

                        } else if (error instanceof com.android.volley.ParseError) {

                            showError(DynamicSecondCategoryFragment.this.getString(R.string.ServerError));

                        } else if (error instanceof com.android.volley.NoConnectionError) {

                            showError(DynamicSecondCategoryFragment.this.getString(R.string.NoConnectionError));

                        } else if (error instanceof com.android.volley.TimeoutError) {

                            showError(DynamicSecondCategoryFragment.this.getString(R.string.NoConnectionError));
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

            //for timeout settings
            int socketTimeout = 50000;

            com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);

            request.setRetryPolicy(policy);

            // Cached so that a repeat of the same URL within the entry's lifetime is answered by
            // the branch above.
            request.setShouldCache(true);

            AppController.getInstance().addToRequestQueue(request);

        }
    }

    // Returns "1" if the product code is in AppUtils.favoriteItems, else "0".
    public String isProductInCart(String productCode) {

        // Defaults to "0" and scans AppUtils.favoriteItems in order, stopping at the first article
        // number equal to productCode.
        String status = "0";

        for (int i = 0; i < AppUtils.favoriteItems.size(); i++) {

            if (AppUtils.favoriteItems.get(i).getArticleNo().equals(productCode)) {

                status = "1";

                break;
            }
        }

        return status;
    }


    /**
     * When the session is logged in, the favourites and the cart are posted each time this view is
     * destroyed. The two requests are independent, and their replies are ignored.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();

        if (sessionManager.isLoggedIn()) {

            saveFavoriteCart();

            saveCart();
        }
    }

    /**
     * Opens the cart screen from the bar's frame, image or count. Fragments whose name contains
     * "inventory" ignore these clicks.
     */
    @Override
    public void onClick(View v) {

        if (v == checkoutFrame || v == cartImage || v == countText) {
            if (!fragment_name.contains("inventory")) {
                Bundle bundle = new Bundle();
                // The new Bundle is replaced by this fragment's own arguments, so "type" is
                // written into that same Bundle, which is then also given to CartFragment. Without
                // arguments, putString throws NullPointerException.
                bundle = getArguments();
                bundle.putString("type", "Checkout");
                android.support.v4.app.Fragment fragment = new CartFragment();
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                fragment.setArguments(bundle);
                transaction.replace(R.id.frame, fragment);
                // Adding the transaction to the back stack lets back return from the cart to this
                // fragment.
                transaction.addToBackStack((String) null);
                transaction.commit();
            }
        }
    }

    /**
     * On every resume, the pager and tabs are rebuilt from the static categoryList and the tab
     * listener is installed again. Pages at or beyond index 0 are kept within three of the current
     * page.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.d("Page name",firstCatName+baseCatName);

        getActivity().setTitle(firstCatName + "(" + productCount + ")");

        getActivity().invalidateOptionsMenu();

        // Progress is shown on every resume. The reply, cache and error handlers of the fetch
        // methods hide it.
        progressLayout.setVisibility(View.VISIBLE);

        tabStrip.setVisibility(View.VISIBLE);

        tabStrip.setBackgroundColor(getResources().getColor(R.color.secondary_text));

        // The list is static, so the tabs shown are whatever level was loaded last, by this
        // instance or another one.
        categoryPagerAdapter = new SecCatTabPageAdapter(getChildFragmentManager(), firstCatId, firstCatName, catCode,
                catCodeAlt, catLevel, categoryList, AppConstants.storeNo,
                AppConstants.storeName, minAmount, freeAmount, deliveryCharges, deliveryNote, showMessage);

        viewPager.setAdapter(categoryPagerAdapter);

        tabStrip.setViewPager(viewPager);

        // Keeps up to three pages on each side of the current page alive instead of recreating
        // them when they scroll off screen.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setCurrentItem(0);

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");

        tabStrip.setTypeface(font, 0);

        // Applies the same tab styling that loadCategories applies, because the tab views are
        // recreated when the pager is bound again.
        LinearLayout pagerTabStrip = (LinearLayout) tabStrip.getChildAt(0);

        for (int i = 0; i < pagerTabStrip.getChildCount(); ++i) {

            TextView nextTab = (TextView) pagerTabStrip.getChildAt(i);

            nextTab.setWidth((int) getResources().getDisplayMetrics().scaledDensity * 150);

            nextTab.setTextSize(12f);

            nextTab.setLines(2);

            nextTab.setEllipsize(TextUtils.TruncateAt.END);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

            layoutParams.setMargins(5, 7, 5, 7);

            layoutParams.gravity = Gravity.CENTER;

            nextTab.setLayoutParams(layoutParams);

            nextTab.setTypeface(null, Typeface.BOLD);

            nextTab.setGravity(Gravity.CENTER);

            nextTab.setHorizontallyScrolling(false);

            nextTab.setBackground(getResources().getDrawable(R.drawable.custom_tab_border));
        }

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int nextPosition) {

                final int finalPosition = nextPosition;
                // categoryList and the adapter were built from the same list, so the page index
                // selects the matching category.
                Log.v("Page", String.valueOf(finalPosition) + categoryList.get(finalPosition).getLeafNode());

                // The "ALL" tab asks for the parent category's products. Any other tab asks for
                // its own category.
                if (categoryList.get(finalPosition).getCatId().equals("0")) {

                    fetchProductPage(DynamicSecondCategoryFragment.this.getString(R.string.domain_name) + DynamicSecondCategoryFragment.this.getString(R.string.Products_For_Cat) + "?" + "Merch_Cat=" + firstCatId +
                            "&Store_No=" + storeId + "&Page=" + page + "&Business_ID="+AppConstants.businessId+"&Brand_No="+AppConstants.brandNo + "&Cust_No=" + sessionManager.getCustomerNo());

                    baseCatName = firstCatName;

                } else {

                    fetchProductPage(DynamicSecondCategoryFragment.this.getString(R.string.domain_name) + DynamicSecondCategoryFragment.this.getString(R.string.Products_For_Cat) + "?" + "Merch_Cat=" + categoryList.get(finalPosition).getCatId() +
                            "&Store_No=" + storeId + "&Page=" + page + "&Business_ID="+AppConstants.businessId+"&Brand_No="+AppConstants.brandNo + "&Cust_No=" + sessionManager.getCustomerNo());
                    baseCatName = categoryList.get(finalPosition).getDescription();
                }

                // On a cache hit, parseProductCount has already run and the count is current. On a
                // network fetch, the previous count is shown until the reply sets the title again.
                getActivity().setTitle(baseCatName + "(" + productCount + ")");

                getActivity().invalidateOptionsMenu();

                Bundle nxtbundle;

                // A leaf flag containing "N" opens a new fragment one level deeper, which replaces
                // this one on the back stack. The new instance adds 1 to the depth passed as
                // "cat_level". "fragment_name" is not passed on, so the new instance's
                // onActivityCreated(Bundle) sees "" for it.
                if (categoryList.get(finalPosition).getLeafNode().contains("N")) {

                    // Non-leaf node: open the next category level
                    nxtbundle = new Bundle();
                    nxtbundle.putString("first_cat_id", categoryList.get(finalPosition).getCatId());
                    nxtbundle.putString("first_cat_name", categoryList.get(finalPosition).getDescription());
                    // The child's depth string is parsed here, and a non-numeric depth throws
                    // NumberFormatException.
                    nxtbundle.putInt("cat_level", Integer.parseInt(categoryList.get(finalPosition).getDepth()));
                    nxtbundle.putString("store_id", storeId);
                    nxtbundle.putString("store_name", storeName);
                    nxtbundle.putString("minamount", minAmount);
                    nxtbundle.putString("freeamount", freeAmount);
                    nxtbundle.putString("delivery_charges", deliveryCharges);
                    nxtbundle.putString("show_message", showMessage);

                    android.support.v4.app.Fragment fragment = new DynamicSecondCategoryFragment();
                    // This casts the context from attach to FragmentActivity, so the fragment must
                    // be hosted by an activity of that type.
                    android.support.v4.app.FragmentTransaction transaction = ((android.support.v4.app.FragmentActivity) appContext).getSupportFragmentManager()
                            .beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                    // The new instance reads its level, id and name from these arguments in its
                    // own onCreate.
                    fragment.setArguments(nxtbundle);
                    transaction.replace(R.id.frame, fragment);
                    transaction.addToBackStack((String) null);
                    transaction.commit();
                } else {

                    Log.v("Page", baseCatName);
                }
            }

        });

        // Posting the selection again runs it after the current pending work on the UI thread, so
        // it applies once the new adapter's pages are laid out.
        viewPager.post(new Runnable() {

            @Override
            public void run() {

                viewPager.setCurrentItem(0);
            }
        });
    }
}
