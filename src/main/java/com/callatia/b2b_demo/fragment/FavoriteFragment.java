/*
 * Shows the user's favourite items from the shared AppUtils.favoriteItems list as an expandable
 * list, with one group per store and the matching items as its children. onActivityCreated builds
 * a Shipment for each distinct store number and copies the store details into it. It turns each
 * matching OrderRecord into a Cart with its cart quantity, discount and slab-based offer price,
 * then hands the groups to a CartExpandAdapter. Only one group stays expanded at a time, tracked
 * in selectedGroup, and the free-delivery text follows that group. The favourites are posted to
 * the server on every resume and, for logged-in users, when the view is destroyed; the host must
 * be a MainActivity.
 */
package com.callatia.b2b_demo.fragment;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AnimatedExpandableListView;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.ConnectivityChecker;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.CartExpandAdapter;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.Cart;
import com.callatia.b2b_demo.model.CartItem2;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.b2b_demo.model.Shipment;
import com.callatia.s244_myfamilymart.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class FavoriteFragment extends android.support.v4.app.Fragment implements View.OnClickListener {


    com.callatia.b2b_demo.adapter.CartExpandAdapter cartAdapter;

    TextView toolbarTitle, errorMessage,freeDeliveryText,cartText;
    Button submitButton;
    RelativeLayout progressLayout,gotoCartLayout;
    RelativeLayout errorLayout, emptyCartLayout;
    AnimatedExpandableListView cartList;

    /**
     * A fresh list replaces this one for every store group, so after building it holds only the
     * last group's items.
     */
    ArrayList<Cart> cartItems;
    /**
     * Holds one Shipment per store, in the order distinctTypes returns; the adapter and its empty
     * callback both read this same list.
     */
    ArrayList<Shipment> cartGroups;

    /**
     * Global Variabes
     */
    SessionManager sessionManager;
    /**
     * Used as the title in onActivityCreated, then replaced by the Favorite string when onResume
     * runs.
     */
    public String cartType = "My Cart";
    /**
     * A value of -1 means no group is expanded; onActivityCreated sets it to 0 after expanding the
     * first group.
     */
    private int selectedGroup = -1;
    ConnectivityChecker connectivityChecker;

    public FavoriteFragment() {

    }

    /**
     * Returns the records' store numbers with the current store (AppConstants.storeNo) first if
     * any record has it, followed by the rest in first-seen order.
     */
    private ArrayList<String> distinctTypes(ArrayList<OrderRecord> cartItems) {
        HashSet<OrderRecord> hashSet = new HashSet<OrderRecord>(cartItems);
        ArrayList<String> uniqueTypes = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        for (OrderRecord record : cartItems) {
            if (record.getStoreNo().equals(AppConstants.storeNo)) {
                // Only the first match is added, because the break ends the scan.
                types.add(record.getStoreNo());
                break;
            }
        }
        for (OrderRecord record : cartItems) {
            if (types.equals(record.getStoreNo())) {
                ;
            } else {
                types.add(record.getStoreNo());
            }
        }
        // The LinkedHashSet drops repeats and keeps first-seen order. For example, records from
        // stores A, B, A with current store B give types [B, A, B, A] and the result [B, A].
        Set<String> setUniqueTypes = new LinkedHashSet<>(types);
        for (String galleryType : setUniqueTypes) {
            uniqueTypes.add(galleryType);
        }
        return uniqueTypes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                         Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorite,
                container, false);
        toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
        setHasOptionsMenu(true);
        submitButton = (Button) view.findViewById(R.id.btnsubmit);
        progressLayout = (RelativeLayout) view
                .findViewById(R.id.progrssbarload);
        errorLayout = (RelativeLayout) view
                .findViewById(R.id.errorlayout);
        errorMessage = (TextView) view.findViewById(R.id.txterrormsg);
        emptyCartLayout = (RelativeLayout) view.findViewById(R.id.emptycart);
        cartList = (AnimatedExpandableListView) view
                .findViewById(R.id.listpost);
        connectivityChecker = new ConnectivityChecker(getActivity());
        sessionManager = new SessionManager(getActivity());
        freeDeliveryText = (TextView) view.findViewById(R.id.txtfree);
        cartText = (TextView) view.findViewById(R.id.txtcart);
        gotoCartLayout = (RelativeLayout) view.findViewById(R.id.gotocart);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(false);
    }

    /**
     * Searches the shared cart linearly by article number and returns the first match's quantity,
     * or 0 for an item not in the cart.
     */
    public Integer findQuantity(String itemCode) {
        Integer quantity = 0;
        for (int i = 0; i < AppUtils.cartItems.size(); i++) {
            if (AppUtils.cartItems.get(i).getArticleNo().equals(itemCode)) {
                quantity = AppUtils.cartItems.get(i).getQuantity();
                break;
            }
        }
        return quantity;
    }


    public void saveFavoriteCart() {

        MainActivity activity = (MainActivity) getActivity();
        // The request body is built from the favourites list by the host activity, which must be a
        // MainActivity or the cast above throws.
        JSONObject jsonObject = activity.buildCartJson(AppUtils.favoriteItems);
        Log.d("-----", "generate_save_cart_json in FavoriteFragment:" + (activity.buildCartJson(AppUtils.favoriteItems)).toString());

        // method 1 = POST
        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST, getString(R.string.domain_name) + getString(R.string.Save_Favorite)
                + AppConstants.buildParams(AppConstants.companyId, AppConstants.userId), jsonObject, new com.android.volley.Response.Listener<JSONObject>() {

            // The response is ignored, so neither success nor failure changes the screen.
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {

                try {
                    // Failures are only logged, and any exception thrown while logging is
                    // swallowed.
                    com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                } catch (Exception e) {
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {

                return AppUtils.getAuthHeaders();
            }
        };
        int socketTimeout = 50000; // 50 seconds
        // The first attempt waits 50 s, and the one retry waits 100 s because the 1.0 multiplier
        // doubles the timeout.
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout,
                1,
                1.0f);
        request.setRetryPolicy(policy);
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request);
    }

    public void showFreeDelivery(int group)
    {

        if (group>=0){
            // Indexes cartGroups directly, so group must be below its size; a negative group
            // leaves the text as it was.
            freeDeliveryText.setText("Free delivery order above "+getString(R.string.Rs)+cartGroups.get(group).getFreeAmount());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("type", cartType);
        ((MainActivity) getActivity()).setToolbarTitle(cartType);
        // With no favourites only the empty layout shows; the list gets no adapter in this branch,
        // though the listeners below are still attached.
        if (AppUtils.favoriteItems.size() <= 0) {
            emptyCartLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            freeDeliveryText.setVisibility(View.GONE);
            gotoCartLayout.setVisibility(View.GONE);
        } else {

            gotoCartLayout.setVisibility(View.VISIBLE);
            freeDeliveryText.setVisibility(View.GONE);
            emptyCartLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            // The groups are rebuilt from scratch each time this method runs.
            cartGroups = new ArrayList<>();
            cartItems = new ArrayList<>();
            Log.d("cart", String.valueOf(AppUtils.favoriteItems.size()));
            ArrayList<String> companies = distinctTypes(AppUtils.favoriteItems);
            for (int i = 0; i < companies.size(); i++) {
                Log.d("cartfilter", companies.get(i).toString());
            }

            for (int i = 0; i < companies.size(); i++) {
                Shipment shipment = new Shipment();
                shipment.setStoreNo(companies.get(i));

                Double subTotal = 0.0;
                cartItems = new ArrayList<>();


                for (int j = 0; j < AppUtils.favoriteItems.size(); j++) {
                    OrderRecord record = AppUtils.favoriteItems.get(j);
                    if (record.getStoreNo().equals(shipment.getStoreNo())) {
                        // Store fields are copied from every matching record, so the Shipment ends
                        // up with the values of the last matching one.
                        shipment.setStoreName(record.getStoreName());
                        shipment.setCompanyLogo(record.getCompanyLogo());
                        shipment.setCompanyAddress(record.getCompanyAddress());
                        shipment.setCompanyPhone(record.getCompanyPhone());

                        shipment.setMinAmount(record.getMinAmount());
                        shipment.setMaxOrderAmount(record.getMaxOrderAmount());
                        shipment.setDeliveryDays(record.getDeliveryDays());
                        shipment.setDeliverySlot(record.getDeliverySlot());

                        shipment.setDeliveryCharges(record.getDeliveryCharges());
                        shipment.setFreeAmount(record.getFreeAmount());

                        Cart cart = new Cart();
                        cart.setArticleDesc(record.getArticleDesc());
                        cart.setSingleImage(record.getSingleImage());
                        cart.setBrandName(record.getBrandName());
                        cart.setMake(record.getMake());
                        cart.setUnit(record.getUnit());
                        cart.setVolume(record.getVolume());
                        cart.setTechSpec(record.getTechSpec());
                        cart.setArticleNo(record.getArticleNo());
                        // The quantity comes from the shared cart, not from the favourite record,
                        // and is 0 when the item is not in the cart.
                        cart.setQuantity(findQuantity(record.getArticleNo()));
                        cart.setUnitPrice(record.getUnitPrice());
                        cart.setOfferPrice(record.getOfferPrice());
                        cart.setSchemeId(record.getSchemeId());
                        cart.setSchemeName(record.getSchemeName());
                        cart.setSchemePrice(record.getSchemePrice());

                        cart.setOemNo(record.getOemNo());
                        cart.setGst(record.getGst());
                        cart.setCaseSize(record.getCaseSize());
                        cart.setModel(record.getModel());
                        cart.setYear(record.getYear());
                        cart.setSplitStoreNo(record.getSplitStoreNo());
                        cart.setUnitRate(record.getUnitRate());
                        cart.setOfferRate(record.getOfferRate());
                        cart.setProductPdf(record.getProductPdf());
                        // The subtotal adds each record's stored amount, not quantity × price.
                        subTotal = subTotal + record.getAmount();

                        Double discount = 0.0;
                        try {
                            // promoType must be numeric; a non-number leaves the discount at 0.
                            Integer promoType = Integer.parseInt(record.getSchemeId());
                            // Gives the percentage off the unit price, using the offer price when
                            // the scheme id is 0 and the scheme price for any other number. For
                            // example, unit price 200, offer price 150 and scheme id 0 give 100 −
                            // 150·100/200 = 25.
                            discount = 100.0 - ((promoType == 0) ? ((Double.valueOf(record.getOfferPrice())) * 100 / Double.valueOf(record.getUnitPrice())) : (Double.valueOf(record.getSchemePrice()) * 100 / Double.valueOf(record.getUnitPrice())));
                        } catch (NumberFormatException e) {
                            discount = 0.0;
                        }
                        // The result is formatted to two decimals, so 25 becomes "25.00"; this
                        // pattern prints a zero discount as ".00".
                        cart.setDiscount(String.valueOf(new DecimalFormat("#.00").format(discount)));
                        // Every item on this screen is flagged as a favourite.
                        cart.setFavoriteFlag("1");
                        cart.setOutOfStockFlag(record.getOutOfStockFlag());
                        cart.setSlabs(record.getSlabs());
                        cart.setMoreImages(record.getMoreImages());
                        cart.setWhereUse(record.getWhereUse());
                        cart.setHasSlabsFlag(record.getHasSlabsFlag());

                        // Wholesale items take their unit price from the quantity slab they fall in
                        if(record.getHasSlabsFlag().contains("Y")){
                            // The first pass finds the slab with the smallest minimum quantity and
                            // the second the slab with the largest maximum; their prices act as
                            // the floor and ceiling prices. With no slabs, the limits stay at
                            // 99999 and 0 and both prices stay "0.0", so the offer price becomes
                            // "0.0".
                            int len = (record.getSlabs()).size();
                            String slab1_amount="0.0";
                            int min_lower_limit = 99999;
                            for(int b1 = 0; b1<len;b1++)
                            {
                                CartItem2 ci2 = (CartItem2) record.getSlabs().get(b1);
                                // parseInt throws on a non-numeric limit, and only
                                // NumberFormatException from the discount step above is caught.
                                if (Integer.parseInt(ci2.getMinQuantity())<min_lower_limit)
                                {
                                    min_lower_limit = Integer.parseInt(ci2.getMinQuantity());
                                    slab1_amount =  ci2.getSkOfferPrice();
                                }
                            }

                            String slabN_amount="0.0";
                            int max_upper_limit=0;
                            for(int b2 = 0; b2<len;b2++)
                            {
                                CartItem2 ci2 = (CartItem2) record.getSlabs().get(b2);
                                if (Integer.parseInt(ci2.getMaxQuantity())>max_upper_limit)
                                {
                                    max_upper_limit = Integer.parseInt(ci2.getMaxQuantity());
                                    slabN_amount =  ci2.getSkOfferPrice();
                                }
                            }

                            // This uses the favourite record's own quantity, unlike the cart
                            // quantity used earlier. For example, with slabs 1–9 at 100, 10–49 at
                            // 90 and 50–999 at 80, quantity 1 gives 100, quantity 20 gives 90
                            // through the loop, and 999 or more gives 80.
                            if(record.getQuantity()<=min_lower_limit) {
                                // This writes into the shared favourite record, so the chosen
                                // price stays in AppUtils.favoriteItems after this screen.
                                record.setOfferPrice(slab1_amount);
                            }
                            else if (record.getQuantity() < max_upper_limit)
                            {
                                // A quantity that falls in a gap between slabs matches none of
                                // them, which leaves the offer price as it was.
                                for(int b = 0; b<len;b++)
                                {
                                    CartItem2 ci = (CartItem2) record.getSlabs().get(b);
                                    if (record.getQuantity()>=Integer.parseInt(ci.getMinQuantity()) &&
                                            record.getQuantity()<=Integer.parseInt(ci.getMaxQuantity())
                                            )
                                    {
                                        record.setOfferPrice(ci.getSkOfferPrice());
                                        Log.v("slab",ci.getSkOfferPrice());
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                record.setOfferPrice(slabN_amount);
                            }
                        }

                        // The price is read again so the cart shows the slab price; the discount
                        // above was worked out from the price before slab selection.
                        cart.setOfferPrice(record.getOfferPrice());
                        cartItems.add(cart);
                    }
                }
                shipment.setSubTotal(subTotal);
                shipment.setItems(cartItems);
                cartGroups.add(shipment);

            }
            progressLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);

            // The callback reads the same cartGroups list the adapter received and hides the
            // go-to-cart bar once that list is empty.
            cartAdapter = new CartExpandAdapter(getActivity(), cartGroups, new CartExpandAdapter.OnCartEmptyListener() {
                @Override
                public void onEmpty() {
                    Log.d("groupsize",String.valueOf(cartGroups.size()));
                    if (cartGroups.size()<=0)
                    {
                        emptyCartLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                    }
                    gotoCartLayout.setVisibility((cartGroups.size()<=0)?View.GONE:View.VISIBLE);
                }
            });
            cartList.setAdapter(cartAdapter);
            cartList.setGroupIndicator(null);
            cartList.setVisibility(View.VISIBLE);
            // A non-empty favourites list always yields at least one store, so group 0 exists.
            cartList.expandGroup(0);
            selectedGroup = 0;
            showFreeDelivery(selectedGroup);
        }
        cartList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

            }
        });
// Listview on childclick listener
        cartList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                return false;
            }
        });

        // ExpandableListView Group expanded listener
        cartList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Works as an accordion: opening a group collapses the previously selected one,
                // and clicking the group that is already open changes nothing.
                if (!cartList.isGroupExpanded(groupPosition)) {
                    cartList.expandGroupAnimated(groupPosition);

                    if (selectedGroup != -1) {
                        cartList.collapseGroupAnimated(selectedGroup);
                    }
                    selectedGroup = groupPosition;
                    parent.setSelection(groupPosition);
                }
                showFreeDelivery(selectedGroup);
                // Returning true consumes the click, so the list's own expand and collapse toggle
                // never runs.
                return true;

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryFragment categoryFragment = new CategoryFragment();
                android.support.v4.app.FragmentTransaction transaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

                // The content frame is replaced and the change goes on the back stack, so pressing
                // back returns to the favourites.
                transaction.replace(R.id.frame, categoryFragment);
                transaction.addToBackStack((String) null);
                transaction.commit();
            }
        });


        cartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CartFragment cartFragment = new CartFragment();
                ((MainActivity)getActivity()).showFragment(cartFragment);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // On destroy the favourites are saved only for logged-in users, while onResume() saves on
        // every resume regardless of login state.
        if(sessionManager.isLoggedIn()){
            saveFavoriteCart();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // This overrides the cartType title set in onActivityCreated, which runs before onResume.
        toolbarTitle.setText(getString(R.string.Favorite));
        saveFavoriteCart();
    }
}
