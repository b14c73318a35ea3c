/*
 * Shows a paged list of products for one category, fetched from a web service, and keeps the
 * shared cart list in AppUtils.cartItems in step as quantities change. onCreate reads the category
 * and order thresholds from the arguments, and onCreateView binds the views and the parent
 * fragment's OnTotalChangeListener. onActivityCreated builds the adapter with increment and
 * decrement handlers and a scroll listener that asks for further pages, and onResume resets to
 * page 0 and fetches. fetchProducts uses Volley's cache or a network request and passes the JSON
 * array to parseProducts, which appends products and switches the loading, error and footer views.
 * Each cart change rebuilds one order record and reports this store's record count and total, and
 * a floating menu opens a dialog that sorts or filters through the adapter.
 */
package com.callatia.b2b_demo.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.adapter.ProductAdapter2;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.widget.RangeSeekBar;
import com.callatia.b2b_demo.model.Cart;
import com.callatia.b2b_demo.model.CartItem2;
import com.callatia.b2b_demo.model.Contact;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.b2b_demo.model.Remark;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the three floating buttons and as the touch listener that
 * lets the floating menu be dragged.
 */
public class ProductFragment extends android.support.v4.app.Fragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * On ACTION_DOWN these hold the gap between the view's position and the raw touch point, so
     * that ACTION_MOVE keeps the view at the same spot under the finger.
     */
    float dragOffsetY, dragOffsetX;
    /**
     * Last touch action seen by onTouch; ACTION_UP uses it to tell a tap with no movement from a
     * drag.
     */
    int dragState;
    FloatingActionButton filterButton, sortButton;
    FloatingActionMenu filterMenu;
    com.melnykov.fab.FloatingActionButton fab;
    View separator;
    TextView errorText;
    RelativeLayout loadingLayout, errorLayout;
    ListView productList;
    /**
     * storeNo and supplierNo both take AppConstants.storeNo in onCreate; minAmount, freeAmount and
     * deliveryCharges default to "0" and are copied onto every cart record built here.
     */
    String storeNo, firstCatId, firstCatName, supplierNo, message, showMessage, minAmount, freeAmount, deliveryCharges;
    SessionManager customerSession;
    /**
     * Rebuilt for each parsed product and handed to it, so each product keeps its own slab list.
     */
    ArrayList<CartItem2> slabs;
    private String param1;
    private String param2;
    /**
     * products is the list the adapter is built on in onActivityCreated; parseProducts appends to
     * it and onResume clears it, and after a page with products allProducts refers to this same
     * list object.
     */
    ArrayList<Cart> products = new ArrayList<>();
    ArrayList<Cart> allProducts = new ArrayList<>();
    /**
     * Rebuilt for each parsed product, like slabs.
     */
    ArrayList<Remark> moreImages = new ArrayList<>();
    View footerView;
    /**
     * While true, reaching the bottom of the list requests the next page; it is cleared when a
     * request starts or when nothing is found, and set again while a matching page is parsed or
     * when a failed page may be retried.
     */
    public boolean loading = true;
    /**
     * Set by the error handler when a page after the first fails; the next touch scroll clears it
     * and re-enables loading.
     */
    boolean pageFailed;
    /**
     * currentPage is the 0-based page sent in the Page parameter; totalPages comes from the
     * "pages" field of the latest response block.
     */
    public int currentPage = 0;
    public int totalPages = 0;
    ProductAdapter2 productAdapter;
    /**
     * Set in onAttachFragment from the parent fragment; updateCartTotals checks it for null before
     * reporting.
     */
    OnTotalChangeListener listener = null;
    int itemCount = 0;
    /**
     * Running lowest and highest offer price over parsed products, used as the bounds of the price
     * range bar; a minPrice of 0 counts as not yet set.
     */
    Double minPrice = 0.0, maxPrice = 0.0;
    MenuItem refreshItem;


    /**
     * Binds every view before onActivityCreated uses them, and wires the three buttons to onClick
     * and the floating menu to onTouch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product, container, false);
        loadingLayout = (RelativeLayout) v.findViewById(R.id.progrssbarload);
        setHasOptionsMenu(true);
        productList = (ListView) v.findViewById(R.id.listpost);
        errorLayout = (RelativeLayout) v.findViewById(R.id.errorlayout);
        errorText = (TextView) v.findViewById(R.id.txterrormsg);
        fab = (com.melnykov.fab.FloatingActionButton) v.findViewById(R.id.fab);
        separator = v.findViewById(R.id.v);
        customerSession = new SessionManager(getActivity());
        // The footer is inflated once with no parent so the scroll listener can add it and
        // removeFooter can take it off after each page.
        footerView = inflater.inflate(R.layout.listview_footer, null);
        Log.v("Product", "CreateView");
        // Binds the listener by hand from the parent fragment; a parent that does not implement
        // OnTotalChangeListener throws, while a null parent casts without error and leaves
        // listener null.
        onAttachFragment(getParentFragment());
        fab.setOnClickListener(this);
        filterMenu = (FloatingActionMenu) v.findViewById(R.id.menu2);
        filterMenu.setOnTouchListener(this);
        sortButton = (FloatingActionButton) v.findViewById(R.id.fab22);
        filterButton = (FloatingActionButton) v.findViewById(R.id.fab12);
        sortButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        Log.d("-----", "DynamicProductFragment ---> Full date & time after rendering in onCreateView:" + new SimpleDateFormat("EEE, d MMM yyyy, HH:mm:ss.SSS").format(Calendar.getInstance().getTime()));
        return v;
    }

    /**
     * Reads the category and the order thresholds; without an arguments bundle all these fields
     * stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
            // Absent keys take the given defaults, so a missing category id gives an empty string
            // rather than null.
            firstCatId = getArguments().getString("first_cat_id", "").toString();
            firstCatName = getArguments().getString("first_cat_name", "").toString();
            storeNo = AppConstants.storeNo;
            supplierNo = AppConstants.storeNo;
            minAmount = getArguments().getString("minamount", "0").toString();
            freeAmount = getArguments().getString("freeamount", "0").toString();
            deliveryCharges = getArguments().getString("delivery_charges", "0").toString();
            showMessage = getArguments().getString("show_message", "").toString();
            message = getArguments().getString("message", "").toString();
        }
    }

    /**
     * Casts the given fragment to OnTotalChangeListener and rethrows a failed cast with a message
     * naming that fragment.
     */
    @Override
    public void onAttachFragment(android.support.v4.app.Fragment activity) {
        try {
            listener = (OnTotalChangeListener) activity;
            Log.v("interface", "attached");
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnTotalChange");
        }
    }

    /**
     * Does not inflate a menu; it expects one already holding action_refresh, otherwise setVisible
     * throws NullPointerException.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        refreshItem = menu.findItem(R.id.action_refresh);
        refreshItem.setVisible(false);
    }

    /**
     * Refresh re-points products to allProducts and runs the adapter filter with an empty string;
     * search opens SearchFragment, which needs the host activity to be a MainActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            products = new ArrayList<>();
            products = allProducts;
            Log.d("Size", String.valueOf(products.size()));
            products = allProducts;
            productAdapter.getFilter().filter("");
            productAdapter.notifyDataSetChanged();
        }
        if (item.getItemId() == R.id.action_search) {
            ((MainActivity) getActivity()).showFragment(new SearchFragment());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The response is an array of category blocks, each with "pages", "cat" and a "products"
     * array. totalPages is overwritten by every block, so the last block's value stands. Only
     * blocks whose "cat" string contains firstCatId, while currentPage is below totalPages, are
     * read.
     */
    public void parseProducts(JSONArray responses) {
        try {
            if (responses.length() > 0) {
                for (int i = 0; i < responses.length(); i++) {
                    totalPages = responses.getJSONObject(i).getInt("pages");
                    Log.v("page", String.valueOf(totalPages) + " " + currentPage);
                    // contains is a substring test, so an id "12" matches a "cat" value "112" as
                    // well as "12".
                    if (responses.getJSONObject(i).getString("cat").contains(firstCatId) && currentPage < totalPages) {
                        JSONArray data = responses.optJSONObject(i).optJSONArray("products");
                        for (int j = 0; j < data.length(); j++) {
                            loading = true;
                            Log.v("page", String.valueOf(totalPages));
                            JSONObject res = data.getJSONObject(j);
                            try {
                                // Entries whose offer is exactly "0.00" are skipped; a missing
                                // offer gives an empty string and is kept.
                                if (!(res.optString("offer").toString().equals("0.00"))) {
                                    Cart p = new Cart();
                                    p.setArticleNo(res.optString("no").toString());
                                    Log.v("Product", res.optString("no").toString());
                                    // getString throws JSONException when a key is missing, which
                                    // ends the whole parse in the outer catch rather than skipping
                                    // just this entry.
                                    p.setArticleDesc(res.getString("desc"));
                                    p.setMake(res.getString("make"));
                                    p.setModel(res.getString("model"));
                                    p.setYear(res.getString("year"));
                                    p.setOemNo(res.getString("oemno"));
                                    p.setBrandName(res.getString("brandname"));
                                    p.setSplitStoreNo(res.optString("split_store_no"));
                                    p.setVolume(res.optString("volume").toString());
                                    p.setUnit(res.optString("unit").toString());
                                    p.setUnitPrice(res.optString("price").toString());
                                    p.setOfferPrice(res.optString("offer").toString());

                                    p.setSchemeId(res.optString("scheme_id").toString());
                                    p.setSchemePrice(res.optString("scheme_price").toString());
                                    p.setSchemeName(res.optString("scheme_name").toString());

                                    p.setSingleImage(res.optString("img").toString());
                                    // Quantity is prefilled from the cart so rows show what was
                                    // already ordered.
                                    p.setQuantity(getCartQuantity(res.optString("no").toString()));
                                    p.setTechSpec(res.optString("tech_spec").toString());
                                    p.setProductPdf(res.optString("product_pdf").toString());
                                    p.setUnitRate(res.optString("unit_rate").toString());
                                    p.setOfferRate(res.optString("offer_rate").toString());
                                    p.setCaseSize(res.optString("case_size").toString());
                                    p.setGst(res.optString("gst").toString());
                                    Double discount = 0.0;
                                    try {

                                        // Discount percent is 100 minus the price as a share of
                                        // the unit price, using the offer price for scheme id 0
                                        // and the scheme price otherwise. Example: unit 200, offer
                                        // 150, scheme 0 gives 100 - 15000/200 = 25. A non-numeric
                                        // id or price sets discount to 0 and also skips the min
                                        // and max update below.
                                        if (Integer.parseInt(p.getSchemeId()) == 0)
                                            discount = 100 - (Double.valueOf(Double.valueOf(p.getOfferPrice()) * 100) / Double.valueOf(p.getUnitPrice()));
                                        else
                                            discount = 100 - (Double.valueOf(Double.valueOf(p.getSchemePrice()) * 100) / Double.valueOf(p.getUnitPrice()));
                                        Double d = Double.valueOf(p.getOfferPrice().toString());
                                        // The first price replaces the 0 start value; after that
                                        // minPrice only goes down and maxPrice only goes up.
                                        if (minPrice == 0)
                                            minPrice = d;
                                        if (minPrice > d) {
                                            minPrice = d;
                                        }
                                        if (maxPrice < d) {
                                            maxPrice = d;
                                        }
                                    } catch (NumberFormatException nfe) {
                                        discount = 0.0;
                                    }
                                    // The "#" pattern rounds to a whole number with
                                    // DecimalFormat's default half-even rounding, so 12.5 gives
                                    // "12" and 13.5 gives "14".
                                    p.setDiscount(new DecimalFormat("#").format(discount).toString());


                                    p.setFavoriteFlag(getWishlistFlag(p.getArticleNo()));
                                    p.setOutOfStockFlag(res.optString("out_of_stock"));
                                    p.setHasSlabsFlag(res.optString("slabs_flag"));
                                    // optJSONArray returns null when the key is absent, and the
                                    // length call then throws NullPointerException, which the
                                    // inner catch swallows, so a product without a slabs,
                                    // more_images or where_use array is left out.
                                    JSONArray flavor = res.optJSONArray("slabs");
                                    slabs = new ArrayList<CartItem2>();
                                    for (int k = 0; k < flavor.length(); k++) {
                                        JSONObject fl = flavor.getJSONObject(k);
                                        CartItem2 ci = new CartItem2();
                                        // Min_Qty uses getString, so a slab without it throws
                                        // JSONException and ends the parse.
                                        ci.setMinQuantity(fl.getString("Min_Qty"));
                                        ci.setMaxQuantity(fl.optString("Max_Qty").toString());
                                        ci.setSupplierPrice(fl.optString("Supplier_Price").toString());
                                        ci.setSkOfferPrice(fl.optString("SK_Offer_Price").toString());
                                        ci.setOfferFrom(fl.optString("Offer_From").toString());
                                        ci.setOfferTo(fl.optString("Offer_To").toString());
                                        slabs.add(ci);
                                    }
                                    p.setSlabs(slabs);


                                    JSONArray feedImagesArray = res.optJSONArray("more_images");
                                    moreImages = new ArrayList<Remark>();
                                    for (int k = 0; k < feedImagesArray.length(); k++) {
                                        JSONObject feedImgObj = feedImagesArray.getJSONObject(k);
                                        Remark cur = new Remark();
                                        cur.setImageUrl(feedImgObj.optString("Large_Image_Url"));
                                        moreImages.add(cur);
                                        Log.i("---feedImages in PF", moreImages.get(k).toString());
                                    }
                                    p.setMoreImages(moreImages); //prodImages added to "coupons"

                                    JSONArray whereUseArray = res.optJSONArray("where_use");
                                    ArrayList<Contact> whereUse = new ArrayList<>();
                                    for (int k = 0; k < whereUseArray.length(); k++) {
                                        JSONObject prodImgObj = whereUseArray.getJSONObject(k);
                                        Contact cur = new Contact();
                                        cur.setMake(prodImgObj.optString("make"));
                                        cur.setModel(prodImgObj.optString("model"));
                                        cur.setYear(prodImgObj.optString("year"));
                                        whereUse.add(cur);
                                        Log.i("---", "whereUse in getCart in LoginFragment" + whereUse.get(k).toString());
                                    }
                                    p.setWhereUse(whereUse); //whereUse added to "offers"

                                    Log.i("---feedimgs size in PF", String.valueOf(moreImages.size()));
                                    Log.i("---feedImages in PF", moreImages.toString());
                                    Log.i("---p.getProd_imgs", p.getMoreImages().toString());


                                    // Reached only when all three arrays were present and every
                                    // required key parsed.
                                    products.add(p);
                                }
                            } catch (NullPointerException e) {

                            }
                        }
                    }
                }
            } else {
                // An empty response shows the no-product message and stops paging; if earlier
                // pages left products in the list, the block below then hides the error again.
                loadingLayout.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
                loading = false;
                removeFooter();
                showError("Sorry,No Product Found!!");
                fab.setVisibility(View.GONE);
                filterMenu.setClosedOnTouchOutside(true);
            }
            // At least one product in the list, from this page or earlier ones, shows the list and
            // takes the footer off.
            if (products.size() > 0) {
                // Makes allProducts the same list object as products, so later clears or appends
                // affect both.
                allProducts = products;
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                productAdapter.notifyDataSetChanged();
                productList.setVisibility(View.VISIBLE);
                removeFooter();
                fab.setVisibility(View.GONE);
                separator.setVisibility(View.VISIBLE);
            } else {
                // Nothing to show: paging stops because loading is cleared, and only a new
                // onResume fetch starts again.
                loadingLayout.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
                loading = false;
                removeFooter();
                showError("Sorry,No Product Found!!");
                fab.setVisibility(View.GONE);
                filterMenu.setClosedOnTouchOutside(true);
            }
        } catch (JSONException e) {
            // Malformed JSON stops paging and hides the loading and error views without showing
            // any message.
            e.printStackTrace();
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            loading = false;
            removeFooter();
            fab.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }
    }

    /**
     * Called after each page outcome whether or not the footer is attached; any exception from the
     * removal is ignored.
     */
    public void removeFooter() {
        try {
            productList.removeFooterView(footerView);
        } catch (Exception e) {

        }
    }

    /**
     * Counts this store's cart records and adds up their amounts, then reports both through the
     * listener. The count is the number of records, not the sum of quantities. Example: amounts
     * 12.5 and 3.333 give running totals 12.50 and then 15.83 after rounding.
     */
    public void updateCartTotals() {
        int count = 0;
        Double total = 0.0;
        // US symbols keep '.' as the decimal separator so Double.parseDouble can read the
        // formatted text back in any device locale.
        DecimalFormat f = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        for (int i = 0; i < AppUtils.cartItems.size(); i++) {
            if (AppUtils.cartItems.get(i).getStoreNo().equals(storeNo)) {
                // Rounds the running total to two decimals after each addition rather than only at
                // the end.
                total = Double.parseDouble(f.format(Double.valueOf(total + AppUtils.cartItems.get(i).getAmount())));
                count++;
            }
        }
        Log.v("Product", "1->" + count);
        if (listener != null) {
            Log.v("Product", "2->" + count);
            listener.onTotalChanged(count, total);
        }
    }

    /**
     * Either path ends in parseProducts; the network path sends the auth headers and caches the
     * response for later calls with the same URL.
     */
    public void fetchProducts(String url) {
        Log.v("thirdlevel", url);
        // When the queue's cache holds an unexpired response for this URL, it is parsed at once
        // and no network request is made.
        com.android.volley.Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);
        if (entry != null && !entry.isExpired()) {
            try {
                Log.v("Using cached url", "url");
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                // Cached bytes are decoded as UTF-8 and parsed as a JSON array; a decoding or JSON
                // failure is only printed and the loading view stays hidden.
                String data = new String(entry.data, "UTF-8");
                parseProducts(new JSONArray(data.toString()));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // making fresh volley request and getting json
            com.android.volley.toolbox.JsonArrayRequest jsonReq = new com.android.volley.toolbox.JsonArrayRequest(com.android.volley.Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // The loading and error views are hidden even when the response is null, in
                    // which case nothing is parsed.
                    loadingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    if (response != null) {
                        Log.d("-----", "DynamicProductFragment ---> Full date & time after WS response:" + new SimpleDateFormat("EEE, d MMM yyyy, HH:mm:ss.SSS").format(Calendar.getInstance().getTime()));
                        parseProducts(response);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    // Maps the Volley error type to a message string and shows it, after stepping
                    // the page number back so the failed page can be requested again.
                    try {
                        String message = null;
                        loadingLayout.setVisibility(View.GONE);
                        removeFooter();
                        // Only pages after the first are stepped back and marked failed, so a
                        // failure on page 0 is not retried by scrolling.
                        if (currentPage > 0) {
                            currentPage--;
                            pageFailed = true;
                        }
                        com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                        // The checks run in this order; Volley's NoConnectionError extends
                        // NetworkError, so a lost connection takes the NetworkError message.
                        if (error instanceof com.android.volley.NetworkError) {
                            message = ProductFragment.this.getString(R.string.NetworkError);
                        } else if (error instanceof com.android.volley.ServerError) {
                            message = ProductFragment.this.getString(R.string.ServerError);
                        } else if (error instanceof com.android.volley.AuthFailureError) {
                            // Auth failures and any unlisted error type return without a message;
                            // the loading view and footer have already been removed.
                            return;
                        } else if (error instanceof com.android.volley.ParseError) {
                            message = ProductFragment.this.getString(R.string.ServerError);
                        } else if (error instanceof com.android.volley.NoConnectionError) {
                            message = ProductFragment.this.getString(R.string.NoConnectionError);
                        } else if (error instanceof com.android.volley.TimeoutError) {
                            message = ProductFragment.this.getString(R.string.NoConnectionError);
                        } else {
                            return;
                        }
                        showError(message);
                    } catch (Exception e) {

                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Every product request carries the headers from AppUtils.getAuthHeaders.
                    return AppUtils.getAuthHeaders();
                }
            };
            // 50000 ms first timeout, one retry, backoff 1.0; Volley adds timeout times multiplier
            // on a retry, so the retry waits 50000 + 50000 = 100000 ms.
            jsonReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                    50000,
                    1,
                    1.0f));
            // Caching lets a later fetchProducts for the same URL use the stored response while
            // Volley counts it unexpired.
            jsonReq.setShouldCache(true);
            AppController.getInstance().addToRequestQueue(jsonReq);
        }
    }

    /**
     * Shows the error layout with a fade-in and sets the text; any exception, for example with no
     * activity to load the animation from, is ignored.
     */
    public void showError(String message) {
        try {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            Animation slideAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fadein);
            errorText.setFocusable(true);
            errorText.setAnimation(slideAnimation);
            errorText.setText(message);
        } catch (Exception e) {

        }
    }

    /**
     * Returns the quantity of the first cart record with this article number, whatever its store,
     * or 0 when none matches.
     */
    public Integer getCartQuantity(String pCode) {
        Integer quantity = 0;
        for (int i = 0; i < AppUtils.cartItems.size(); i++) {
            if (AppUtils.cartItems.get(i).getArticleNo().equals(pCode)) {
                quantity = AppUtils.cartItems.get(i).getQuantity();
                break;
            }
        }
        return quantity;
    }


    /**
     * Runs after onCreateView, so the views exist; it resets both lists, reports the current cart
     * totals and builds the adapter on the new products list before onResume fetches page 0.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        filterMenu.setClosedOnTouchOutside(true);
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        products = new ArrayList<>();
        allProducts = new ArrayList<>();
        updateCartTotals();
        // The increment handler reads the product at index count and rebuilds its cart record from
        // the product's current quantity.
        productAdapter = new ProductAdapter2(getActivity(), products, new ProductAdapter2.IncrementListener() {
            @Override
            public void onCountChanged(Integer count, String position) {
                Cart p = productAdapter.getProduct(count);


                // Removes every record for this article; i-- keeps the index on the element that
                // shifted down. Example: for [A, A, B], removing at 0 sets i to -1, the loop moves
                // it to 0 and the second A is checked and removed.
                for (int i = 0; i < AppUtils.cartItems.size(); i++) {
                    OrderRecord o = AppUtils.cartItems.get(i);
                    if (p.getArticleNo().equals(o.getArticleNo())) {

                        AppUtils.cartItems.remove(i--);

                    }
                }

                // A quantity of 0 adds no new record, so the article simply leaves the cart.
                if (p.getQuantity() > 0) {
                    OrderRecord order = new OrderRecord();
                    order.setArticleNo(p.getArticleNo());
                    order.setArticleDesc(p.getArticleDesc());
                    order.setMake(p.getMake());
                    order.setModel(p.getModel());
                    order.setYear(p.getYear());
                    order.setOemNo(p.getOemNo());
                    order.setBrandName(p.getBrandName());
                    order.setSplitStoreNo(p.getSplitStoreNo());
                    order.setMoreImages(p.getMoreImages()); //prodImages added to "coupons"
                    order.setWhereUse(p.getWhereUse()); //whereUse added to "offers"
                    order.setFavoriteFlag(p.getFavoriteFlag());
                    order.setSingleImage(p.getSingleImage());
                    order.setUnit(p.getUnit());
                    order.setVolume(p.getVolume());
                    order.setUnitPrice(p.getUnitPrice());

                    order.setSchemeId(p.getSchemeId());
                    order.setSchemeName(p.getSchemeName());
                    order.setSchemePrice(p.getSchemePrice());


                    // slab pricing: pick the price of the slab that matches the quantity
                    if (p.getHasSlabsFlag().contains("Y")) {
                        // The first loop finds the smallest Min_Qty and its price, the second the
                        // largest Max_Qty and its price. A quantity at or below that min takes
                        // priceMin, at or above that max takes priceMax, and otherwise the first
                        // slab whose range holds it. Example: slabs 1-9 at 50, 10-49 at 45, 50-99
                        // at 40 give 50 for qty 1, 45 for qty 20 and 40 for qty 120. A quantity in
                        // a gap between slabs keeps its previous offer price.
                        int slabSize = p.getSlabs().size();
                        // With no slabs, min stays 99999, so any quantity up to that takes
                        // priceMin "0.0".
                        int min = 99999;
                        int max = 0;
                        String priceMin = "0.0";
                        String priceMax = "0.0";
                        for (int i = 0; i < slabSize; i++) {
                            CartItem2 cur = (CartItem2) p.getSlabs().get(i);
                            // Integer.parseInt throws NumberFormatException on a non-numeric
                            // Min_Qty or Max_Qty, and nothing here catches it.
                            if (Integer.parseInt(cur.getMinQuantity()) < min) {
                                min = Integer.parseInt((cur.getMinQuantity()));
                                priceMin = cur.getSkOfferPrice();
                            }
                        }
                        for (int i = 0; i < slabSize; i++) {
                            CartItem2 cur = (CartItem2) p.getSlabs().get(i);
                            if (Integer.parseInt(cur.getMaxQuantity()) > max) {
                                max = Integer.parseInt(cur.getMaxQuantity());
                                priceMax = cur.getSkOfferPrice();
                            }
                        }

                        if (p.getQuantity() <= min) {
                            // The slab price is written to the product itself, which the adapter
                            // shows, and copied into the record further down.
                            p.setOfferPrice(priceMin);
                        } else if (p.getQuantity() >= max) {
                            p.setOfferPrice(priceMax);
                        } else {
                            for (int i = 0; i < slabSize; i++) {
                                CartItem2 cur = (CartItem2) p.getSlabs().get(i);
                                if ((p.getQuantity() >= Integer.parseInt(cur.getMinQuantity())) && (p.getQuantity() <= Integer.parseInt(cur.getMaxQuantity()))) {
                                    p.setOfferPrice(cur.getSkOfferPrice());
                                    Log.v("slab", cur.getSkOfferPrice());
                                    break;
                                }
                            }
                        }


                    } else {
                        order.setOfferPrice(p.getOfferPrice());
                    }

                    order.setHasSlabsFlag(p.getHasSlabsFlag());
                    order.setSlabs(p.getSlabs());
                    // Copied after the slab step, so the record carries the slab price when the
                    // product has slabs.
                    order.setOfferPrice(p.getOfferPrice());
                    order.setQuantity(p.getQuantity());
                    order.setUnitRate(p.getUnitRate());
                    order.setOfferRate(p.getOfferRate());
                    order.setTechSpec(p.getTechSpec());
                    order.setProductPdf(p.getProductPdf());
                    order.setCaseSize(p.getCaseSize());
                    order.setGst(p.getGst());
                    // The store number lets updateCartTotals count only this store's records; the
                    // store name field takes supplierNo, which holds the same value.
                    order.setStoreNo(storeNo);
                    order.setStoreName(supplierNo);

                    // Scheme id 0 multiplies the quantity by the offer price, and any other value by
                    // the scheme price. A non-numeric scheme id throws NumberFormatException.
                    if (Integer.parseInt(order.getSchemeId()) == 0)
                        order.setAmount(Double.valueOf(Double.valueOf(order.getQuantity()) * Double.parseDouble(order.getOfferPrice().toString())));
                    else
                        order.setAmount(Double.valueOf(Double.valueOf(order.getQuantity()) * Double.parseDouble(order.getSchemePrice().toString())));
                    // Each record carries the store's order thresholds from the arguments, with
                    // "0" when absent.
                    order.setMinAmount(minAmount);
                    order.setFreeAmount(freeAmount);
                    order.setDeliveryCharges(deliveryCharges);

                    order.setTechSpec(p.getTechSpec());
                    order.setProductPdf(p.getProductPdf());
                    order.setUnitRate(p.getUnitRate());
                    order.setOfferRate(p.getOfferRate());


                    // The new record goes to the end of the shared cart list.
                    AppUtils.cartItems.add(order);
                }
                // Refreshes the rows and reports the new totals after every change, including a
                // removal.
                productAdapter.notifyDataSetChanged();
                updateCartTotals();
            }
        }, new ProductAdapter2.DecrementListener() {
            @Override
            public void onCountChanged(Integer count, String position) {
                // The decrement handler does the same rebuild as the increment handler: drop all
                // records for the article, then add a fresh one when the quantity is still above
                // zero.
                Cart p = productAdapter.getProduct(count);

                for (int i = 0; i < AppUtils.cartItems.size(); i++) {
                    OrderRecord o = AppUtils.cartItems.get(i);
                    if (p.getArticleNo().equals(o.getArticleNo())) {

                        AppUtils.cartItems.remove(i--);

                    }
                }

                // Taking the quantity down to 0 leaves the article out of the cart.
                if (p.getQuantity() > 0) {
                    OrderRecord order = new OrderRecord();
                    order.setArticleNo(p.getArticleNo());
                    order.setArticleDesc(p.getArticleDesc());
                    order.setMake(p.getMake());
                    order.setModel(p.getModel());
                    order.setYear(p.getYear());
                    order.setOemNo(p.getOemNo());
                    order.setBrandName(p.getBrandName());
                    order.setSplitStoreNo(p.getSplitStoreNo());
                    order.setMoreImages(p.getMoreImages()); //prodImages added to "coupons"
                    order.setWhereUse(p.getWhereUse()); //whereUse added to "offers"
                    order.setFavoriteFlag(p.getFavoriteFlag());
                    order.setSingleImage(p.getSingleImage());
                    order.setUnit(p.getUnit());
                    order.setVolume(p.getVolume());
                    order.setUnitPrice(p.getUnitPrice());

                    order.setSchemeId(p.getSchemeId());
                    order.setSchemeName(p.getSchemeName());
                    order.setSchemePrice(p.getSchemePrice());


                    // slab pricing: pick the price of the slab that matches the quantity
                    if (p.getHasSlabsFlag().contains("Y")) {
                        // Same slab choice as in the increment handler: smallest-min price,
                        // largest-max price, or the first slab whose range holds the quantity.
                        int slabSize = p.getSlabs().size();
                        int min = 99999;
                        int max = 0;
                        String priceMin = "0.0";
                        String priceMax = "0.0";
                        for (int i = 0; i < slabSize; i++) {
                            CartItem2 cur = (CartItem2) p.getSlabs().get(i);
                            if (Integer.parseInt(cur.getMinQuantity()) < min) {
                                min = Integer.parseInt((cur.getMinQuantity()));
                                priceMin = cur.getSkOfferPrice();
                            }
                        }
                        for (int i = 0; i < slabSize; i++) {
                            CartItem2 cur = (CartItem2) p.getSlabs().get(i);
                            if (Integer.parseInt(cur.getMaxQuantity()) > max) {
                                max = Integer.parseInt(cur.getMaxQuantity());
                                priceMax = cur.getSkOfferPrice();
                            }
                        }

                        if (p.getQuantity() <= min) {
                            p.setOfferPrice(priceMin);
                        } else if (p.getQuantity() >= max) {
                            p.setOfferPrice(priceMax);
                        } else {
                            for (int i = 0; i < slabSize; i++) {
                                CartItem2 cur = (CartItem2) p.getSlabs().get(i);
                                if ((p.getQuantity() >= Integer.parseInt(cur.getMinQuantity())) && (p.getQuantity() <= Integer.parseInt(cur.getMaxQuantity()))) {
                                    p.setOfferPrice(cur.getSkOfferPrice());
                                    Log.v("slab", cur.getSkOfferPrice());
                                    break;
                                }
                            }
                        }


                    } else {
                        order.setOfferPrice(p.getOfferPrice());
                    }

                    order.setHasSlabsFlag(p.getHasSlabsFlag());
                    order.setSlabs(p.getSlabs());
                    order.setOfferPrice(p.getOfferPrice());
                    order.setQuantity(p.getQuantity());
                    order.setUnitRate(p.getUnitRate());
                    order.setOfferRate(p.getOfferRate());
                    order.setTechSpec(p.getTechSpec());
                    order.setProductPdf(p.getProductPdf());
                    order.setCaseSize(p.getCaseSize());
                    order.setGst(p.getGst());
                    order.setStoreNo(storeNo);
                    order.setStoreName(supplierNo);

                    // Scheme id 0 prices by offer price and any other id by scheme price; a
                    // non-numeric scheme id throws NumberFormatException.
                    if (Integer.parseInt(order.getSchemeId()) == 0)
                        order.setAmount(Double.valueOf(Double.valueOf(order.getQuantity()) * Double.parseDouble(order.getOfferPrice().toString())));
                    else
                        order.setAmount(Double.valueOf(Double.valueOf(order.getQuantity()) * Double.parseDouble(order.getSchemePrice().toString())));
                    order.setMinAmount(minAmount);
                    order.setFreeAmount(freeAmount);
                    order.setDeliveryCharges(deliveryCharges);

                    // The record is appended after the old ones were removed, so the cart keeps
                    // one record per article.
                    AppUtils.cartItems.add(order);
                }
                productAdapter.notifyDataSetChanged();
                updateCartTotals();
            }
        });
        productList.setAdapter(productAdapter);
        productList.setFooterDividersEnabled(true);
        // Requests the next page when the last row comes into view.
        productList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d("ListViewFragment", "onScroll()");

                //this code fetches items on scroll
                if ((firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0)) {
                    // The bottom is reached when first visible plus visible count equals the
                    // total; for example 14 + 6 = 20 rows. The loading gate is cleared before the
                    // request so further scroll events add no second footer and make no second
                    // call for that page.
                    if (loading) {
                        productList.addFooterView(footerView);
                        loading = false;
                        // The page number goes up before the URL is built, so the request asks for
                        // the next page; the error handler steps it back if the request fails.
                        currentPage++;
                        separator.setVisibility(View.GONE);
                        // The query carries category, store, page, business id, brand number and
                        // the signed-in customer number from the session.
                        fetchProducts(getString(R.string.domain_name) + getString(R.string.Products_For_Cat) + "?Merch_Cat=" + firstCatId + "&Store_No=" + storeNo + "&Page=" + currentPage + "&Business_ID=" + AppConstants.businessId + "&Brand_No=" + AppConstants.brandNo + "&Cust_No=" + customerSession.getCustomerNo());
                    }


                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A page that failed is asked for again on the user's next scroll.
                if (pageFailed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    // Clearing pageFailed first means later touches leave loading alone. Example:
                    // page 3 fails, currentPage drops to 2, a touch scroll sets loading, and
                    // reaching the bottom raises it to 3 and asks again.
                    pageFailed = false;
                    loading = true;
                }
            }
        });


    }

    /**
     * Returns "1" when any favorite has this article number, else "0"; the string is stored on the
     * product as its favorite flag.
     */
    public String getWishlistFlag(String productCode) {
        String flag = "0";
        for (int i = 0; i < AppUtils.favoriteItems.size(); i++) {
            if (AppUtils.favoriteItems.get(i).getArticleNo().equals(productCode)) {
                flag = "1";
                break;
            }
        }
        return flag;
    }

    /**
     * Implemented by the parent fragment; receives this store's cart record count and total
     * rounded to two decimals.
     */
    public interface OnTotalChangeListener {
        public void onTotalChanged(int count, Double total);

    }

    /**
     * All three buttons open one dialog built on the custom_filter layout. The filter button hides
     * the two price-order options and the sort button hides the price-range and name options,
     * while fab shows all four.
     */
    @Override
    public void onClick(View v) {
        if (v == fab || v == sortButton || v == filterButton) {
            filterMenu.setClosedOnTouchOutside(true);

            AppUtils.animateClick(v, getActivity());
            // The dialog is created around an empty FrameLayout and the layout is then inflated
            // into that frame, so the content appears inside the dialog.
            final android.support.v7.app.AlertDialog.Builder alertDialogBuilderUserInput = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme).setCancelable(true);
            final FrameLayout frameView = new FrameLayout(getActivity());
            alertDialogBuilderUserInput.setView(frameView);
            final android.support.v7.app.AlertDialog alertDialog = alertDialogBuilderUserInput.create();
            LayoutInflater inflater = alertDialog.getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.custom_filter, frameView);
            ImageView close = (ImageView) dialoglayout.findViewById(R.id.imclose);
            final RadioButton atoz, ztoa, price;
            final RadioGroup rg = (RadioGroup) dialoglayout.findViewById(R.id.rbtnfilter);
            final RadioButton rbtnname = (RadioButton) dialoglayout.findViewById(R.id.rbtnname);
            atoz = (RadioButton) dialoglayout.findViewById(R.id.rbtnatoz);
            ztoa = (RadioButton) dialoglayout.findViewById(R.id.rbtnztoa);
            price = (RadioButton) dialoglayout.findViewById(R.id.rbtnprice);
            TextView title = (TextView) dialoglayout.findViewById(R.id.textViewtitle);
            final TextView txtprice = (TextView) dialoglayout.findViewById(R.id.txtprice);
            final EditText etsearch = (EditText) dialoglayout.findViewById(R.id.etsearch);
            Button reset = (Button) dialoglayout.findViewById(R.id.btnreset);

            if (v == filterButton) {
                title.setText("Filter Products");
                atoz.setVisibility(View.GONE);
                ztoa.setVisibility(View.GONE);
            } else if (v == sortButton) {
                title.setText("Sort Products");
                price.setVisibility(View.GONE);
                rbtnname.setVisibility(View.GONE);

            }

            // A new range bar is made for each dialog, bounded by minPrice and maxPrice cut to
            // whole numbers, so 12.9 to 99.99 becomes 12 to 99; it sits in the radio group and
            // stays hidden until the price option is checked.
            final RangeSeekBar<Integer> rangeSeekBar = new RangeSeekBar<>(getActivity());


            rangeSeekBar.setRangeValues(minPrice.intValue(), maxPrice.intValue());
            rg.addView(rangeSeekBar);
            rangeSeekBar.setVisibility(View.GONE);
            final String[] items = new String[1];
            items[0] = "0.0";
            Log.d("Skbvalue", minPrice + "," + maxPrice);
            items[0] = String.valueOf(minPrice);
            // The label first shows the bar's full bounds; the range listener below replaces it as
            // the thumbs move.
            txtprice.setText("Product price between: " + getActivity().getString(R.string.Rs) + rangeSeekBar.getAbsoluteMinValue() + " To " + getActivity().getString(R.string.Rs) + rangeSeekBar.getAbsoluteMaxValue());

            // Checking the price option shows the bar and its label, and checking the name option
            // shows the search box; any other choice hides them.
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rbtnprice) {
                        rangeSeekBar.setVisibility(View.VISIBLE);
                        txtprice.setVisibility(View.VISIBLE);
                    } else {
                        rangeSeekBar.setVisibility(View.GONE);
                        txtprice.setVisibility(View.GONE);
                    }
                    if (checkedId == R.id.rbtnname) {
                        etsearch.setVisibility(View.VISIBLE);
                    } else
                        etsearch.setVisibility(View.GONE);
                }
            });

            rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener<Integer>() {
                @Override
                public void onRangeChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                    txtprice.setText("Product price between: " + getActivity().getString(R.string.Rs) + minValue + " To " + getActivity().getString(R.string.Rs) + maxValue);
                }
            });

            Button agree = (Button) dialoglayout.findViewById(R.id.btnsubmit);
            // Applies the checked option and closes the dialog; with none checked it only closes.
            agree.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    AppUtils.animateClick(v, getActivity());
                    products = allProducts;
                    // The atoz option sorts ascending by offer price read as a double, and ztoa
                    // sorts descending by comparing the second product's price to the first; each
                    // then runs the filter with an empty string.
                    if (atoz.isChecked()) {
                        productAdapter.sort(new Comparator<Cart>() {
                            public int compare(final Cart object1, final Cart object2) {
                                return Double.valueOf(object1.getOfferPrice().toString()).compareTo(Double.valueOf(object2.getOfferPrice().toString()));
                            }
                        });
                        productAdapter.getFilter().filter("");
                    } else if (ztoa.isChecked()) {
                        productAdapter.sort(new Comparator<Cart>() {
                            public int compare(final Cart object1, final Cart object2) {
                                Double price1 = Double.valueOf(object1.getOfferPrice().toString());
                                return Double.valueOf(object2.getOfferPrice().toString()).compareTo(price1);
                            }
                        });
                        productAdapter.getFilter().filter("");
                    } else if (price.isChecked()) {
                        // The price filter is sent as a "%" prefix and the chosen bounds, for
                        // example "%10,250".
                        productAdapter.getFilter().filter("%" + String.valueOf(rangeSeekBar.getSelectedMinValue()) + "," + String.valueOf(rangeSeekBar.getSelectedMaxValue()));

                    } else if (rbtnname.isChecked()) {

                        // The name filter passes the typed text as it is.
                        productAdapter.getFilter().filter(etsearch.getText().toString());
                    }

                    alertDialog.dismiss();

                }
            });
            // Like the refresh item, re-points products to allProducts, runs an empty filter and
            // refreshes the rows.
            reset.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    products = new ArrayList<>();
                    products = allProducts;
                    Log.d("Size", String.valueOf(products.size()));
                    products = allProducts;
                    productAdapter.getFilter().filter("");
                    productAdapter.notifyDataSetChanged();
                    alertDialog.dismiss();
                }
            });
            close.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Drags the view with the finger: on down it stores the offset from the raw touch point, on
     * move it places the view at raw position plus offset. Example: view x 100, touch x 130 gives
     * offset -30, and a move to 200 puts the view at 170. Down, move and up are consumed; other
     * actions return false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.v("onTouch", "touchlistener");
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                dragOffsetY = v.getY() - event.getRawY();
                dragOffsetX = v.getX() - event.getRawX();
                dragState = MotionEvent.ACTION_DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                v.setY(event.getRawY() + dragOffsetY);
                v.setX(event.getRawX() + dragOffsetX);
                dragState = MotionEvent.ACTION_MOVE;
                break;
            case MotionEvent.ACTION_UP:
                // An up that follows a down with no move in between is treated as a tap and only
                // logged.
                if (dragState == MotionEvent.ACTION_DOWN) {
                    Log.v("Clicked", "click");
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Each resume restarts from page 0: it clears the list the adapter shows, also emptying
     * allProducts when both refer to the same list, hides the buttons and fetches the first page,
     * which may come from the cache.
     */
    @Override
    public void onResume() {
        super.onResume();

        currentPage = 0;
        products.clear();
        productAdapter.notifyDataSetChanged();
        fab.setVisibility(View.INVISIBLE);
        filterMenu.setVisibility(View.INVISIBLE);
        Log.d("-----", "DynamicProductFragment ---> Full date & time before WS call:" + new SimpleDateFormat("EEE, d MMM yyyy, HH:mm:ss.SSS").format(Calendar.getInstance().getTime()));
        fetchProducts(getString(R.string.domain_name) + getString(R.string.Products_For_Cat) + "?Merch_Cat=" + firstCatId + "&Store_No=" + storeNo + "&Page=" + currentPage + "&Business_ID=" + AppConstants.businessId + "&Brand_No=" + AppConstants.brandNo + "&Cust_No=" + customerSession.getCustomerNo());

    }
}
