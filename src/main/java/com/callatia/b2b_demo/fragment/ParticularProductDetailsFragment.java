/*
 * Shows one product's details from the argument Bundle and lets the user set an order quantity for
 * it, keeping the shared cart list AppUtils.cartItems in step. onCreate copies the arguments into
 * fields. onCreateView binds those fields to views, sets up the scheme, spec, PDF and favourite
 * displays, and wires the plus, minus and typed-count controls. Each quantity change removes the
 * article's cart record and, for a count above zero, builds a new OrderRecord priced from the
 * quantity slabs in AppConstants.slabList; updateCartSummary then re-totals the cart bar. The
 * favourite icon adds or removes a record in AppUtils.favoriteItems, and an inner pager adapter
 * shows the product images.
 */
package com.callatia.b2b_demo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Activity.ViewPdfActivity;
import com.callatia.b2b_demo.model.Invoice;
import com.callatia.b2b_demo.model.Cart;
import com.callatia.s244_myfamilymart.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * State lives in package-private fields: onCreate fills the strings from the arguments and
 * onCreateView fills the views. The cart and favourite lists edited here are static fields of
 * AppUtils, so the edits outlast this fragment and its views.
 */
public class ParticularProductDetailsFragment extends Fragment implements Serializable {

    com.callatia.b2b_demo.Util.SessionManager helper;
    /**
     * These values are copied from the argument Bundle in onCreate. offerPrice is the only one
     * rewritten later: each quantity change on a slabbed product replaces it with the matching
     * slab price, and the new cart record's offer price and amount are taken from it.
     */
    String articleNo, articleDesc, storeCode, caller, make, model, year, oemNo, brandName, splitStoreNo, volume, unit, price,
            offerPrice, singleImage, techSpec, pdfLink,unitRate,offerRate,caseSize,gst, discount, favStatus, outOfStock, schemeId,
            schemePrice, schemeName, hasSlabsFlag;
    TextView articleNameView, volumeView, unitView, caseSizeView, caseSizeLabelView, mrpLabelView, unitRateView,
            rateLabelView, offerRateView, caseLabelView, priceView, gstLabelView, gstView, percentageLabelView, pdfView, minusView, plusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView dereferences caller, favStatus, schemePrice, schemeId, techSpec, pdfLink
        // and articleNo, so the fragment must be created with arguments that carry all of them.
        if(getArguments() != null){
            caller = getArguments().getString("caller");
            articleNo = getArguments().getString("articleNo");
            articleDesc = getArguments().getString("articleDesc");
            make = getArguments().getString("make");
            model = getArguments().getString("model");
            year = getArguments().getString("year");
            oemNo = getArguments().getString("oemno");
            brandName = getArguments().getString("brandname");
            splitStoreNo = getArguments().getString("split_store_no");
            volume = getArguments().getString("volume");
            unit = getArguments().getString("unit");
            price = getArguments().getString("price");
            offerPrice = getArguments().getString("offer");
            schemeId = getArguments().getString("scheme_id");
            schemePrice = getArguments().getString("scheme_price");
            schemeName = getArguments().getString("scheme_name");
            singleImage = getArguments().getString("singleImg");
            // getInt yields 0 when prod_count is absent, and onCreateView treats 0 as an empty
            // quantity.
            prodCount = getArguments().getInt("prod_count");
            techSpec = getArguments().getString("tech_spec");
            pdfLink = getArguments().getString("prod_pdf");
            unitRate = getArguments().getString("unit_rate");
            offerRate = getArguments().getString("offer_rate");
            caseSize = getArguments().getString("case_size");
            gst = getArguments().getString("gst");
            discount = getArguments().getString("discount");
            favStatus = getArguments().getString("fav_status");
            outOfStock = getArguments().getString("out_of_stock");
            hasSlabsFlag = getArguments().getString("has_slabs_flag");
            // These replace the empty lists set at declaration. arrayOfImages must be present,
            // because onCreateView and the pager adapter call images.size() directly.
            slabs = getArguments().getStringArrayList("arrayOfSlabs");
            images = getArguments().getStringArrayList("arrayOfImages");
            // Only these two caller values store the full item. Code that later reads
            // multiProductItem or childCartItem chooses between them on caller alone, so any other
            // caller leaves both items null.
            if (caller.equals("MultiProductAdapter")){
                multiProductItem = (Cart) getArguments().getSerializable("item");
            }
            if (caller.equals("ChildCartAdapter")){
                childCartItem = (Invoice) getArguments().getSerializable("item");
            }
        }
    }
    private View rootView;
    private Context context;
    TextView detailsLabelView, detailsView, schemePriceView, schemeNameView, tagView, makeView, modelView, yearView,
    oemNoView, brandView;
    EditText countEdit;
    RelativeLayout cartLayout, cartOverlayLayout;
    LinearLayout vehicleDetailsLayout;
    /**
     * updateCartSummary resets cartTotal and re-sums it on every call, so it carries no running
     * state from one call to the next.
     */
    Double costPrice = 0.0, mrpPrice = 0.0,cartTotal = 0.0;
    TextView minShopView, minShop1View;
    FrameLayout checkoutFrame;
    /**
     * quantity mirrors the number in countEdit. The plus and minus handlers change quantity first
     * and then write it to the field, while the text watcher reads it back from the field.
     */
    int quantity,cartQuantity = 0;
    ImageView cartImage, favImage;
    TextView cartCountView, cartTotalView, whereUseView;
    Button checkoutButton;
    /**
     * images decides the pager content: one page per URL when the list is non-empty, otherwise a
     * single page showing singleImage.
     */
    ArrayList<String> slabs = new ArrayList<String>(), images = new ArrayList<String>();
    List<Cart> items = new ArrayList<Cart>();
    /**
     * At most one of these is set in onCreate, chosen by caller. The where-used link, the cart
     * records and the favourite toggle each read whichever item caller names.
     */
    Cart multiProductItem;
    Invoice childCartItem;
    ViewPager productImagePager;
    com.callatia.b2b_demo.fragment.ParticularProductDetailsFragment.ProductImagePagerAdapter productImagePagerAdapter;
    android.support.v4.view.PagerAdapter infiniteAdapter;
    TabLayout tabLayout;
    /**
     * This is the starting count for the article, read from prod_count and applied to countEdit
     * near the end of onCreateView.
     */
    int prodCount;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView =  inflater.inflate(R.layout.fragment_particular_product_details, container, false);
        context = getActivity();
        helper = new com.callatia.b2b_demo.Util.SessionManager(getActivity());
        setHasOptionsMenu(true);

        favImage = (ImageView)rootView.findViewById(R.id.txtfav);
        pdfView = (TextView)rootView.findViewById(R.id.txtpdf);
        cartTotalView = (TextView)rootView.findViewById(R.id.txttotal);
        cartImage = (ImageView)rootView.findViewById(R.id.imgcart);
        plusView = (TextView)rootView.findViewById(R.id.imgplus);
        cartCountView = (TextView)rootView.findViewById(R.id.txtcount);
        countEdit = (EditText)rootView.findViewById(R.id.edtcount);
        minusView = (TextView)rootView.findViewById(R.id.imgminus);
        checkoutButton = (Button)rootView.findViewById(R.id.btncheckout);
        whereUseView = (TextView)rootView.findViewById(R.id.txtWhereUse);
        minShopView = (TextView)rootView.findViewById(R.id.txtmin_shop);
        gstLabelView = (TextView)rootView.findViewById(R.id.tv_GSTlabel);
        mrpLabelView = (TextView)rootView.findViewById(R.id.tv_MRPlabel);
        articleNameView = (TextView)rootView.findViewById(R.id.tv_articleName);
        cartLayout = (RelativeLayout)rootView.findViewById(R.id.cartlayout);
        unitView = (TextView)rootView.findViewById(R.id.tv_unitLabel);
        minShop1View = (TextView)rootView.findViewById(R.id.txtmin_shop1);
        rateLabelView = (TextView)rootView.findViewById(R.id.tv_RateLabel);
        caseLabelView = (TextView)rootView.findViewById(R.id.tv_CaseLabel);
        makeView = (TextView)rootView.findViewById(R.id.Vehicle_Make_tv);
        modelView = (TextView)rootView.findViewById(R.id.Vehicle_Model_tv);
        yearView = (TextView)rootView.findViewById(R.id.Vehicle_Year_tv);
        oemNoView = (TextView)rootView.findViewById(R.id.Vehicle_OEMNO_tv);
        brandView = (TextView)rootView.findViewById(R.id.Vehicle_Brand_Name);
        gstView = (TextView)rootView.findViewById(R.id.tv_articleGST);
        checkoutFrame = (FrameLayout)rootView.findViewById(R.id.framecheckout);
        detailsLabelView = (TextView)rootView.findViewById(R.id.tv_DetailsLabel);
        priceView = (TextView)rootView.findViewById(R.id.tv_articlePrice);
        volumeView = (TextView)rootView.findViewById(R.id.tv_articleVolume);
        caseSizeLabelView = (TextView)rootView.findViewById(R.id.tv_CasesizeLabel);
        detailsView = (TextView)rootView.findViewById(R.id.tv_articleDetails);
        caseSizeView = (TextView)rootView.findViewById(R.id.tv_articleCasesize);
        unitRateView = (TextView)rootView.findViewById(R.id.tv_articleUnitrate);
        percentageLabelView = (TextView)rootView.findViewById(R.id.tv_percentageLabel);
        vehicleDetailsLayout = (LinearLayout)rootView.findViewById(R.id.Vehicle_Details_RL);
        offerRateView = (TextView)rootView.findViewById(R.id.tv_articleOfferRate);
        cartOverlayLayout = (RelativeLayout)rootView.findViewById(R.id.cart_overlay_layout);
        schemePriceView = (TextView)rootView.findViewById(R.id.txtschemeprice);
        schemeNameView = (TextView)rootView.findViewById(R.id.txtschemename);
        // A TextView animates a marquee only while it is selected, so this lets the scheme name
        // scroll if the layout gives it marquee ellipsizing.
        schemeNameView.setSelected(true);
        tagView = (TextView)rootView.findViewById(R.id.txttag);
        // The view starts hidden. Its listener still opens WhereUseFragment with the same caller
        // and item if the view is made visible.
        whereUseView.setVisibility(View.GONE);
        whereUseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the caller tag and its matching item. For any other caller the Bundle
                // is passed on empty. The host activity must be a MainActivity because of the
                // cast.
                Bundle detailsFragmentBundle = new Bundle();
                if (caller.equals("MultiProductAdapter")){
                    detailsFragmentBundle.putString("caller", "MultiProductAdapter");
                    detailsFragmentBundle.putSerializable("item", multiProductItem);
                }
                if (caller.equals("ChildCartAdapter")){
                    detailsFragmentBundle.putString("caller", "ChildCartAdapter");
                    detailsFragmentBundle.putSerializable("item", childCartItem);
                }
                ((MainActivity)getActivity()).showFragmentWithArgs(new WhereUseFragment(), detailsFragmentBundle);
            }
        });
        // Brand and part-number views start hidden, although their text is still filled in below.
        brandView.setVisibility(View.GONE);
        oemNoView.setVisibility(View.GONE);

        // This first refresh shows the cart as it stands before this screen's own count is
        // applied. The call at the end of onCreateView refreshes it again after the starting count
        // has passed through the text watcher.
        updateCartSummary();
        Log.d("-----", "item in ParticularProductDetailsFragment:" + multiProductItem);
        Log.d("-----", "item1 in ParticularProductDetailsFragment:" + childCartItem);
        // The favourite icon is hidden for the FSO and DO login types and shown for every other
        // loginType value.
        if (com.callatia.b2b_demo.Util.AppConstants.loginType.equals("FSO") || com.callatia.b2b_demo.Util.AppConstants.loginType.equals("DO")){
            favImage.setVisibility(View.GONE);
        } else {
            favImage.setVisibility(View.VISIBLE);
        }
        // Only the exact string "1" shows the filled icon. The click handler instead tests the
        // item's own flag with contains("0").
        if (favStatus.equals("1")) {
            favImage.setImageResource(R.drawable.favorite);
        } else {
            favImage.setImageResource(R.drawable.heart);
        }

        articleNameView.setText(articleDesc);
        makeView.setText(make);
        modelView.setText(model);
        yearView.setText(year);
        oemNoView.setText(context.getString(R.string.PartNumber) + " " + oemNo);
        brandView.setText(brandName);
        volumeView.setText(volume);
        unitView.setText(unit);
        caseSizeView.setText(caseSize);
        // Rates and the offer price are shown as the raw argument strings after the currency
        // prefix, with no number formatting. Only the scheme price below is reformatted.
        unitRateView.setText(getString(R.string.Rs) + unitRate);
        offerRateView.setText(getString(R.string.Rs) + offerRate);
        priceView.setText(getString(R.string.Rs) + offerPrice);
        // schemePrice must parse as a number even when there is no scheme, because the label is
        // built before schemeId is checked. The "#.00" pattern keeps two decimals and drops a
        // leading zero: 12.5 becomes "12.50" and 0.5 becomes ".50".
        Double schemePrice1 = Double.parseDouble(schemePrice);
        DecimalFormat df = new DecimalFormat("#.00");
        schemePriceView.setText(getActivity().getString(R.string.Scheme) + " " + getActivity().getString(R.string.Rs) + df.format(schemePrice1));
        schemeNameView.setText(schemeName);
        // Paint flags are reset to none here. Line-through is added back only when a scheme
        // applies.
        priceView.setPaintFlags(0);
        priceView.invalidate();

        // schemeId must be an integer string. Zero means no scheme, so the scheme views are hidden
        // and the offer price shows plain. Any other id strikes through the offer price and shows
        // the scheme name, price and tag. The cart amount built later then uses schemePrice
        // instead of offerPrice.
        if (Integer.parseInt(schemeId) == 0){
            schemeNameView.setVisibility(View.GONE);
            schemePriceView.setVisibility(View.GONE);
            tagView.setVisibility(View.GONE);

            priceView.setPaintFlags(0);
            priceView.invalidate();
        } else {
            priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            schemeNameView.setVisibility(View.VISIBLE);
            schemePriceView.setVisibility(View.VISIBLE);
            tagView.setVisibility(View.VISIBLE);
        }

        gstView.setText(gst);
        // An empty techSpec hides the details label and body together. Any other value shows both,
        // with the spec text.
        if (techSpec.equals("")) {
            detailsLabelView.setVisibility(View.GONE);
            detailsView.setVisibility(View.GONE);
        } else {
            detailsLabelView.setVisibility(View.VISIBLE);
            detailsView.setVisibility(View.VISIBLE);
            detailsView.setText(techSpec);
        }

        Log.d("---","pdf_data in product details fragment:" +pdfLink);
        // The PDF view is shown only for a non-empty link. Its text is drawn with the
        // fontawesome.ttf asset font set just below.
        if (pdfLink.equals("")) {
            pdfView.setVisibility(View.GONE);
        } else {
            pdfView.setVisibility(View.VISIBLE);
        }
        Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fontawesome.ttf");
        pdfView.setTypeface(myFont);
        pdfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ViewPdfActivity and passes the link as the pdf_link extra.
                Intent intent = new Intent(getActivity(),ViewPdfActivity.class);
                intent.putExtra("pdf_link",pdfLink);
                getActivity().startActivity(intent);
            }
        });

        // The store number is read once, here. Every cart record built later on this screen
        // carries this value, not one re-read at tap time.
        storeCode = com.callatia.b2b_demo.Util.AppConstants.storeNo;


        Log.i("---arrayOfImagesParent", String.valueOf(images.size()));
        Log.i("-----articleNo", articleNo);
        Log.i("-----articleDesc", articleDesc);
        Log.i("-----tech_spec", techSpec);
        Log.i("-----arrayOfSlabs", slabs.toString());
        Log.i("-----arrayOfImages", images.toString());
        Log.i("-----temp_prod_slabs", com.callatia.b2b_demo.Util.AppConstants.slabList.toString());

        productImagePager = (ViewPager)rootView.findViewById(R.id.as_view_pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        // The child fragment manager keeps the image pages owned by this fragment, so they go when
        // it does.
        productImagePagerAdapter = new ProductImagePagerAdapter(getChildFragmentManager());
        infiniteAdapter = new com.antonyt.infiniteviewpager.InfinitePagerAdapter(productImagePagerAdapter);

        // With images, the TabLayout is linked to the pager and shows one tab per page. Without
        // images it is hidden, and the adapter's single page shows singleImage.
        if(images.size()>0){
            tabLayout.setVisibility(View.VISIBLE);
            productImagePager.setAdapter(productImagePagerAdapter);
            tabLayout.setupWithViewPager(productImagePager);
        }else {
            tabLayout.setVisibility(View.GONE);
            productImagePager.setAdapter(productImagePagerAdapter);
        }

        // Each tap adds one unit and rebuilds this article's cart record from scratch, pricing it
        // from the slabs when the product has them.
        plusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quantity++;
                // setText fires the TextWatcher below, which already removes and re-adds the
                // record for the new count. The removal loop that follows replaces that record
                // again, so the cart still ends with one entry for the article.
                countEdit.setText(String.valueOf(quantity));
                countEdit.setSelection(countEdit.getText().length());
                // The cart bar is made visible at once. updateCartSummary at the end sets the same
                // state from the cart contents.
                cartOverlayLayout.setVisibility(View.GONE);
                cartLayout.setVisibility(View.VISIBLE);

                // remove existing list item object before adding to list
                for (int i=0;i<com.callatia.b2b_demo.Util.AppUtils.cartItems.size();i++){
                    com.callatia.b2b_demo.model.OrderRecord item = com.callatia.b2b_demo.Util.AppUtils.cartItems.get(i);
                    if (articleNo.equals(item.getArticleNo())){
                        // remove(i--) steps the index back after each removal, so the element that
                        // slid into slot i is checked too. Every entry with this article number is
                        // dropped, not just the first.
                        com.callatia.b2b_demo.Util.AppUtils.cartItems.remove(i--);
                    }
                }
                if (quantity > 0){
                    // The new record is filled from this screen's fields. Nothing is carried over
                    // from the record that was just removed.
                    com.callatia.b2b_demo.model.OrderRecord product = new com.callatia.b2b_demo.model.OrderRecord();
                    product.setArticleNo(articleNo);
                    product.setArticleDesc(articleDesc);
                    product.setMake(make);
                    product.setModel(model);
                    product.setYear(year);
                    product.setOemNo(oemNo);
                    product.setBrandName(brandName);
                    product.setSplitStoreNo(splitStoreNo);
                    product.setFavoriteFlag(favStatus);
                    product.setSingleImage(singleImage);
                    product.setUnit(unit);
                    product.setVolume(volume);
                    product.setUnitPrice(price);
                    // hasSlabsFlag is tested with contains, so any value that holds a capital Y
                    // counts as slabbed. The slabs come from the shared AppConstants.slabList, not
                    // from the slabs argument list.
                    if (hasSlabsFlag.contains("Y")){

                        int slabSize = com.callatia.b2b_demo.Util.AppConstants.slabList.size();

                        // minPrice holds a quantity: the smallest getMinQuantity over all slabs.
                        // minString holds that slab's price. Because the test is strict, the first
                        // of several tied slabs wins. An empty slab list leaves 99999 and "0.0".
                        String minString = "0.0";
                        int minPrice = 99999;
                        for (int i=0;i<slabSize;i++){
                            com.callatia.b2b_demo.model.CartItem2 slabsCart = com.callatia.b2b_demo.Util.AppConstants.slabList.get(i);
                            if (Integer.parseInt(slabsCart.getMinQuantity()) < minPrice){
                                minPrice = Integer.parseInt(slabsCart.getMinQuantity());
                                minString = slabsCart.getSkOfferPrice();
                            }
                        }
                        // In the same way, maxPrice holds the largest getMaxQuantity and maxString
                        // holds that slab's price. The first of several tied slabs wins.
                        String maxString = "0.0";
                        int maxPrice = 0;
                        for (int j=0;j<slabSize;j++){
                            com.callatia.b2b_demo.model.CartItem2 slabsCart = com.callatia.b2b_demo.Util.AppConstants.slabList.get(j);
                            if (Integer.parseInt(slabsCart.getMaxQuantity()) > maxPrice){
                                maxPrice = Integer.parseInt(slabsCart.getMaxQuantity());
                                maxString = slabsCart.getSkOfferPrice();
                            }
                        }

                        // Example with slabs 1–10 at 100, 11–50 at 90 and 51–100 at 80. Quantity 1
                        // is at or below 1 and gets 100. Quantity 20 lies between 1 and 100, and
                        // the scan finds 11–50, giving 90. Quantity 100 or 150 is not below 100
                        // and gets 80. With an empty slab list, any count up to 99999 gets "0.0".
                        if (quantity <= minPrice){
                            offerPrice = minString;
                            product.setOfferPrice(minString);
                            priceView.setText(getString(R.string.Rs) + offerPrice);
                        } else if (quantity < maxPrice) {
                            // Middle counts take the first slab whose inclusive range holds the
                            // count. If no slab covers it, as in a gap between ranges, nothing
                            // here changes, and offerPrice and the price label keep their earlier
                            // values.
                            for (int j=0;j<slabSize;j++){
                                com.callatia.b2b_demo.model.CartItem2 slabsCart = com.callatia.b2b_demo.Util.AppConstants.slabList.get(j);
                                if (quantity>=Integer.parseInt(slabsCart.getMinQuantity()) && quantity<=Integer.parseInt(slabsCart.getMaxQuantity())){
                                    priceView.setText(getString(R.string.Rs) + slabsCart.getSkOfferPrice());
                                    offerPrice = slabsCart.getSkOfferPrice();
                                    product.setOfferPrice(slabsCart.getSkOfferPrice());
                                    Log.v("slab", slabsCart.getSkOfferPrice());
                                    break;
                                }
                            }
                        } else {
                            offerPrice = maxString;
                            product.setOfferPrice(maxString);
                            priceView.setText(getString(R.string.Rs) + offerPrice);
                        }

                    }  else {
                        // Without slabs, the offer price stays the one from the arguments whatever
                        // the quantity.
                        product.setOfferPrice(offerPrice);
                    }
                    product.setHasSlabsFlag(hasSlabsFlag);
                    product.setSlabs(com.callatia.b2b_demo.Util.AppConstants.slabList);
                    product.setMoreImages(com.callatia.b2b_demo.Util.AppConstants.productImages);
                    // Any caller other than MultiProductAdapter reads childCartItem, so that item
                    // must be present for every other caller.
                    product.setWhereUse(caller.equals("MultiProductAdapter") ? multiProductItem.getWhereUse() : childCartItem.getWhereUse());
                    // Re-applies offerPrice after the slab branch, so the record ends with the
                    // field's value. This includes the case where no slab matched and the field
                    // kept its earlier price.
                    product.setOfferPrice(offerPrice);
                    product.setSchemeId(schemeId);
                    product.setSchemePrice(schemePrice);
                    product.setSchemeName(schemeName);
                    product.setQuantity(quantity);
                    product.setUnitRate(unitRate);
                    product.setOfferRate(offerRate);
                    product.setTechSpec(techSpec);
                    product.setProductPdf(pdfLink);
                    product.setCaseSize(caseSize);
                    product.setGst(gst);
                    product.setStoreNo(storeCode);
                    product.setStoreName(com.callatia.b2b_demo.Util.AppConstants.storeName);
                    // The amount is quantity times the offer price when there is no scheme, or
                    // quantity times schemePrice when there is one. For example, 3 units at offer
                    // "90" with schemeId "0" give 270.0. Whichever price is used must parse as a
                    // double.
                    product.setAmount(Integer.parseInt(schemeId) == 0 ? quantity * Double.valueOf(offerPrice) : quantity * Double.valueOf(schemePrice));
                    // Minimum order, free-delivery threshold and delivery charge are copied from
                    // AppConstants at the time of each change.
                    product.setMinAmount(com.callatia.b2b_demo.Util.AppConstants.minOrderAmt);
                    product.setFreeAmount(com.callatia.b2b_demo.Util.AppConstants.minOrderAmtWithoutCharge);
                    product.setDeliveryCharges(com.callatia.b2b_demo.Util.AppConstants.deliveryCharge);
                    com.callatia.b2b_demo.Util.AppUtils.cartItems.add(product);
                }
                // Re-totals the cart bar from the whole list, including this article's new record.
                updateCartSummary();
            }
        });
        // At zero, a tap keeps the count at zero and clears this article from the cart. Above
        // zero, a tap decrements the count and rebuilds the record the same way the plus handler
        // does.
        minusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(quantity==0){
                    // Writing "0" fires the TextWatcher, which turns "0" into an empty field and
                    // removes the article. After a minus tap at zero the field therefore shows
                    // blank, not 0.
                    countEdit.setText("0");
                    countEdit.setSelection(countEdit.getText().length());
                    for (int i=0;i<com.callatia.b2b_demo.Util.AppUtils.cartItems.size();i++){
                        com.callatia.b2b_demo.model.OrderRecord item = com.callatia.b2b_demo.Util.AppUtils.cartItems.get(i);
                        if (articleNo.equals(item.getArticleNo())){
                            com.callatia.b2b_demo.Util.AppUtils.cartItems.remove(i--);
                        }
                    }

                    updateCartSummary();
                    Log.d("---CartList when qty=0",com.callatia.b2b_demo.Util.AppUtils.cartItems.toString());

                } else {
                    // If this decrement reaches 0, setText("0") goes through the watcher, which
                    // empties the field and drops the record. The quantity > 0 check below then
                    // skips rebuilding it.
                    quantity--;
                    countEdit.setText(String.valueOf(quantity));
                    countEdit.setSelection(countEdit.getText().length());
                    for (int i=0;i<com.callatia.b2b_demo.Util.AppUtils.cartItems.size();i++){
                        com.callatia.b2b_demo.model.OrderRecord orderFrom = com.callatia.b2b_demo.Util.AppUtils.cartItems.get(i);
                        if (articleNo.equals(orderFrom.getArticleNo())){
                            com.callatia.b2b_demo.Util.AppUtils.cartItems.remove(i--);
                        }
                    }
                    // Only a positive count gets a new record. Reaching zero leaves the article
                    // out of the cart.
                    if (quantity > 0){

                    com.callatia.b2b_demo.model.OrderRecord product = new com.callatia.b2b_demo.model.OrderRecord();
                    product.setArticleNo(articleNo);
                    product.setArticleDesc(articleDesc);
                    product.setMake(make);
                    product.setModel(model);
                    product.setYear(year);
                    product.setOemNo(oemNo);
                    product.setBrandName(brandName);
                    product.setSplitStoreNo(splitStoreNo);
                    product.setFavoriteFlag(favStatus);
                    product.setSingleImage(singleImage);
                    product.setUnit(unit);
                    product.setVolume(volume);
                    product.setUnitPrice(price);
                    // This slab lookup is the same as in the plus handler. Stepping down below a
                    // slab's lower bound switches to the lower slab's price: with the example
                    // slabs there, going from 11 to 10 changes the price from 90 to 100.
                    if (hasSlabsFlag.contains("Y")){

                        int slabSize = com.callatia.b2b_demo.Util.AppConstants.slabList.size();

                        String minString = "0.0";
                        int minPrice = 99999;
                        for (int i1=0;i1<slabSize;i1++){
                            com.callatia.b2b_demo.model.CartItem2 slabsCart = com.callatia.b2b_demo.Util.AppConstants.slabList.get(i1);
                            if (Integer.parseInt(slabsCart.getMinQuantity()) < minPrice){
                                minPrice = Integer.parseInt(slabsCart.getMinQuantity());
                                minString = slabsCart.getSkOfferPrice();
                            }
                        }
                        String maxString = "0.0";
                        int maxPrice = 0;
                        for (int j=0;j<slabSize;j++){
                            com.callatia.b2b_demo.model.CartItem2 slabsCart = com.callatia.b2b_demo.Util.AppConstants.slabList.get(j);
                            if (Integer.parseInt(slabsCart.getMaxQuantity()) > maxPrice){
                                maxPrice = Integer.parseInt(slabsCart.getMaxQuantity());
                                maxString = slabsCart.getSkOfferPrice();
                            }
                        }

                        if (quantity <= minPrice){
                            offerPrice = minString;
                            product.setOfferPrice(minString);
                            priceView.setText(getString(R.string.Rs) + offerPrice);
                        } else if (quantity < maxPrice) {
                            for (int j=0;j<slabSize;j++){
                                com.callatia.b2b_demo.model.CartItem2 slabsCart = com.callatia.b2b_demo.Util.AppConstants.slabList.get(j);
                                if (quantity>=Integer.parseInt(slabsCart.getMinQuantity()) && quantity<=Integer.parseInt(slabsCart.getMaxQuantity())){
                                    priceView.setText(getString(R.string.Rs) + slabsCart.getSkOfferPrice());
                                    offerPrice = slabsCart.getSkOfferPrice();
                                    product.setOfferPrice(slabsCart.getSkOfferPrice());
                                    Log.v("slab", slabsCart.getSkOfferPrice());
                                    break;
                                }
                            }
                        } else {
                            offerPrice = maxString;
                            product.setOfferPrice(maxString);
                            priceView.setText(getString(R.string.Rs) + offerPrice);
                        }

                    } else {
                        product.setOfferPrice(offerPrice);
                    }
                    product.setHasSlabsFlag(hasSlabsFlag);
                    product.setSlabs(com.callatia.b2b_demo.Util.AppConstants.slabList);
                    product.setMoreImages(com.callatia.b2b_demo.Util.AppConstants.productImages);
                    // As in the plus handler, every caller other than MultiProductAdapter needs
                    // childCartItem to be present.
                    product.setWhereUse(caller.equals("MultiProductAdapter") ? multiProductItem.getWhereUse() : childCartItem.getWhereUse());
                    product.setOfferPrice(offerPrice);
                    product.setSchemeId(schemeId);
                    product.setSchemePrice(schemePrice);
                    product.setSchemeName(schemeName);
                    product.setQuantity(quantity);
                    product.setUnitRate(unitRate);
                    product.setOfferRate(offerRate);
                    product.setTechSpec(techSpec);
                    product.setProductPdf(pdfLink);
                    product.setCaseSize(caseSize);
                    product.setGst(gst);
                    product.setStoreNo(storeCode);
                    product.setStoreName(com.callatia.b2b_demo.Util.AppConstants.storeName);
                    // With a scheme, the slab price does not affect the amount. For example,
                    // schemeId "7" with schemePrice "85" gives 340.0 for 4 units.
                    product.setAmount(Integer.parseInt(schemeId) == 0 ? quantity * Double.valueOf(offerPrice) : quantity * Double.valueOf(schemePrice));
                    product.setMinAmount(com.callatia.b2b_demo.Util.AppConstants.minOrderAmt);
                    product.setFreeAmount(com.callatia.b2b_demo.Util.AppConstants.minOrderAmtWithoutCharge);
                    product.setDeliveryCharges(com.callatia.b2b_demo.Util.AppConstants.deliveryCharge);
                    com.callatia.b2b_demo.Util.AppUtils.cartItems.add(product);
                    Log.d("---CartList in imgminus",com.callatia.b2b_demo.Util.AppUtils.cartItems.toString());
                    }

                    // Runs even when no record was re-added, so the cart bar hides once the cart
                    // is empty.
                    updateCartSummary();
                }
            }
        });
        // All cart edits from typing happen in onTextChanged; the before and after hooks are
        // empty. Text set from code, as the plus, minus and starting-count code do, also runs this
        // watcher.
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A lone "0" is replaced by an empty field. That setText re-enters this method
                // with empty text, which takes the else branch and clears the article. When the
                // outer call resumes, the field is already empty, so it clears the article again.
                if (countEdit.getText().toString().equals("0")) {
                    countEdit.setText("");
                }
                // A non-empty entry must parse as an integer, and any value other than zero
                // becomes the new quantity. An entry such as "05" parses to 5 and is handled as 5.
                if (!countEdit.getText().toString().equals("") && Integer.valueOf(countEdit.getText().toString()) != 0) {
                    quantity = Integer.parseInt(countEdit.getText().toString());
                    // Only the cursor moves to the end here. The text is not rewritten, so this
                    // does not trigger another callback.
                    countEdit.setSelection(countEdit.getText().length());
                    cartOverlayLayout.setVisibility(View.GONE);
                    cartLayout.setVisibility(View.VISIBLE);
                    for (int i=0;i<com.callatia.b2b_demo.Util.AppUtils.cartItems.size();i++){
                        com.callatia.b2b_demo.model.OrderRecord item = com.callatia.b2b_demo.Util.AppUtils.cartItems.get(i);
                        if (articleNo.equals(item.getArticleNo())){
                            com.callatia.b2b_demo.Util.AppUtils.cartItems.remove(i--);
                        }
                    }


                    // Only a positive parsed count adds a record. The article's old record has
                    // already been removed either way.
                    if (quantity > 0){
                        com.callatia.b2b_demo.model.OrderRecord product = new com.callatia.b2b_demo.model.OrderRecord();
                        product.setArticleNo(articleNo);
                        product.setArticleDesc(articleDesc);
                        product.setMake(make);
                        product.setModel(model);
                        product.setYear(year);
                        product.setOemNo(oemNo);
                        product.setBrandName(brandName);
                        product.setSplitStoreNo(splitStoreNo);
                        product.setFavoriteFlag(favStatus);
                        product.setSingleImage(singleImage);
                        product.setUnit(unit);
                        product.setVolume(volume);
                        product.setUnitPrice(price);
                        if (hasSlabsFlag.contains("Y")){

                            int slabSize = com.callatia.b2b_demo.Util.AppConstants.slabList.size();

                            String minString = "0.0";
                            int minPrice = 99999;
                            for (int i=0;i<slabSize;i++){
                                com.callatia.b2b_demo.model.CartItem2 slabsCart = com.callatia.b2b_demo.Util.AppConstants.slabList.get(i);
                                if (Integer.parseInt(slabsCart.getMinQuantity()) < minPrice){
                                    minPrice = Integer.parseInt(slabsCart.getMinQuantity());
                                    minString = slabsCart.getSkOfferPrice();
                                }
                            }
                            String maxString = "0.0";
                            int maxPrice = 0;
                            for (int j=0;j<slabSize;j++){
                                com.callatia.b2b_demo.model.CartItem2 slabsCart = com.callatia.b2b_demo.Util.AppConstants.slabList.get(j);
                                if (Integer.parseInt(slabsCart.getMaxQuantity()) > maxPrice){
                                    maxPrice = Integer.parseInt(slabsCart.getMaxQuantity());
                                    maxString = slabsCart.getSkOfferPrice();
                                }
                            }

                            // This follows the same slab rules as the plus handler. Typing a count
                            // above the largest slab maximum, such as 150 with the example slabs
                            // there, takes the top slab's price.
                            if (quantity <= minPrice){
                                offerPrice = minString;
                                product.setOfferPrice(minString);
                                priceView.setText(getString(R.string.Rs) + offerPrice);
                            } else if (quantity < maxPrice) {
                                for (int j=0;j<slabSize;j++){
                                    com.callatia.b2b_demo.model.CartItem2 slabsCart = com.callatia.b2b_demo.Util.AppConstants.slabList.get(j);
                                    if (quantity>=Integer.parseInt(slabsCart.getMinQuantity()) && quantity<=Integer.parseInt(slabsCart.getMaxQuantity())){
                                        priceView.setText(getString(R.string.Rs) + slabsCart.getSkOfferPrice());
                                        offerPrice = slabsCart.getSkOfferPrice();
                                        product.setOfferPrice(slabsCart.getSkOfferPrice());
                                        Log.v("slab", slabsCart.getSkOfferPrice());
                                        break;
                                    }
                                }
                            } else {
                                offerPrice = maxString;
                                product.setOfferPrice(maxString);
                                priceView.setText(getString(R.string.Rs) + offerPrice);
                            }

                        } else {
                            product.setOfferPrice(offerPrice);
                        }
                        product.setHasSlabsFlag(hasSlabsFlag);
                        product.setSlabs(com.callatia.b2b_demo.Util.AppConstants.slabList);
                        product.setMoreImages(com.callatia.b2b_demo.Util.AppConstants.productImages);
                        product.setWhereUse(caller.equals("MultiProductAdapter") ? multiProductItem.getWhereUse() : childCartItem.getWhereUse());
                        product.setOfferPrice(offerPrice);
                        product.setSchemeId(schemeId);
                        product.setSchemePrice(schemePrice);
                        product.setSchemeName(schemeName);
                        product.setQuantity(quantity);
                        product.setUnitRate(unitRate);
                        product.setOfferRate(offerRate);
                        product.setTechSpec(techSpec);
                        product.setProductPdf(pdfLink);
                        product.setCaseSize(caseSize);
                        product.setGst(gst);
                        product.setStoreNo(storeCode);
                        product.setStoreName(com.callatia.b2b_demo.Util.AppConstants.storeName);
                        product.setAmount(Integer.parseInt(schemeId) == 0 ? quantity * Double.valueOf(offerPrice) : quantity * Double.valueOf(schemePrice));
                        product.setMinAmount(com.callatia.b2b_demo.Util.AppConstants.minOrderAmt);
                        product.setFreeAmount(com.callatia.b2b_demo.Util.AppConstants.minOrderAmtWithoutCharge);
                        product.setDeliveryCharges(com.callatia.b2b_demo.Util.AppConstants.deliveryCharge);
                        com.callatia.b2b_demo.Util.AppUtils.cartItems.add(product);
                        Log.d("---CartList in edt",com.callatia.b2b_demo.Util.AppUtils.cartItems.toString());
                    }

                    // Refreshes the cart bar with the article's new record and amount.
                    updateCartSummary();
                } else {
                    // Empty or zero input means no units: quantity goes to 0 and every cart entry
                    // for this article is dropped.
                    quantity = 0;
                    for (int i=0;i<com.callatia.b2b_demo.Util.AppUtils.cartItems.size();i++){
                        com.callatia.b2b_demo.model.OrderRecord item = com.callatia.b2b_demo.Util.AppUtils.cartItems.get(i);
                        if (articleNo.equals(item.getArticleNo())){
                            com.callatia.b2b_demo.Util.AppUtils.cartItems.remove(i--);
                        }
                    }
                    updateCartSummary();
                    Log.d("---CartList if edt=null",com.callatia.b2b_demo.Util.AppUtils.cartItems.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Opens CartFragment in place of this fragment on the back stack. A listener then pops one
        // extra entry when the user comes back from the cart.
        checkoutFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle checkoutBundle = new Bundle();
                // The freshly created Bundle is not used. CartFragment receives this fragment's
                // own argument Bundle, with a "type" entry of "Checkout" added to it.
                checkoutBundle = getArguments();
                    checkoutBundle.putString("type", "Checkout");
                Fragment cartFragment = new CartFragment();
                FragmentManager fragManager = getActivity().getSupportFragmentManager();
                // firstCount is the back-stack size expected once this transaction has been
                // committed. Example: with 2 entries before, firstCount is 3. When the user leaves
                // the cart the count drops to 2, so the listener removes itself and pops once
                // more, and the user lands on the screen that came before this details page.
                final int firstCount = fragManager.getBackStackEntryCount()+1;
                Log.v("First Count","FirstCount"+firstCount);
                FragmentTransaction fragUser = fragManager.beginTransaction();
                fragUser.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
                cartFragment.setArguments(checkoutBundle);
                fragUser.replace(R.id.frame, cartFragment);
                fragUser.addToBackStack((String) null);
                fragUser.commit();
                fragManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        int secondCount = getFragmentManager().getBackStackEntryCount();
                        Log.v("Second Count","SecondCount"+secondCount);
                        // Only a count below firstCount triggers the extra pop. Counts at or above
                        // it, such as when more screens are pushed over the cart, leave the
                        // listener in place.
                        if (firstCount != secondCount && firstCount > secondCount) {
                            // The listener removes itself before popping, so the pop it starts
                            // does not run it again.
                            getFragmentManager().removeOnBackStackChangedListener(this);
                            getFragmentManager().popBackStack();
                        }
                    }
                });
            }
        });

        // A zero count writes "0", which the watcher turns into an empty field while clearing any
        // cart entry for this article. A positive count becomes quantity, and the watcher rebuilds
        // the article's record at that count with slab pricing. A negative count matches neither
        // branch and leaves quantity at 0.
        if (Integer.parseInt(String.valueOf(prodCount)) == 0 || String.valueOf(prodCount).equals("")){
            quantity = 0;
            countEdit.setText("0");
            countEdit.setSelection(countEdit.getText().length());
        } else if (prodCount > 0){
            quantity = prodCount;
            countEdit.setText(String.valueOf(quantity));
            countEdit.setSelection(countEdit.getText().length());
        }



        // The item's own flag decides the toggle. A flag containing "0" adds the favourite, sets
        // the flag to "1" and shows the filled icon. Any other flag removes the favourite, sets
        // "0" and falls through to the outline icon at the end.
        favImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (caller.equals("MultiProductAdapter")){
                    if(multiProductItem.getFavoriteFlag().contains("0")){
                        // The record is built before the flag is changed, so the added favourite
                        // copies the item's previous flag value.
                        addToFavoriteProduct(multiProductItem, true);
                        multiProductItem.setFavoriteFlag("1");
                        favImage.setImageResource(R.drawable.favorite);
                        return;
                    }
                    else {
                        addToFavoriteProduct(multiProductItem, false);
                        multiProductItem.setFavoriteFlag("0");
                    }
                } else {
                    if(childCartItem.getFavoriteFlag().contains("0")){
                        addToFavoriteChild(childCartItem, true);
                        childCartItem.setFavoriteFlag("1");
                        favImage.setImageResource(R.drawable.favorite);
                        return;
                    } else {
                        addToFavoriteChild(childCartItem, false);
                        childCartItem.setFavoriteFlag("0");
                    }
                }
                favImage.setImageResource(R.drawable.heart);
            }
        });

        // This second refresh runs after the starting count has passed through the watcher, which
        // may have changed the cart.
        updateCartSummary();
        return rootView;
    }

    /**
     * Builds an OrderRecord copy of the given item, with store and order settings from
     * AppConstants, and reprices it from the item's own slabs. It then removes any favourite entry
     * with the same article number and adds the new record only when isFavorite is true.
     */
    public void addToFavoriteChild(Invoice cart, boolean isFavorite) {

        com.callatia.b2b_demo.model.OrderRecord product = new com.callatia.b2b_demo.model.OrderRecord();
        product.setStoreNo(com.callatia.b2b_demo.Util.AppConstants.storeNo);
        product.setStoreName(com.callatia.b2b_demo.Util.AppConstants.storeName);
        product.setMinAmount(com.callatia.b2b_demo.Util.AppConstants.minOrderAmt);
        product.setFreeAmount(com.callatia.b2b_demo.Util.AppConstants.minOrderAmtWithoutCharge);
        product.setDeliveryCharges(com.callatia.b2b_demo.Util.AppConstants.deliveryCharge);
        product.setArticleNo(cart.getArticleNo());
        product.setArticleDesc(cart.getArticleDesc());
        product.setMake(cart.getMake());
        product.setModel(cart.getModel());
        product.setYear(cart.getYear());
        product.setOemNo(cart.getOemNo());
        product.setBrandName(cart.getBrandName());
        product.setSplitStoreNo(cart.getSplitStoreNo());
        product.setMoreImages(cart.getMoreImages());
        product.setWhereUse(cart.getWhereUse());
        product.setFavoriteFlag(cart.getFavoriteFlag());
        product.setUnit(cart.getUnit());
        product.setVolume(cart.getVolume());
        product.setSingleImage(cart.getSingleImage());
        product.setUnitPrice(cart.getUnitPrice());
        product.setOfferPrice(cart.getOfferPrice());
        product.setSchemeId(cart.getSchemeId());
        product.setSchemePrice(cart.getSchemePrice());
        product.setSchemeName(cart.getSchemeName());
        product.setQuantity(cart.getQuantity());
        // This first amount uses the offer price from before slab repricing. The amount is set
        // again after the slab step.
        product.setAmount(Integer.parseInt(cart.getSchemeId()) == 0 ? cart.getQuantity() * Double.parseDouble(cart.getOfferPrice().toString()) : cart.getQuantity() * Double.parseDouble(cart.getSchemePrice().toString()));
        product.setDiscount(cart.getDiscount());
        product.setOutOfStockFlag(cart.getOutOfStockFlag());
        product.setUnitRate(cart.getUnitRate());
        product.setOfferRate(cart.getOfferRate());
        product.setTechSpec(cart.getTechSpec());
        product.setProductPdf(cart.getProductPdf());
        product.setCaseSize(cart.getCaseSize());
        product.setGst(cart.getGst());
        product.setSlabs(cart.getSlabs());
        product.setHasSlabsFlag(cart.getHasSlabsFlag());

        // Pick the item's offer price from the slab matching its quantity
        if(cart.getHasSlabsFlag().contains("Y")){
            // Unlike the quantity handlers, this uses the item's own slab list, whose elements
            // must be CartItem2. The same smallest-minimum and largest-maximum search applies.
            int slabSize = cart.getSlabs().size();

            String minString = "0.0";
            int minPrice = 99999;
            for (int i=0;i<slabSize;i++){
                com.callatia.b2b_demo.model.CartItem2 slabsCart = (com.callatia.b2b_demo.model.CartItem2) cart.getSlabs().get(i);
                if (Integer.parseInt(slabsCart.getMinQuantity()) < minPrice){
                    minPrice = Integer.parseInt(slabsCart.getMinQuantity());
                    minString = slabsCart.getSkOfferPrice();
                }
            }
            String maxString = "0.0";
            int maxPrice = 0;
            for (int i=0;i<slabSize;i++){
                com.callatia.b2b_demo.model.CartItem2 slabsCart = (com.callatia.b2b_demo.model.CartItem2) cart.getSlabs().get(i);
                if (Integer.parseInt(slabsCart.getMaxQuantity()) > maxPrice){
                    maxPrice = Integer.parseInt(slabsCart.getMaxQuantity());
                    maxString = slabsCart.getSkOfferPrice();
                }
            }

            // The chosen price is written back onto the passed item itself, so the fragment's
            // childCartItem field carries the new price afterwards. A quantity that falls in a gap
            // between slab ranges keeps the item's current price.
            if (cart.getQuantity() <= minPrice){
                cart.setOfferPrice(minString);
            } else if (cart.getQuantity() < maxPrice) {
                for (int i=0;i<slabSize;i++){
                    com.callatia.b2b_demo.model.CartItem2 slabsCart = (com.callatia.b2b_demo.model.CartItem2) cart.getSlabs().get(i);
                    if (cart.getQuantity()>=Integer.parseInt(slabsCart.getMinQuantity()) && cart.getQuantity()<=Integer.parseInt(slabsCart.getMaxQuantity())){
                        cart.setOfferPrice(slabsCart.getSkOfferPrice());
                        Log.v("slab", slabsCart.getSkOfferPrice());
                        break;
                    }
                }
            } else {
                cart.setOfferPrice(maxString);
            }
        }


        // The record's price and amount are refreshed from the item, which may have been repriced.
        // Whichever of the offer and scheme prices the amount uses must parse as a double.
        product.setOfferPrice(cart.getOfferPrice());
        product.setAmount(Integer.parseInt(cart.getSchemeId()) == 0 ? cart.getQuantity() * Double.parseDouble(cart.getOfferPrice().toString()) : cart.getQuantity() * Double.parseDouble(cart.getSchemePrice().toString()));
        // Removes matching favourite entries for this article before the add below, so a toggle
        // puts a fresh record at the end of the list.
        for (int i=0;i<com.callatia.b2b_demo.Util.AppUtils.favoriteItems.size();i++){
            com.callatia.b2b_demo.model.OrderRecord child = com.callatia.b2b_demo.Util.AppUtils.favoriteItems.get(i);
            if(cart.getArticleNo().equals(child.getArticleNo())){
                com.callatia.b2b_demo.Util.AppUtils.favoriteItems.remove(i);
            }
        }

        if (isFavorite){
            com.callatia.b2b_demo.Util.AppUtils.favoriteItems.add(product);
        }

        Log.d("---", "epage.FavList in ProductDetails's addtofav_ChildCart():" + com.callatia.b2b_demo.Util.AppUtils.favoriteItems.toString());
    }

    /**
     * Same as addToFavoriteChild for a Cart. The favourite flag stored on the record comes
     * from the coupon code field.
     */
    public void addToFavoriteProduct(Cart cart, boolean isFavorite) {

        // Does the same work as addToFavoriteChild, for a Cart item. The record's favourite flag
        // is copied from getFavoriteFlag, as in the Invoice version.
        com.callatia.b2b_demo.model.OrderRecord product = new com.callatia.b2b_demo.model.OrderRecord();
        product.setStoreNo(com.callatia.b2b_demo.Util.AppConstants.storeNo);
        product.setStoreName(com.callatia.b2b_demo.Util.AppConstants.storeName);
        product.setMinAmount(com.callatia.b2b_demo.Util.AppConstants.minOrderAmt);
        product.setFreeAmount(com.callatia.b2b_demo.Util.AppConstants.minOrderAmtWithoutCharge);
        product.setDeliveryCharges(com.callatia.b2b_demo.Util.AppConstants.deliveryCharge);
        product.setArticleNo(cart.getArticleNo());
        product.setArticleDesc(cart.getArticleDesc());
        product.setMake(cart.getMake());
        product.setModel(cart.getModel());
        product.setYear(cart.getYear());
        product.setOemNo(cart.getOemNo());
        product.setBrandName(cart.getBrandName());
        product.setSplitStoreNo(cart.getSplitStoreNo());
        product.setMoreImages(cart.getMoreImages());
        product.setWhereUse(cart.getWhereUse());
        product.setFavoriteFlag(cart.getFavoriteFlag());
        product.setUnit(cart.getUnit());
        product.setVolume(cart.getVolume());
        product.setSingleImage(cart.getSingleImage());
        product.setUnitPrice(cart.getUnitPrice());
        product.setOfferPrice(cart.getOfferPrice());
        product.setSchemeId(cart.getSchemeId());
        product.setSchemePrice(cart.getSchemePrice());
        product.setSchemeName(cart.getSchemeName());
        product.setQuantity(cart.getQuantity());
        product.setAmount(Integer.parseInt(cart.getSchemeId()) == 0 ? cart.getQuantity() * Double.parseDouble(cart.getOfferPrice().toString()) : cart.getQuantity() * Double.parseDouble(cart.getSchemePrice().toString()));
        product.setDiscount(cart.getDiscount());
        product.setOutOfStockFlag(cart.getOutOfStockFlag());
        product.setUnitRate(cart.getUnitRate());
        product.setOfferRate(cart.getOfferRate());
        product.setTechSpec(cart.getTechSpec());
        product.setProductPdf(cart.getProductPdf());
        product.setCaseSize(cart.getCaseSize());
        product.setGst(cart.getGst());
        product.setSlabs(cart.getSlabs());
        product.setHasSlabsFlag(cart.getHasSlabsFlag());

        // Pick the item's offer price from the slab matching its quantity
        if(cart.getHasSlabsFlag().contains("Y")){
            // This reprices from the Cart item's own slab list and writes the chosen price back
            // onto that item, which is the fragment's multiProductItem when called from the
            // favourite toggle.
            int slabSize = cart.getSlabs().size();

            String minString = "0.0";
            int minPrice = 99999;
            for (int i=0;i<slabSize;i++){
                com.callatia.b2b_demo.model.CartItem2 slabsCart = (com.callatia.b2b_demo.model.CartItem2) cart.getSlabs().get(i);
                if (Integer.parseInt(slabsCart.getMinQuantity()) < minPrice){
                    minPrice = Integer.parseInt(slabsCart.getMinQuantity());
                    minString = slabsCart.getSkOfferPrice();
                }
            }
            String maxString = "0.0";
            int maxPrice = 0;
            for (int i=0;i<slabSize;i++){
                com.callatia.b2b_demo.model.CartItem2 slabsCart = (com.callatia.b2b_demo.model.CartItem2) cart.getSlabs().get(i);
                if (Integer.parseInt(slabsCart.getMaxQuantity()) > maxPrice){
                    maxPrice = Integer.parseInt(slabsCart.getMaxQuantity());
                    maxString = slabsCart.getSkOfferPrice();
                }
            }

            if (cart.getQuantity() <= minPrice){
                cart.setOfferPrice(minString);
            } else if (cart.getQuantity() < maxPrice) {
                for (int i=0;i<slabSize;i++){
                    com.callatia.b2b_demo.model.CartItem2 slabsCart = (com.callatia.b2b_demo.model.CartItem2) cart.getSlabs().get(i);
                    if (cart.getQuantity()>=Integer.parseInt(slabsCart.getMinQuantity()) && cart.getQuantity()<=Integer.parseInt(slabsCart.getMaxQuantity())){
                        cart.setOfferPrice(slabsCart.getSkOfferPrice());
                        Log.v("slab", slabsCart.getSkOfferPrice());
                        break;
                    }
                }
            } else {
                cart.setOfferPrice(maxString);
            }
        }


        // Copies the possibly updated offer price into the record and recomputes the amount, using
        // the scheme price instead when schemeId is not zero.
        product.setOfferPrice(cart.getOfferPrice());
        product.setAmount(Integer.parseInt(cart.getSchemeId()) == 0 ? cart.getQuantity() * Double.parseDouble(cart.getOfferPrice().toString()) : cart.getQuantity() * Double.parseDouble(cart.getSchemePrice().toString()));
        for (int i=0;i<com.callatia.b2b_demo.Util.AppUtils.favoriteItems.size();i++){
            com.callatia.b2b_demo.model.OrderRecord cartItem = com.callatia.b2b_demo.Util.AppUtils.favoriteItems.get(i);
            if(cart.getArticleNo().equals(cartItem.getArticleNo())){
                com.callatia.b2b_demo.Util.AppUtils.favoriteItems.remove(i);
            }
        }

        // When isFavorite is false, the removal above is the whole effect, and the article leaves
        // the favourites list.
        if (isFavorite){
            com.callatia.b2b_demo.Util.AppUtils.favoriteItems.add(product);
        }

        Log.d("---", "epage.FavList in ProductDetails's addtofav():" + com.callatia.b2b_demo.Util.AppUtils.favoriteItems.toString());
    }

    /**
     * Re-totals the shared cart and switches between the cart bar and its overlay. It reads only
     * AppUtils.cartItems, so it can be called after any change to that list.
     */
    public void updateCartSummary() {
        if(com.callatia.b2b_demo.Util.AppUtils.cartItems.size()>0){
            cartTotal = 0.0;
            for (int i=0;i<com.callatia.b2b_demo.Util.AppUtils.cartItems.size();i++){
                com.callatia.b2b_demo.model.OrderRecord product = com.callatia.b2b_demo.Util.AppUtils.cartItems.get(i);

                // Sums the stored amounts, which were fixed when each record was built. Prices are
                // not recalculated here.
                cartTotal = cartTotal + product.getAmount();

            }
            cartOverlayLayout.setVisibility(View.GONE);
            cartLayout.setVisibility(View.VISIBLE);
            // The count shown is the number of records, not units: two records holding 3 and 2
            // units show 2.
            cartCountView.setText(String.valueOf(com.callatia.b2b_demo.Util.AppUtils.cartItems.size()));
            DecimalFormat df = new DecimalFormat("#.00");
            // The "#.00" pattern gives two decimals after the currency prefix: a total of 270.0
            // shows as 270.00, and 0.5 shows as .50.
            cartTotalView.setText(getString(R.string.Rs) + df.format(cartTotal));

            Log.d("---cart_price", String.valueOf(cartTotal));
        } else {
            // An empty cart shows the overlay instead and leaves the earlier count and total text
            // as they were.
            cartOverlayLayout.setVisibility(View.VISIBLE);
            cartLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Serves one ProductImageFragment per image URL, or one page with singleImage when the list is
     * empty. It reads the outer fragment's images and singleImage fields on each call.
     */
    public class ProductImagePagerAdapter extends FragmentStatePagerAdapter {
        public ProductImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            // Position i indexes images directly, and getCount keeps i within the list's range.
            if(images.size()>0){
                return ProductImageFragment.newInstance(ParticularProductDetailsFragment.this.getActivity(), i, images.get(i));
            }else {
                return  ProductImageFragment.newInstance(ParticularProductDetailsFragment.this.getActivity(), i, singleImage);
            }

        }

        /**
         * Page state saving is turned off: saveState returns null and restoreState ignores its
         * input. Pages are therefore rebuilt from images instead of being restored from saved
         * fragment state.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getCount() {
            // The count is never zero, so the pager always has at least the single-image page to
            // show.
            if(images.size() > 0){
                return images.size();
            } else {
                return 1;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are recreated whenever the data changes
            return -2;
        }

        /**
         * A NullPointerException from the superclass's finishUpdate is printed to standard output
         * and swallowed, so it does not propagate out of the pager's update pass.
         */
        @Override
        public void finishUpdate(ViewGroup container) {

            try{
                super.finishUpdate(container);
            }catch (NullPointerException npe) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Sets the toolbar title each time the fragment resumes, including on return from
     * ViewPdfActivity. The host must be a MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.ProductDetails));
    }
}
