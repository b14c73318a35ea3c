/*
 * Product search screen that loads a store's article list from the server and filters it on the
 * device by the words typed into the action-bar SearchView. Typing or submitting a query stores it
 * in the query field and calls fetchSearchResults. That method either parses a cached Volley
 * response at once or sends a GET, and in both cases parseArticles rebuilds the articles list that
 * backs the ProductAdapter2 list. The adapter's increment and decrement callbacks rewrite the
 * shared AppUtils.cartItems list, and updateCartView redraws the total, the item count and the
 * cart bar from that list. Tapping the cart area replaces this fragment with CartFragment.
 */
package com.callatia.b2b_demo.fragment;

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
import android.view.animation.TranslateAnimation;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.ProductAdapter2;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.Cart;
import com.callatia.b2b_demo.model.CartItem2;
import com.callatia.b2b_demo.model.Contact;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.b2b_demo.model.Remark;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.language.Soundex;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The search callbacks rely on the views bound in onCreateView and on the adapter built in
 * onActivityCreated, so both must have run before a search result is parsed.
 */
public class SearchFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
    /**
     * Static, so a single SearchView reference is shared by every instance and can be reached from
     * other classes. It is reassigned each time onCreateOptionsMenu runs.
     */
    public static SearchView searchView;
    ListView resultsList;
    SessionManager session;
    /**
     * Holds the current search text. The SearchView listeners set it and parseArticles reads it to
     * filter results. A network response is filtered with whatever value this holds when the
     * response arrives, which may be a later query than the one that started the request.
     */
    String query;
    MenuItem menuSearchItem, actionSearchItem;
    TextView totalText, errorMessage, countText, minShopText;
    RelativeLayout progressLayout, errorLayout, cartOverlayLayout, cartLayout;
    FrameLayout checkoutFrame;
    View footerView;
    Button checkoutButton;
    ImageView cartImage;
    ProductAdapter2 adapter;
    /**
     * parseArticles clears and refills this same list object rather than assigning a new one. It
     * then calls notifyDataSetChanged on the adapter that was built with it.
     */
    ArrayList<Cart> articles = new ArrayList<>();
    private String paramOne;
    private String paramTwo;
    /**
     * These three lists are reassigned for each article in parseArticles and handed to that
     * article's Cart. After a parse they hold the last article's lists.
     */
    ArrayList<CartItem2> slabs;
    ArrayList<Contact> whereUse;
    ArrayList<Contact> whereUseList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        progressLayout = (RelativeLayout) v.findViewById(R.id.progrssbarload);
        setHasOptionsMenu(true);
        totalText = (TextView) v.findViewById(R.id.txttotal);
        resultsList = (ListView) v.findViewById(R.id.listpost);
        errorLayout = (RelativeLayout) v.findViewById(R.id.errorlayout);
        errorMessage = (TextView) v.findViewById(R.id.txterrormsg);
        countText = (TextView) v.findViewById(R.id.txtcount);
        checkoutButton = (Button) v.findViewById(R.id.btncheckout);
        // This fragment is the click listener for the checkout button, the checkout frame, the
        // cart image and the count text.
        checkoutButton.setOnClickListener(this);
        // The SessionManager supplies the customer and FSO numbers that go into the search URL.
        session = new SessionManager(getActivity());
        footerView = inflater.inflate(R.layout.listview_footer, null);
        cartOverlayLayout = (RelativeLayout) v.findViewById(R.id.cart_overlay_layout);
        cartLayout = (RelativeLayout) v.findViewById(R.id.cartlayout);
        minShopText = (TextView) v.findViewById(R.id.txtmin_shop);
        minShopText.setSelected(true);
        checkoutFrame = (FrameLayout) v.findViewById(R.id.framecheckout);
        cartImage = (ImageView) v.findViewById(R.id.imgcart);
        checkoutFrame.setOnClickListener(this);
        cartImage.setOnClickListener(this);
        countText.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is tested with contains, so any value that holds a "1" shows the minimum-shop
        // message.
        if (AppConstants.minShopFlag.contains("1")) {
            minShopText.setText(AppConstants.minShopMessage);
        }
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        // A fresh list is created before the adapter is built, so the adapter and parseArticles
        // work on this one instance.
        articles = new ArrayList<Cart>();
        // Called before any search so that the total, count and cart bar reflect records already
        // in AppUtils.cartItems.
        updateCartView();
        // Both callbacks follow the same steps. They drop this article's records from
        // AppUtils.cartItems, rebuild one record from the product's current quantity if it is
        // above zero, then refresh the list and the cart view. A quantity of zero therefore
        // removes the article from the cart.
        adapter = new ProductAdapter2(getActivity(), articles, new ProductAdapter2.IncrementListener() {
            @Override
            public void onCountChanged(Integer productId, String option) {
                // Records are matched by article number. Any existing record for this article is dropped first, so the record can
                // be rebuilt below from the current count.
                Cart prod = adapter.getProduct(productId);
                // After a removal, j-- keeps the index on the element that slid into the freed
                // slot, so adjacent matching records are all dropped.
                for (int j = 0; j < AppUtils.cartItems.size(); j++) {
                    OrderRecord r = AppUtils.cartItems.get(j);
                    if (prod.getArticleNo().equals(r.getArticleNo())) {
                        AppUtils.cartItems.remove(j--);
                    }
                }
                if (prod.getQuantity() > 0) {
                    OrderRecord cartRecord = new OrderRecord();
                    cartRecord.setArticleNo(prod.getArticleNo());
                    cartRecord.setArticleDesc(prod.getArticleDesc());
                    cartRecord.setMake(prod.getMake());
                    cartRecord.setModel(prod.getModel());
                    cartRecord.setYear(prod.getYear());
                    cartRecord.setOemNo(prod.getOemNo());
                    cartRecord.setBrandName(prod.getBrandName());
                    cartRecord.setSplitStoreNo(prod.getSplitStoreNo());
                    cartRecord.setMoreImages(prod.getMoreImages());
                    cartRecord.setWhereUse(prod.getWhereUse());
                    cartRecord.setSingleImage(prod.getSingleImage());
                    cartRecord.setUnit(prod.getUnit());
                    cartRecord.setVolume(prod.getVolume());
                    cartRecord.setUnitPrice(prod.getUnitPrice());

                    // pick the slab price matching the ordered quantity
                    if (prod.getHasSlabsFlag().contains("Y")) {
                        // Slabs are scanned in order, and the first whose inclusive Min–Max range
                        // holds the quantity wins. With slabs 1–9 at 100 and 10–49 at 90, a
                        // quantity of 12 sets the offer price to 90. The price is written onto the
                        // product itself. When no slab matches, the offer price keeps whatever
                        // value it already had.
                        for (int j = 0; j < prod.getSlabs().size(); j++) {
                            CartItem2 item = (CartItem2) prod.getSlabs().get(j);
                            if (prod.getQuantity() >= Integer.parseInt(item.getMinQuantity()) && prod.getQuantity() <= Integer.parseInt(item.getMaxQuantity())) {
                                prod.setOfferPrice(item.getSkOfferPrice());
                                Log.v("Eligible slab", item.getSkOfferPrice());
                                break;
                            }
                        }
                    }
                    cartRecord.setHasSlabsFlag(prod.getHasSlabsFlag());
                    cartRecord.setSlabs(prod.getSlabs());
                    cartRecord.setOfferPrice(prod.getOfferPrice());
                    cartRecord.setSchemeId(prod.getSchemeId());
                    cartRecord.setSchemeName(prod.getSchemeName());
                    cartRecord.setSchemePrice(prod.getSchemePrice());
                    cartRecord.setQuantity(prod.getQuantity());
                    cartRecord.setUnitRate(prod.getUnitRate());
                    cartRecord.setOfferRate(prod.getOfferRate());
                    cartRecord.setProductPdf(prod.getProductPdf());
                    cartRecord.setTechSpec(prod.getTechSpec());
                    cartRecord.setCaseSize(prod.getCaseSize());
                    cartRecord.setGst(prod.getGst());
                    // Stamping the current store on the record lets updateCartView count only this
                    // store's records.
                    cartRecord.setStoreNo(AppConstants.storeNo);
                    cartRecord.setStoreName(AppConstants.storeName);
                    // A scheme id of 0 prices the line at the offer price, and any other id prices
                    // it at the scheme price. For example, a quantity of 3 at an offer price of
                    // 45.50 gives an amount of 136.5.
                    if (Integer.parseInt(cartRecord.getSchemeId()) == 0) {
                        cartRecord.setAmount((double) (cartRecord.getQuantity() * Double.parseDouble(cartRecord.getOfferPrice().toString())));
                    } else {
                        cartRecord.setAmount((double) (cartRecord.getQuantity() * Double.parseDouble(cartRecord.getSchemePrice().toString())));
                    }
                    // The order thresholds and the delivery charge are copied from AppConstants
                    // when the record is built.
                    cartRecord.setMinAmount(AppConstants.minOrderAmt);
                    cartRecord.setFreeAmount(AppConstants.minOrderAmtWithoutCharge);
                    cartRecord.setDeliveryCharges(AppConstants.deliveryCharge);
                    cartRecord.setProductPdf(prod.getProductPdf());
                    cartRecord.setTechSpec(prod.getTechSpec());
                    cartRecord.setUnitRate(prod.getUnitRate());
                    cartRecord.setOfferRate(prod.getOfferRate());
                    AppUtils.cartItems.add(cartRecord);
                }
                // The list and the cart bar are refreshed after every change so the row and the
                // totals stay in step with AppUtils.cartItems.
                adapter.notifyDataSetChanged();
                updateCartView();
            }
        }, new ProductAdapter2.DecrementListener() {
            // Same steps as the increment callback. The two bodies are kept identical, so any
            // change to the record format must be made in both.
            @Override
            public void onCountChanged(Integer productId, String option) {
                Cart prod = adapter.getProduct(productId);
                for (int j = 0; j < AppUtils.cartItems.size(); j++) {
                    OrderRecord r = AppUtils.cartItems.get(j);
                    if (prod.getArticleNo().equals(r.getArticleNo())) {
                        AppUtils.cartItems.remove(j--);
                    }
                }
                if (prod.getQuantity() > 0) {
                    OrderRecord cartRecord = new OrderRecord();
                    cartRecord.setArticleNo(prod.getArticleNo());
                    cartRecord.setArticleDesc(prod.getArticleDesc());
                    cartRecord.setMake(prod.getMake());
                    cartRecord.setModel(prod.getModel());
                    cartRecord.setYear(prod.getYear());
                    cartRecord.setOemNo(prod.getOemNo());
                    cartRecord.setBrandName(prod.getBrandName());
                    cartRecord.setSplitStoreNo(prod.getSplitStoreNo());
                    cartRecord.setMoreImages(prod.getMoreImages());
                    cartRecord.setWhereUse(prod.getWhereUse());
                    cartRecord.setSingleImage(prod.getSingleImage());
                    cartRecord.setUnit(prod.getUnit());
                    cartRecord.setVolume(prod.getVolume());
                    cartRecord.setUnitPrice(prod.getUnitPrice());

                    // pick the slab price matching the ordered quantity
                    if (prod.getHasSlabsFlag().contains("Y")) {
                        for (int j = 0; j < prod.getSlabs().size(); j++) {
                            CartItem2 item = (CartItem2) prod.getSlabs().get(j);
                            if (prod.getQuantity() >= Integer.parseInt(item.getMinQuantity()) && prod.getQuantity() <= Integer.parseInt(item.getMaxQuantity())) {
                                prod.setOfferPrice(item.getSkOfferPrice());
                                Log.v("Eligible slab", item.getSkOfferPrice());
                                break;
                            }
                        }
                    }
                    cartRecord.setHasSlabsFlag(prod.getHasSlabsFlag());
                    cartRecord.setSlabs(prod.getSlabs());
                    cartRecord.setOfferPrice(prod.getOfferPrice());
                    cartRecord.setSchemeId(prod.getSchemeId());
                    cartRecord.setSchemeName(prod.getSchemeName());
                    cartRecord.setSchemePrice(prod.getSchemePrice());
                    cartRecord.setQuantity(prod.getQuantity());
                    cartRecord.setUnitRate(prod.getUnitRate());
                    cartRecord.setOfferRate(prod.getOfferRate());
                    cartRecord.setProductPdf(prod.getProductPdf());
                    cartRecord.setTechSpec(prod.getTechSpec());
                    cartRecord.setCaseSize(prod.getCaseSize());
                    cartRecord.setGst(prod.getGst());
                    cartRecord.setStoreNo(AppConstants.storeNo);
                    cartRecord.setStoreName(AppConstants.storeName);
                    if (Integer.parseInt(cartRecord.getSchemeId()) == 0) {
                        cartRecord.setAmount((double) (cartRecord.getQuantity() * Double.parseDouble(cartRecord.getOfferPrice().toString())));
                    } else {
                        cartRecord.setAmount((double) (cartRecord.getQuantity() * Double.parseDouble(cartRecord.getSchemePrice().toString())));
                    }
                    cartRecord.setMinAmount(AppConstants.minOrderAmt);
                    cartRecord.setFreeAmount(AppConstants.minOrderAmtWithoutCharge);
                    cartRecord.setDeliveryCharges(AppConstants.deliveryCharge);
                    cartRecord.setProductPdf(prod.getProductPdf());
                    cartRecord.setTechSpec(prod.getTechSpec());
                    cartRecord.setUnitRate(prod.getUnitRate());
                    cartRecord.setOfferRate(prod.getOfferRate());
                    AppUtils.cartItems.add(cartRecord);
                }
                adapter.notifyDataSetChanged();
                updateCartView();
            }
        });
        resultsList.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // param1 and param2 are read only when arguments were supplied; otherwise both stay null.
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The generic action_search item is hidden and menu_search is shown already expanded, so
        // the search box is open as soon as the screen appears. The collapse listener below
        // reverses this swap.
        actionSearchItem = menu.findItem(R.id.action_search);
        actionSearchItem.setVisible(false);
        menuSearchItem = menu.findItem(R.id.menu_search);
        menuSearchItem.setVisible(true);
        menuSearchItem.expandActionView();
        searchView = (SearchView) menuSearchItem.getActionView();
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(
                Context.SEARCH_SERVICE);
        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(getResources().getColor(R.color.windowBackground));
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        // The searchable configuration comes from the hosting activity's component, which the
        // SearchView uses for its default submit handling.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity()
                .getComponentName()));
        searchView.requestFocusFromTouch();
        searchView.setQueryHint("Product Search...");
        // AppConstants.searchType is global state and is overwritten each time this menu is
        // created.
        AppConstants.searchType = "searchProduct";
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        // set the custom cursor drawable through the hidden TextView field
        try {
            // Any failure in the reflection, for example when the field does not exist, is
            // swallowed and the default cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, R.drawable.cursor);
        } catch (Exception e) {
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting needs at least three characters, while typing starts a search at two.
                // The submitted text is used exactly as typed, without the stop-word cleanup done
                // on change.
                if (query.length() > 2) {
                    progressLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    resultsList.setVisibility(View.INVISIBLE);
                    AppUtils.hideKeyboard(searchView, getActivity());
                    try {
                        query = query.toString();
                        // The parameter shadows the field, so the field has to be named through
                        // SearchFragment.this.
                        SearchFragment.this.query = query;
                        // Self logins are sent as Buyer with only the customer number; other login
                        // types also send the FSO number. The URL carries no query text, and
                        // matching against the words happens in parseArticles.
                        if (AppConstants.loginType.contains("Self"))
                            fetchSearchResults("Store_No=" + AppConstants.storeNo + "&Login_Type=Buyer&Cust_No=" + session.getCustomerNo());
                        else
                            fetchSearchResults("Store_No=" + AppConstants.storeNo + "&Login_Type=" + AppConstants.loginType + "&FSO_No=" + session.getFsoNo() +  "&Cust_No=" + session.getCustomerNo());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Focus is cleared even when the query is too short. Returning false leaves the
                // SearchView free to run its default submit handling.
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.length() > 1) {
                    progressLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    resultsList.setVisibility(View.INVISIBLE);
                    try {
                        newText = newText.toString();
                        query = newText;
                        // Stop words are removed by plain substring replacement, so a stop word
                        // inside a longer word is cut out too. Each one becomes a space so that
                        // neighbouring words stay apart.
                        for (int j = 0; j < AppUtils.searchStopWords.size(); j++) {
                            Log.d("ignore", AppUtils.searchStopWords.get(j));
                            query = query.replace(AppUtils.searchStopWords.get(j).toString(), " ");
                        }
                        // Each pass turns a run of n spaces into ceil(n/2) spaces, for example 4 →
                        // 2 → 1. Five passes therefore collapse runs of up to 32 spaces into one
                        // before the trim.
                        query = query.replace("  ", " ");
                        query = query.replace("  ", " ");
                        query = query.replace("  ", " ");
                        query = query.replace("  ", " ");
                        query = query.replace("  ", " ");
                        query = query.trim();
                        Log.d("Sanitized string", query);

                        if (AppConstants.loginType.contains("Self"))
                            fetchSearchResults("Store_No=" + AppConstants.storeNo + "&Login_Type=Buyer&Cust_No=" + session.getCustomerNo());
                        else
                            fetchSearchResults("Store_No=" + AppConstants.storeNo + "&Login_Type=" + AppConstants.loginType + "&FSO_No=" + session.getFsoNo() +  "&Cust_No=" + session.getCustomerNo());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only logs and shows the progress bar; no search is started here.
                progressLayout.setVisibility(View.VISIBLE);
                Log.v("here", "clicked");
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Log.i("SearchView:", "onClose");
                // Collapsing the action view on close triggers the collapse listener below.
                searchView.onActionViewCollapsed();
                return false;
            }
        });
        /*
        init onCollapse listener
         */
        android.support.v4.view.MenuItemCompat.setOnActionExpandListener(menuSearchItem, new android.support.v4.view.MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing restores the menu items swapped above and then leaves through the
                // activity's back handling, so closing the search closes this screen.
                menuSearchItem.setVisible(false);
                actionSearchItem.setVisible(true);
                getActivity().onBackPressed();
                return true;  // Return true to collapse action view
            }
        });
    }

    /**
     * Rebuilds articles from the response, keeping only entries that match every word of the
     * current query. Article_No, Article_Desc, oemno and brandname go to the Cart's article number,
     * description, OEM number and brand name, which the matching and cart lookups read.
     */
    public void parseArticles(JSONObject response) {
        try {
            // The list is cleared in place before parsing so the adapter shows only this
            // response's matches.
            articles.clear();
            JSONArray responseArray = response.getJSONArray("articles");
            // An empty articles array goes straight to the no-result branch below, which shows the
            // error message.
            if (responseArray.length() > 0) {
                Log.d("respose", responseArray.toString());
                Boolean flag = false, autoflag = false;
                for (int i = 0; i < responseArray.length(); i++) {
                    JSONObject obj = responseArray.getJSONObject(i);
                    Cart resp = new Cart();
                    //PRODUCT FEED PARSING
                        resp.setArticleNo(obj.optString("Article_No").toString());
                        resp.setArticleDesc(obj.optString("Article_Desc").toString());
                        resp.setMake(obj.optString("make"));
                        resp.setModel(obj.optString("model"));
                        resp.setYear(obj.optString("year"));
                        resp.setOemNo(obj.optString("oemno"));
                        // Most fields use optString, which gives an empty string for a missing
                        // key. brandname uses getString, so an entry without it throws a
                        // JSONException that ends the whole parse in the catch at the bottom.
                        resp.setBrandName(obj.getString("brandname"));
                        resp.setSplitStoreNo(obj.optString("split_store_no"));
                        resp.setVolume(obj.optString("Valume").toString());
                        resp.setUnit(obj.optString("Unit").toString());
                        resp.setUnitPrice(obj.optString("Unit_Price").toString());
                        resp.setOfferPrice(obj.optString("Offer_Price").toString());
                        resp.setSchemeId(obj.optString("scheme_id").toString());
                        resp.setSchemeName(obj.optString("scheme_name").toString());
                        resp.setSchemePrice(obj.optString("scheme_price").toString());
                        resp.setSingleImage(obj.optString("Image_Url").toString());
                        // The quantity shown comes from the cart, so a product already in the cart
                        // appears with its current count.
                        resp.setQuantity(findCartQuantity(obj.optString("Article_No").toString()));
                        resp.setTechSpec(obj.optString("tech_spec").toString());
                        resp.setProductPdf(obj.optString("product_pdf").toString());
                        resp.setUnitRate(obj.optString("unit_rate").toString());
                        resp.setOfferRate(obj.optString("offer_rate").toString());
                        resp.setCaseSize(obj.optString("case_size").toString());
                        resp.setGst(obj.optString("gst").toString());
                        Double discountPercentage = 0.0;
                        // The discount is how far the offer price (scheme id 0) or the scheme
                        // price falls below the unit price, as a percentage. A unit price of 200
                        // and an offer price of 150 give 100 − 75 = 25. Prices that cannot be
                        // parsed fall back to 0.
                        int seg = Integer.parseInt(resp.getSchemeId());
                        try {
                            if (seg == 0)
                                discountPercentage = 100 - Double.valueOf(Double.valueOf(resp.getOfferPrice()).doubleValue() * 100 / Double.valueOf(resp.getUnitPrice())).doubleValue();
                            else
                                discountPercentage = 100 - Double.valueOf(Double.valueOf(resp.getSchemePrice()).doubleValue() * 100 / Double.valueOf(resp.getUnitPrice())).doubleValue();
                        } catch (NumberFormatException nfe) {
                            discountPercentage = 0.0;
                        }
                        // The "#" pattern drops the decimals using DecimalFormat's default
                        // half-even rounding, so 33.4 shows as "33".
                        DecimalFormat df = new DecimalFormat("#");
                        resp.setDiscount(df.format(discountPercentage).toString());
                        // The favourite flag is "1" when the article is in the saved (favourites)
                        // list, which is a different list from the cart counted above.
                        resp.setFavoriteFlag(isInCart(resp.getArticleNo()));
                        resp.setOutOfStockFlag(obj.optString("out_of_stock"));
                        resp.setHasSlabsFlag(obj.optString("slabs_flag"));
                        Log.v("Article", resp.getArticleNo());
                        JSONArray items = obj.optJSONArray("slabs");
                        slabs = new ArrayList<CartItem2>();
                        for (int j = 0; j < items.length(); j++) {
                            JSONObject item = items.getJSONObject(j);
                            CartItem2 slab = new CartItem2();
                            slab.setMinQuantity(item.getString("Min_Qty"));
                            slab.setMaxQuantity(item.optString("Max_Qty").toString());
                            slab.setSupplierPrice(item.optString("Supplier_Price").toString());
                            slab.setSkOfferPrice(item.optString("SK_Offer_Price").toString());
                            slab.setOfferFrom(item.optString("Offer_From").toString());
                            slab.setOfferTo(item.optString("Offer_To").toString());
                            slabs.add(slab);
                        }
                        resp.setSlabs(slabs);
                        whereUse = new ArrayList<Contact>();
                        // where_use is read twice. This first list uses getString, so a missing
                        // make, model or year throws. It is then replaced by the optString list
                        // built further down. The offers array is also reused by the word matching
                        // below.
                        JSONArray offers = obj.optJSONArray("where_use");
                        for (int j = 0; j < offers.length(); j++) {
                            JSONObject offer = offers.getJSONObject(j);
                            Contact os = new Contact();
                            os.setMake(offer.getString("make"));
                            os.setModel(offer.getString("model"));
                            os.setYear(offer.getString("year"));
                            whereUse.add(os);
                        }
                        resp.setWhereUse(whereUse);
                        JSONArray coupons1 = obj.optJSONArray("more_images");
                        ArrayList<Remark> coupons = new ArrayList<Remark>();
                        // Only the Large_Image_Url of each more_images entry is kept, wrapped in a
                        // Remark.
                        for (int j = 0; j < coupons1.length(); j++) {
                            JSONObject coupon = coupons1.getJSONObject(j);
                            Remark cs = new Remark();
                            cs.setImageUrl(coupon.optString("Large_Image_Url"));
                            coupons.add(cs);
                            Log.d("-------", "-----feedImages in SearchFragment" + coupons.get(j).toString());
                        }
                        resp.setMoreImages(coupons);

                        JSONArray WhereUse = obj.getJSONArray("where_use");
                        whereUseList = new ArrayList<Contact>();
                        for (int j = 0; j < WhereUse.length(); j++) {
                            JSONObject where = WhereUse.getJSONObject(j);
                            Contact WU = new Contact();
                            WU.setMake(where.optString("make"));
                            WU.setModel(where.optString("model"));
                            WU.setYear(where.optString("year"));
                            whereUseList.add(WU);
                            Log.i("---", "whereUse in getCart in SearchFragment" + whereUseList.get(j).toString());
                        }
                        resp.setWhereUse(whereUseList);
                        Soundex sd = new Soundex();
                        // keep the article only if every word of the query matches it or one of its where-use entries
                        String queryText = query.toLowerCase();
                        String[] subQueries = queryText.split(" ");
                        Boolean blnFlag = false;
                        for (String item : subQueries) {
                            if (resp.getArticleDesc().contains(item) ||
                                    resp.getArticleDesc().toLowerCase().contains(item) ||
                                    resp.getOemNo().contains(item) || resp.getOemNo().toLowerCase().contains(item) ||
                                    resp.getBrandName().contains(item) || resp.getBrandName().toLowerCase().contains(item)) {
                                blnFlag = true;
                            } else {
                                blnFlag = false;
                                Log.v("whereuse", offers.length() + "length");
                                // A word not found in the description, OEM number or brand still
                                // passes if any where-use entry holds it in its make, model or
                                // year. These entries are read from the raw response array.
                                for (int l = 0; l < offers.length(); l++) {
                                    JSONObject where = offers.getJSONObject(l);
                                    if (where.getString("model").contains(item) ||
                                            where.getString("model").toLowerCase().contains(item) ||
                                            where.getString("make").contains(item) ||
                                            where.getString("make").toLowerCase().contains(item) ||
                                            where.getString("year").contains(item) ||
                                            where.getString("year").toLowerCase().contains(item))
                                        blnFlag = true;
                                }
                            }
                            // The first word that matches nothing stops the loop with blnFlag
                            // false, so the article is dropped.
                            if (blnFlag == false)
                                break;
                        }
                        if (blnFlag == true) {
                            articles.add(resp);
                            Log.v("Article Added", resp.getArticleNo());
                        }
                }
            } else {
                progressLayout.setVisibility(View.GONE);
            }
            Log.d("feedsize", String.valueOf(articles.size()));
            // The list is shown only when at least one article survived the word filter; otherwise
            // the keyboard is hidden and the no-product message appears.
            if (articles.size() > 0) {
                progressLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                resultsList.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else {
                progressLayout.setVisibility(View.GONE);
                AppUtils.hideKeyboard(searchView, getActivity());
                showError("No product Found!!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    public void updateCartView() {

        // Adds up the amounts of this store's cart records and shows the total, the number of such
        // records (lines, not units), and either the cart bar or its empty overlay.
        Double total = 0.0;
        int productCounter = 0;
        // US symbols make the formatter write a dot as the decimal point, so Double.parseDouble
        // can read it back under any locale. The running total is rounded to two decimals after
        // each addition; for example, 10.5 + 3.25 gives 13.75.
        DecimalFormat formatter = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        for (int j = 0; j < AppUtils.cartItems.size(); j++) {
            if (AppUtils.cartItems.get(j).getStoreNo().equals(AppConstants.storeNo)) {
                total = Double.parseDouble(formatter.format(total + AppUtils.cartItems.get(j).getAmount()));
                productCounter++;
            }
        }
        // This display formatter uses the device locale and an optional integer part, so a zero
        // total shows as ".00" and 0.5 shows as ".50".
        DecimalFormat formatter2 = new DecimalFormat("#.00");
        totalText.setText(getActivity().getString(R.string.Rs) + formatter2.format(total));
        Log.d("CartSize", String.valueOf(AppUtils.cartItems.size()));
        countText.setText(String.valueOf(productCounter));
        // ============cart sliding animation===========
        TranslateAnimation slide = new TranslateAnimation(0, 0, -countText.getHeight(), 0);
        slide.setDuration(500);
        slide.setFillAfter(true);
        countText.startAnimation(slide);
        countText.setVisibility(View.VISIBLE);

        // The cart bar depends on every record in the list, while the total and the count include
        // only this store's records.
        if (AppUtils.cartItems.size() > 0) {
            cartOverlayLayout.setVisibility(View.GONE);
            cartLayout.setVisibility(View.VISIBLE);
        } else {
            cartOverlayLayout.setVisibility(View.VISIBLE);
            cartLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A cached response for the same URL that has not expired is parsed at once, with no network
     * request. Otherwise a GET is sent with the app headers.
     */
    public void fetchSearchResults(String nameValuePairs) {
        Log.d("search product", getString(R.string.domain_name) + getString(R.string.Search_Product) + nameValuePairs);
        // Volley keys this cache by the full URL. Since the URL depends only on store, login and
        // customer, every query typed in the same session reuses one cached response until it
        // expires.
        com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        final String url = getString(R.string.domain_name) + getString(R.string.Search_Product) + nameValuePairs;
        com.android.volley.Cache.Entry entry = cache.get(url);
        if (entry != null && !entry.isExpired()) {
            try {
                Log.v("Using cached url", url);
                progressLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                // The cached bytes are decoded as UTF-8 and parsed on the spot, so in this branch
                // parseArticles runs before this method returns.
                String data = new String(entry.data, "UTF-8");
                JSONObject response = new JSONObject(data.toString());
                //parse search results
                parseArticles(response);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // making fresh volley request and getting json (method 0 = GET)
            final com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,
                    url, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // parseArticles runs on Volley's response callback, filtering with the query
                    // field as it stands at that moment.
                    if (response != null) {
                        //parse search results
                        parseArticles(response);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                   try {
                       // Both the progress and error panels are hidden first, and only the
                       // branches that call showError bring a message back. An AuthFailureError or
                       // an unlisted error type leaves the result area empty, because the list was
                       // already made invisible when the search started.
                       progressLayout.setVisibility(View.GONE);
                       errorLayout.setVisibility(View.GONE);
                       com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                       String message = null;
                       if (error instanceof com.android.volley.NetworkError) {
                           // getString is called on the fragment, so any exception here, such as
                           // one raised when the fragment is no longer attached, is swallowed by
                           // the empty catch.
                           message = SearchFragment.this.getString(R.string.NetworkError);
                           showError(message);
                       } else if (error instanceof com.android.volley.ServerError) {
                           message = SearchFragment.this.getString(R.string.ServerError);
                           showError(message);
                       } else if (error instanceof com.android.volley.AuthFailureError) {
                           // no message for this error type
                       } else if (error instanceof com.android.volley.ParseError) {
                           message = SearchFragment.this.getString(R.string.ServerError);
                           showError(message);
                       } else if (error instanceof com.android.volley.NoConnectionError) {
                           message = SearchFragment.this.getString(R.string.NoConnectionError);
                           showError(message);
                       } else if (error instanceof com.android.volley.TimeoutError) {
                           message = SearchFragment.this.getString(R.string.NoConnectionError);
                           showError(message);
                       }
                   }catch(Exception e){

                   }
                }
            }) {
                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {
                    // Every search request carries the headers built by AppUtils.getAuthHeaders.
                    Map<String, String> headers = AppUtils.getAuthHeaders();
                    return headers;
                }
            };
            // retry policy: 50s timeout, one retry
            jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000,
                    1,
                    1.0f));

            // Caching the response is what lets the next call with this URL take the cached branch
            // instead of the network.
            jsonObjReq.setShouldCache(true);

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        }
    }

    public void showError(String message) {
        // Shows the error panel with the given text. It does not touch the progress bar or the
        // results list, so callers hide those themselves.
        errorLayout.setVisibility(View.VISIBLE);
        errorMessage.setVisibility(View.VISIBLE);
        errorMessage.setFocusable(true);
        errorMessage.setText(message);
    }

    /**
     * Returns the quantity of the first cart record with this article number, or 0 when none
     * matches. The store number is not checked, so a record from another store with the same
     * article number also counts.
     */
    public Integer findCartQuantity(String code) {
        Integer quantity = 0;
        for (int k = 0; k < AppUtils.cartItems.size(); k++) {
            if (AppUtils.cartItems.get(k).getArticleNo().equals(code)) {
                quantity = AppUtils.cartItems.get(k).getQuantity();
                break;
            }
        }
        return quantity;
    }

    /**
     * Returns the string "1" or "0" rather than a boolean, because Cart stores the favourite flag
     * as a string.
     */
    public String isInCart(String code) {
        String resp = "0";
        // Scans AppUtils.favoriteItems and stops at the first record whose article number matches.
        for (int k = 0; k < AppUtils.favoriteItems.size(); k++) {
            if (AppUtils.favoriteItems.get(k).getArticleNo().equals(code)) {
                resp = "1";
                break;
            }
        }
        return resp;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        final android.support.v4.app.FragmentTransaction fragmentTransaction;
        // The cart frame, the cart image and the count text all open the cart as a checkout.
        if (v == checkoutFrame || v == cartImage || v == countText) {
            Bundle data = new Bundle();
            data.putString("type", "Checkout");
            // Create new fragment and transaction
            android.support.v4.app.Fragment newFragment = new CartFragment();
            fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
                    R.anim.slide_out_left);
            newFragment.setArguments(data);
            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack
            fragmentTransaction.replace(R.id.frame, newFragment);
            fragmentTransaction.addToBackStack((String) null);
            // Commit the transaction
            fragmentTransaction.commit();
        }
    }
}
