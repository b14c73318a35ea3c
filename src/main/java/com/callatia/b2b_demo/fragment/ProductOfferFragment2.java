/*
 * Shows one promoted product as a page whose header reads "(position/total)", fills its views from
 * the product on every resume, and lets the user change the cart quantity or toggle the product as
 * a favorite. Cart and favorite state live in the shared static lists AppUtils.cartItems and
 * AppUtils.favoriteItems as OrderRecord entries matched by article number. Each quantity click
 * removes any record for the article and appends a freshly built one when the count is positive;
 * the favorite toggle does the same through updateCartItem. Before the amount is computed, slab
 * pricing can replace the product's offer price based on the quantity. The product must be handed
 * in through newInstance, and onCreateView must run before onResume, which uses the views found
 * there.
 */
package com.callatia.b2b_demo.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.ProductAdapter2;
import com.callatia.b2b_demo.model.Cart;
import com.callatia.b2b_demo.model.CartItem2;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.s244_myfamilymart.R;

import java.text.DecimalFormat;

/**
 * A single page for one product; the view fields stay null until onCreateView runs, and onResume
 * reads and writes them.
 */
public class ProductOfferFragment2 extends android.support.v4.app.Fragment {

    SimpleDraweeView productImage;
    /**
     * Each label, price and button widget is looked up once in onCreateView. The plus and minus
     * controls are TextViews used as buttons.
     */
    TextView productNameText, caseSizeText, priceText, casePriceText, discountText,makeText,modelText,yearText,oemNoText,brandText,volumeText,unitText,
            offerPriceText, plusButton, quantityText, minusButton, tagText,schemePriceText, schemeNameText, outOfStockText;
            ImageView favButton;
    /**
     * Built in onCreateView; the click handlers ask it whether a user is logged in before they
     * change the cart.
     */
    SessionManager sessionChecker;
    LinearLayout addCartLayout,nameLayout;
    RelativeLayout vehicleDetailsLayout,productDetailsLayout;

    /**
     * Set by newInstance and changed in place by this page (quantity, offer price, favorite flag),
     * so anyone else holding the same Cart object sees those changes. When it is null, onResume
     * binds nothing and attaches no click handlers.
     */
    public Cart product;
    public static int pageIndex;
    /**
     * Written into the header as "(position/total)"; neither value is checked or adjusted here.
     */
    public int position, total;
    /**
     * Notified after each logged-in plus click, but only when not null; nothing shown here assigns
     * either listener.
     */
    private ProductAdapter2.IncrementListener addListener = null;
    private ProductAdapter2.DecrementListener removeListener = null;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one
     * must stay.
     */
    public ProductOfferFragment2() {
    }

    /** The product, position and total are kept in the new page's own fields. */
    public static ProductOfferFragment2 newInstance(Context context, Cart productItem, int mposition, int mtotal) {
        // The values go straight into fields, not into an arguments Bundle; the context parameter
        // is not used.
        ProductOfferFragment2 fragment = new ProductOfferFragment2();
        fragment.product = productItem;
        fragment.position = mposition;
        fragment.total = mtotal;
        return fragment;
    }

    // Builds the view (onCreateView)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent the inflated root's layout params are not applied; the fragment
        // manager attaches the returned view itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.custom_offer_product, null);
        TextView toolbarText = (TextView) rootView
                .findViewById(R.id.txtoffers_tv);

        // With position 3 and total 12 the header reads "Offers and Promotions (3/12)".
        toolbarText.setText("Offers and Promotions" + " (" + position + "/"
                + total + ")");

        nameLayout= (LinearLayout) rootView.findViewById(R.id.rl_prodName);
        productDetailsLayout= (RelativeLayout) rootView.findViewById(R.id.Prod_Details_RL);
        vehicleDetailsLayout= (RelativeLayout) rootView.findViewById(R.id.Vehicle_Details_RL);
        productImage = (SimpleDraweeView) rootView.findViewById(R.id.imgproduct);
        productNameText = (TextView) rootView.findViewById(R.id.txtproduct);
        caseSizeText = (TextView) rootView.findViewById(R.id.txtcasesize);
        priceText = (TextView) rootView.findViewById(R.id.txtprice);
        casePriceText = (TextView) rootView.findViewById(R.id.txtcasepricelabeled);

        makeText= (TextView) rootView.findViewById(R.id.Vehicle_Make_tv);
        modelText= (TextView) rootView.findViewById(R.id.Vehicle_Model_tv);
        yearText= (TextView) rootView.findViewById(R.id.Vehicle_Year_tv);
        oemNoText= (TextView) rootView.findViewById(R.id.Vehicle_OEMNO_tv);
        brandText= (TextView) rootView.findViewById(R.id.Vehicle_Brand_Name);

        volumeText= (TextView) rootView.findViewById(R.id.txtvolume);
        unitText= (TextView) rootView.findViewById(R.id.txtunit);

        offerPriceText = (TextView) rootView.findViewById(R.id.txtofferprice);
        plusButton = (TextView) rootView.findViewById(R.id.imgplus);
        minusButton = (TextView) rootView.findViewById(R.id.imgminus);

        quantityText = (TextView) rootView.findViewById(R.id.txtcount);
        discountText = (TextView) rootView.findViewById(R.id.txtdiscount);

        // Created per view so the click handlers set up in onResume can check login state.
        sessionChecker = new SessionManager(getActivity());
        favButton = (ImageView) rootView.findViewById(R.id.txtfav);
        // The favorite icon must take taps; its listener is attached later, in onResume.
        favButton.setClickable(true);

        outOfStockText = (TextView) rootView.findViewById(R.id.txtout);
        addCartLayout = (LinearLayout) rootView.findViewById(R.id.addcart);
        schemePriceText = (TextView) rootView.findViewById(R.id.txtschemeprice);
        schemeNameText = (TextView) rootView.findViewById(R.id.txtschemename);
        // A TextView only runs a marquee while it is selected, so this keeps a long scheme name
        // scrolling if the layout asks for marquee ellipsizing.
        schemeNameText.setSelected(true);

        tagText = (TextView) rootView.findViewById(R.id.txttag);

        return rootView;
    }

    /**
     * Despite its name, this method maintains the favorites list, not the cart. It snapshots the
     * product and store constants into a new OrderRecord, applies slab pricing, recomputes the
     * amount, drops favorite entries that have the same article number, and appends the new record
     * when checker is true. The favorite toggle calls it with true to add and with false to
     * remove.
     */
    public void updateCartItem(Cart product, boolean checker){
        OrderRecord cartItem = new OrderRecord();

        cartItem.setStoreName(AppConstants.storeName);
        cartItem.setMinAmount(AppConstants.minOrderAmt);
        cartItem.setStoreNo(AppConstants.storeNo);
        cartItem.setFreeAmount(AppConstants.minOrderAmtWithoutCharge);
        cartItem.setDeliveryCharges(AppConstants.deliveryCharge);
        cartItem.setArticleNo(product.getArticleNo());
        cartItem.setArticleDesc(product.getArticleDesc());
        cartItem.setMake(product.getMake());
        cartItem.setModel(product.getModel());
        cartItem.setYear(product.getYear());
        cartItem.setOemNo(product.getOemNo());
        cartItem.setBrandName(product.getBrandName());
        cartItem.setSplitStoreNo(product.getSplitStoreNo());
        cartItem.setMoreImages(product.getMoreImages());
        cartItem.setWhereUse(product.getWhereUse());
        cartItem.setFavoriteFlag(product.getFavoriteFlag());
        cartItem.setUnit(product.getUnit());
        cartItem.setVolume(product.getVolume());
        cartItem.setSingleImage(product.getSingleImage());
        cartItem.setUnitPrice(product.getUnitPrice());
        cartItem.setOfferPrice(product.getOfferPrice());
        cartItem.setSchemeId(product.getSchemeId());
        cartItem.setSchemePrice(product.getSchemePrice());
        cartItem.setSchemeName(product.getSchemeName());
        cartItem.setQuantity(product.getQuantity());
        cartItem.setUnitRate(product.getUnitRate());
        cartItem.setOfferRate(product.getOfferRate());
        cartItem.setTechSpec(product.getTechSpec());
        cartItem.setProductPdf(product.getProductPdf());
        cartItem.setCaseSize(product.getCaseSize());
        cartItem.setGst(product.getGst());

        double d;
        // A scheme id of 0 means no scheme, so the amount uses the offer price; any other id uses
        // the scheme price. A non-numeric id throws NumberFormatException. Example: quantity 4 at
        // offer price "25.5" gives 102.0.
        if (Integer.parseInt(cartItem.getSchemeId()) == 0) {
            d = product.getQuantity() * Double.parseDouble(product.getOfferPrice().toString());
        } else {
            d = product.getQuantity() * Double.parseDouble(product.getSchemePrice().toString());
        }
        // This amount is replaced further down once slab pricing may have changed the offer price.
        cartItem.setAmount(d);

        cartItem.setDiscount(product.getDiscount());
        cartItem.setOutOfStockFlag(product.getOutOfStockFlag());
        cartItem.setSlabs(product.getSlabs());
        cartItem.setHasSlabsFlag(product.getHasSlabsFlag());

        // Slab pricing applies only when the slab flag contains "Y"; the chosen price goes onto
        // the product, and from there onto the record built here.
        if (product.getHasSlabsFlag().contains("Y")) {
            // The first pass finds the smallest minimum quantity and that slab's price. The second
            // pass finds the largest maximum quantity and its price. A quantity at or below the
            // smallest minimum gets the lowest slab's price. A quantity below the largest maximum
            // gets the first slab whose range holds it. Anything larger gets the top slab's price.
            // Example: slabs 1–9 at 50, 10–49 at 45, 50–100 at 40 give 50 for quantity 1, 45 for
            // quantity 12 and 40 for quantity 100 or 150.
            int size = product.getSlabs().size();
            // Stays "0.0" when no slab's minimum is below 99999. That includes an empty slab list,
            // where any quantity up to 99999 then gets an offer price of "0.0".
            String ss = "0.0";
            int min = 99999;
            for (int i = 0; i < size; i++) {
                CartItem2 cart = (CartItem2) product.getSlabs().get(i);
                if (Integer.parseInt(cart.getMinQuantity()) < min) {
                    min = Integer.parseInt(cart.getMinQuantity());
                    ss = cart.getSkOfferPrice();
                }
            }

            // Stays "0.0" when no slab's maximum is above 0.
            String sss = "0.0";
            int max = 0;
            for (int i = 0; i < size; i++) {
                CartItem2 cart = (CartItem2) product.getSlabs().get(i);
                if (Integer.parseInt(cart.getMaxQuantity()) > max) {
                    max = Integer.parseInt(cart.getMaxQuantity());
                    sss = cart.getSkOfferPrice();
                }
            }
            if (product.getQuantity() <= min) {
                product.setOfferPrice(ss);
            } else if (product.getQuantity() < max) {

                // If the quantity falls in a gap between slab ranges, nothing matches and the
                // product keeps its previous offer price.
                for (int i = 0; i < size; i++) {
                    CartItem2 cart = (CartItem2) product.getSlabs().get(i);
                    if (product.getQuantity() >= Integer.parseInt(cart.getMinQuantity()) && product.getQuantity() <= Integer.parseInt(cart.getMaxQuantity())) {
                        product.setOfferPrice(cart.getSkOfferPrice());
                        Log.v("slab", cart.getSkOfferPrice());
                        break;
                    }
                }
            } else {
                product.setOfferPrice(sss);
            }
        }

        // The earlier copy of the offer price was taken before the slab step, so the possibly
        // changed price is copied again.
        cartItem.setOfferPrice(product.getOfferPrice());
        // Same rule as above: quantity times the offer price when the scheme id is 0, otherwise
        // quantity times the scheme price. It now uses the slab-adjusted offer price.
        cartItem.setAmount(Integer.parseInt(cartItem.getSchemeId()) == 0 ? product.getQuantity() * Double.parseDouble(product.getOfferPrice().toString()) : product.getQuantity() * Double.parseDouble(product.getSchemePrice().toString()));

        // Drops stored favorites with this article number, so the optional add below replaces the
        // entry instead of adding a second one.
        for(int i=0;i<AppUtils.favoriteItems.size();i++){
            OrderRecord favorite = AppUtils.favoriteItems.get(i);
            if (product.getArticleNo().equals(favorite.getArticleNo())) {
                AppUtils.favoriteItems.remove(i);
            }
        }

        // When checker is false, nothing is added back, and that is how un-favoriting removes the
        // product.
        if(checker) {
            AppUtils.favoriteItems.add(cartItem);
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        // This first pass only looks at the login type; the end of this method sets visibility
        // again once the session state is checked.
        if(AppConstants.loginType.equals("Self")){
            favButton.setVisibility(View.VISIBLE);
        }else {
            favButton.setVisibility(View.GONE);
        }

        // Everything below, including the click handlers, is set up again on each resume and
        // replaces the previous listeners.
        if (product != null) {

            // Brand and OEM number are hidden, even though their text is still set further down.
            brandText.setVisibility(View.GONE);
            oemNoText.setVisibility(View.GONE);

            Log.d("Product", product.getArticleDesc() + position);

            // Takes the quantity from the first cart record with the same article number, so the
            // page shows the cart count after navigation. When no record matches, the product
            // keeps its own quantity.
            for (int i = 0; i < AppUtils.cartItems.size(); i++) {
                OrderRecord cartItem = AppUtils.cartItems.get(i);
                if(product.getArticleNo().equals(cartItem.getArticleNo())){
                    // The count is read from the quantity stored on the cart record.
                    int qty = cartItem.getQuantity();
                    product.setQuantity(qty);
                    break;
                }
            }

            // This only ever marks the product as a favorite; a product missing from the list
            // keeps whatever flag it already had.
            for (int i = 0; i < AppUtils.favoriteItems.size(); i++) {
                OrderRecord cartItem = AppUtils.favoriteItems.get(i);
                if(product.getArticleNo().equals(cartItem.getArticleNo())){
                    product.setFavoriteFlag("1");
                    break;
                }
            }


            // The image URL is built by joining the domain string resource, the image path
            // resource and the product's image file name.
            Uri uri = Uri.parse(getActivity().getString(R.string.domain_name) + getActivity().getString(R.string.Product_Image_Url)+product.getSingleImage());
            productImage.setImageURI(uri);
            productNameText.setText(product.getArticleDesc());
            caseSizeText.setText(product.getCaseSize());

            makeText.setText(product.getMake());
            modelText.setText(product.getModel());
            yearText.setText(product.getYear());
            oemNoText.setText(product.getOemNo());
            brandText.setText(product.getBrandName());

            priceText.setText(getActivity().getString(R.string.MRP) + " " + getActivity().getString(R.string.Rs) + product.getUnitPrice());

            volumeText.setText(product.getVolume());
            unitText.setText(product.getUnit());

            offerPriceText.setText(getActivity().getString(R.string.Offer) + " " + getActivity().getString(R.string.Rs) + " " + product.getOfferPrice());
            // Throws if the scheme price is null or not numeric. The "#.00" pattern always prints
            // two decimals and drops a leading zero: 45.5 becomes "45.50" and 0.5 becomes ".50".
            Double d = Double.parseDouble(product.getSchemePrice());
            DecimalFormat decimalFormat = new DecimalFormat("#.00");

            schemePriceText.setText(getActivity().getString(R.string.Scheme) + " " + getActivity().getString(R.string.Rs) + decimalFormat.format(d));
            schemeNameText.setText(product.getSchemeName());

            // Clearing all paint flags removes a strike-through left over from an earlier bind,
            // and also any other paint flag the view had.
            offerPriceText.setPaintFlags(0);
            offerPriceText.invalidate();

            // Without a scheme, the scheme name, scheme price and tag are hidden and the offer
            // price is shown plainly. With a scheme, the offer price is struck through next to the
            // scheme price.
            if (Integer.parseInt(product.getSchemeId()) == 0) {
                schemeNameText.setVisibility(View.GONE);
                schemePriceText.setVisibility(View.GONE);
                tagText.setVisibility(View.GONE);
                offerPriceText.setPaintFlags(0);
                offerPriceText.invalidate();


            } else {
                // ORing keeps the existing flags and adds only the strike-through.
                offerPriceText.setPaintFlags(offerPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                schemeNameText.setVisibility(View.VISIBLE);
                schemePriceText.setVisibility(View.VISIBLE);
                tagText.setVisibility(View.VISIBLE);
            }

            quantityText.setText(String.valueOf(product.getQuantity()));


            // A discount of "15" is shown as "15%" and "OFF" on two lines.
            discountText.setText(product.getDiscount() + "%" + "\n" + "OFF");
            try {
                // Double.valueOf throws on null or non-numeric text, and the catch then hides both
                // views. "NaN" parses without error, but NaN <= 0.0 is false, so the "NaN" check
                // is what hides it. The MRP line is shown only when a positive discount is.
                if (Double.valueOf(product.getDiscount()) <= 0.0 || product.getDiscount().contains("null") || product.getDiscount().contains("NaN")) {
                    discountText.setVisibility(View.INVISIBLE);
                    priceText.setVisibility(View.INVISIBLE);
                } else {
                    discountText.setVisibility(View.VISIBLE);
                    priceText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                discountText.setVisibility(View.INVISIBLE);
                priceText.setVisibility(View.INVISIBLE);
            }

            // An out-of-stock flag of "1" swaps the add-to-cart controls for the out-of-stock
            // label.
            if (product.getOutOfStockFlag().equals("1")) {
                outOfStockText.setVisibility(View.VISIBLE);
                addCartLayout.setVisibility(View.GONE);
            } else {
                outOfStockText.setVisibility(View.GONE);
                addCartLayout.setVisibility(View.VISIBLE);
            }

            // Adds one to the quantity, then rebuilds this article's cart record from the current
            // product so the record always matches the shown count.
            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sessionChecker.isLoggedIn()) {
                        // A negative quantity is never incremented; the count text is still
                        // refreshed and the listener still notified.
                        if (product.getQuantity() >= 0) {
                            int count = product.getQuantity() + 1;
                            product.setQuantity(count);
                            // Asks the activity to rebuild its options menu so the menu can
                            // reflect the new count.
                            getActivity().invalidateOptionsMenu();

                            // remove(i--) steps back after each removal, so the element that
                            // shifts into slot i is also checked and every record for this article
                            // goes.
                            for (int i = 0; i < AppUtils.cartItems.size(); i++) {
                                OrderRecord cartItem = AppUtils.cartItems.get(i);
                                if(product.getArticleNo().equals(cartItem.getArticleNo())){
                                    AppUtils.cartItems.remove(i--);
                                }
                            }

                            // Always true on this path, because the count was just raised from 0
                            // or more.
                            if (product.getQuantity() > 0) {
                                OrderRecord cartItem = new OrderRecord();
                                cartItem.setArticleNo(product.getArticleNo()); //product code
                                cartItem.setArticleDesc(product.getArticleDesc()); //product name
                                cartItem.setMake(product.getMake()); //vehicle make
                                cartItem.setModel(product.getModel()); //vehicle model
                                cartItem.setYear(product.getYear()); //vehicle year
                                cartItem.setOemNo(product.getOemNo()); //product oemNo
                                cartItem.setBrandName(product.getBrandName()); //product brandName
                                cartItem.setSplitStoreNo(product.getSplitStoreNo());
                                cartItem.setFavoriteFlag(product.getFavoriteFlag()); //favorite flag
                                cartItem.setSingleImage(product.getSingleImage()); //product imagePath
                                cartItem.setUnit(product.getUnit()); //product unit
                                cartItem.setVolume(product.getVolume()); //product volume
                                cartItem.setUnitPrice(product.getUnitPrice()); //product MRP
                                cartItem.setOfferPrice(product.getOfferPrice()); //product offer price
                                cartItem.setSchemeId(product.getSchemeId()); //scheme flag
                                cartItem.setSchemePrice(product.getSchemePrice()); //product schemePrice
                                cartItem.setSchemeName(product.getSchemeName()); //product schemeName
                                cartItem.setQuantity(product.getQuantity()); // product item count

                                cartItem.setUnitRate(product.getUnitRate());

                                cartItem.setOfferRate(product.getOfferRate());
                                cartItem.setTechSpec(product.getTechSpec());
                                cartItem.setProductPdf(product.getProductPdf());

                                cartItem.setCaseSize(product.getCaseSize()); //case size
                                cartItem.setGst(product.getGst());
                                cartItem.setStoreName(AppConstants.storeName);
                                cartItem.setMinAmount(AppConstants.minOrderAmt);


                                cartItem.setStoreNo(AppConstants.storeNo);
                                cartItem.setFreeAmount(AppConstants.minOrderAmtWithoutCharge);
                                cartItem.setDeliveryCharges(AppConstants.deliveryCharge); //region code
                                cartItem.setMoreImages(product.getMoreImages());
                                cartItem.setWhereUse(product.getWhereUse());
                                cartItem.setSlabs(product.getSlabs());

                                cartItem.setHasSlabsFlag(product.getHasSlabsFlag());
                                // Same slab rule as in updateCartItem: the chosen price is written
                                // onto the product and then copied onto the record.
                                if (product.getHasSlabsFlag().contains("Y")) {
                                    int size = product.getSlabs().size();
                                    String ss = "0.0";
                                    int min = 99999;
                                    for (int i = 0; i < size; i++) {
                                        CartItem2 cart = (CartItem2) product.getSlabs().get(i);
                                        if (Integer.parseInt(cart.getMinQuantity()) < min) {
                                            min = Integer.parseInt(cart.getMinQuantity());
                                            ss = cart.getSkOfferPrice();
                                        }
                                    }
                                    String sss = "0.0";
                                    int max = 0;
                                    for (int i = 0; i < size; i++) {
                                        CartItem2 cart = (CartItem2) product.getSlabs().get(i);
                                        if (Integer.parseInt(cart.getMaxQuantity()) > max) {
                                            max = Integer.parseInt(cart.getMaxQuantity());
                                            sss = cart.getSkOfferPrice();
                                        }
                                    }
                                    if (product.getQuantity() <= min) {
                                        product.setOfferPrice(ss);
                                    } else if (product.getQuantity() < max) {

                                        for (int i = 0; i < size; i++) {
                                            CartItem2 cart = (CartItem2) product.getSlabs().get(i);
                                            if (product.getQuantity() >= Integer.parseInt(cart.getMinQuantity()) && product.getQuantity() <= Integer.parseInt(cart.getMaxQuantity())) {
                                                product.setOfferPrice(cart.getSkOfferPrice());
                                                Log.v("slab", cart.getSkOfferPrice());
                                                break;
                                            }
                                        }
                                    } else {
                                        product.setOfferPrice(sss);
                                    }
                                } else {
                                    cartItem.setOfferPrice(product.getOfferPrice()); //offer price
                                }
                                // Copies the price unconditionally, so the record gets the
                                // slab-adjusted price when slabs apply.
                                cartItem.setOfferPrice(product.getOfferPrice()); //offer price

                                // Example: quantity 3 at scheme price "40" with a non-zero scheme
                                // id gives 120.0.
                                double d;
                                if (Integer.parseInt(cartItem.getSchemeId()) == 0) {
                                    d = product.getQuantity() * Double.parseDouble(product.getOfferPrice().toString());
                                } else {
                                    d = product.getQuantity() * Double.parseDouble(product.getSchemePrice().toString());
                                }
                                cartItem.setAmount(d); //total amount

                                // The rebuilt record is appended, so a changed article moves to
                                // the end of the cart list.
                                AppUtils.cartItems.add(cartItem);
                            }

                        }

                        quantityText.setText(String.valueOf(product.getQuantity()));
                        // Passes the clicked view's tag, cast to Integer, along with the article
                        // description.
                        if (addListener != null)
                            addListener.onCountChanged((Integer) v.getTag(), product.getArticleDesc());

                    } else {
                        // A logged-out user gets an alert, and the login page replaces the
                        // R.id.frame container. It goes on the back stack so Back returns to this
                        // page.
                        AppUtils.showAlert("Error", getActivity().getString(R.string.CartLoginError), getActivity());
                        LoginFragment fr = new LoginFragment();
                        android.support.v4.app.FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                        fragmentTransaction.replace(R.id.frame, fr);
                        fragmentTransaction.addToBackStack((String) null);
                        fragmentTransaction.commit();
                    }
                }
            });

            // Takes one off the quantity, but only when it is above zero, so the count never goes
            // negative through this button.
            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sessionChecker.isLoggedIn()) {
                        if (product.getQuantity() > 0) {
                            int count = product.getQuantity() - 1;
                            product.setQuantity(count);
                            getActivity().invalidateOptionsMenu();

                            for (int i = 0; i < AppUtils.cartItems.size(); i++) {
                                OrderRecord cartItem = AppUtils.cartItems.get(i);
                                if(product.getArticleNo().equals(cartItem.getArticleNo())){
                                    AppUtils.cartItems.remove(i--);
                                }
                            }

                            // When the count drops from 1 to 0, the old record has already been
                            // removed and none is added, so the article leaves the cart.
                            if (product.getQuantity() > 0) {
                                OrderRecord cartItem = new OrderRecord();
                                cartItem.setArticleNo(product.getArticleNo()); //product code
                                cartItem.setArticleDesc(product.getArticleDesc()); //product name
                                cartItem.setMake(product.getMake()); //vehicle make
                                cartItem.setModel(product.getModel()); //vehicle model
                                cartItem.setYear(product.getYear()); //vehicle year
                                cartItem.setOemNo(product.getOemNo()); //product oemNo
                                cartItem.setBrandName(product.getBrandName()); //product brandName
                                cartItem.setSplitStoreNo(product.getSplitStoreNo());
                                cartItem.setFavoriteFlag(product.getFavoriteFlag()); //favorite flag
                                cartItem.setSingleImage(product.getSingleImage()); //product imagePath
                                cartItem.setUnit(product.getUnit()); //product unit
                                cartItem.setVolume(product.getVolume()); //product volume
                                cartItem.setUnitPrice(product.getUnitPrice()); //product MRP
                                cartItem.setOfferPrice(product.getOfferPrice()); //product offer price
                                cartItem.setSchemeId(product.getSchemeId()); //scheme flag
                                cartItem.setSchemePrice(product.getSchemePrice()); //product schemePrice
                                cartItem.setSchemeName(product.getSchemeName()); //product schemeName
                                cartItem.setQuantity(product.getQuantity()); // product item count

                                cartItem.setUnitRate(product.getUnitRate());

                                cartItem.setOfferRate(product.getOfferRate());
                                cartItem.setTechSpec(product.getTechSpec());
                                cartItem.setProductPdf(product.getProductPdf());

                                cartItem.setCaseSize(product.getCaseSize()); //case size
                                cartItem.setGst(product.getGst());
                                cartItem.setStoreName(AppConstants.storeName);
                                cartItem.setMinAmount(AppConstants.minOrderAmt);


                                cartItem.setStoreNo(AppConstants.storeNo);
                                cartItem.setFreeAmount(AppConstants.minOrderAmtWithoutCharge);
                                cartItem.setMoreImages(product.getMoreImages());
                                cartItem.setWhereUse(product.getWhereUse());
                                cartItem.setSlabs(product.getSlabs());

                                cartItem.setHasSlabsFlag(product.getHasSlabsFlag());
                                if (product.getHasSlabsFlag().contains("Y")) {
                                    int size = product.getSlabs().size();
                                    String ss = "0.0";
                                    int min = 99999;
                                    for (int i = 0; i < size; i++) {
                                        CartItem2 cart = (CartItem2) product.getSlabs().get(i);
                                        if (Integer.parseInt(cart.getMinQuantity()) < min) {
                                            min = Integer.parseInt(cart.getMinQuantity());
                                            ss = cart.getSkOfferPrice();
                                        }
                                    }
                                    String sss = "0.0";
                                    int max = 0;
                                    for (int i = 0; i < size; i++) {
                                        CartItem2 cart = (CartItem2) product.getSlabs().get(i);
                                        if (Integer.parseInt(cart.getMaxQuantity()) > max) {
                                            max = Integer.parseInt(cart.getMaxQuantity());
                                            sss = cart.getSkOfferPrice();
                                        }
                                    }
                                    if (product.getQuantity() <= min) {
                                        product.setOfferPrice(ss);
                                    } else if (product.getQuantity() < max) {

                                        for (int i = 0; i < size; i++) {
                                            CartItem2 cart = (CartItem2) product.getSlabs().get(i);
                                            if (product.getQuantity() >= Integer.parseInt(cart.getMinQuantity()) && product.getQuantity() <= Integer.parseInt(cart.getMaxQuantity())) {
                                                product.setOfferPrice(cart.getSkOfferPrice());
                                                Log.v("slab", cart.getSkOfferPrice());
                                                break;
                                            }
                                        }
                                    } else {
                                        product.setOfferPrice(sss);
                                    }
                                } else {
                                    cartItem.setOfferPrice(product.getOfferPrice()); //offer price
                                }
                                cartItem.setOfferPrice(product.getOfferPrice()); //offer price

                                double d;
                                if (Integer.parseInt(cartItem.getSchemeId()) == 0) {
                                    d = product.getQuantity() * Double.parseDouble(product.getOfferPrice().toString());
                                } else {
                                    d = product.getQuantity() * Double.parseDouble(product.getSchemePrice().toString());
                                }
                                cartItem.setAmount(d); //total amount

                                // On this path the delivery charge is set after the amount; the
                                // plus path sets it before the amount.
                                cartItem.setDeliveryCharges(AppConstants.deliveryCharge); //region code

                                AppUtils.cartItems.add(cartItem);
                            }

                        }
                        // Shows the count even when it was already 0 and nothing changed.
                        quantityText.setText(String.valueOf(product.getQuantity()));
                        if (removeListener != null)
                            removeListener.onCountChanged((Integer) v.getTag(), product.getArticleDesc());

                    } else {
                        AppUtils.showAlert("Error", getActivity().getString(R.string.CartLoginError), getActivity());
                        LoginFragment fr = new LoginFragment();
                        android.support.v4.app.FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                        fragmentTransaction.replace(R.id.frame, fr);
                        fragmentTransaction.addToBackStack((String) null);
                        fragmentTransaction.commit();
                    }
                }
            });
            // updateCartItem runs before the flag flips, so the record added to favorites still
            // carries the flag value from before the flip.
            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String status;
                    // Any flag containing "0" counts as not yet a favorite; the icon and the
                    // stored flag are switched to match.
                    if (product.getFavoriteFlag().contains("0")) {
                        updateCartItem(product, true);
                        product.setFavoriteFlag("1");
                        status = "1";
                        favButton.setImageResource(R.drawable.favorite);
                    } else {
                        updateCartItem(product, false);
                        product.setFavoriteFlag("0");
                        status = "0";
                        favButton.setImageResource(R.drawable.heart);
                    }

                    Log.d("Status", status);



                }
            });

            // The initial icon follows the flag, which may have just been set to "1" from the
            // favorites list above.
            if (product.getFavoriteFlag().contains("1")) {
                favButton.setImageResource(R.drawable.favorite);
            } else {
                favButton.setImageResource(R.drawable.heart);
            }

            // The icon is shown only to a logged-in user with login type "Self". In every other
            // case it is INVISIBLE, which keeps its space and replaces the GONE set at the top of
            // this method.
            if (sessionChecker.isLoggedIn()) {
                if(AppConstants.loginType.equals("Self")){
                    favButton.setVisibility(View.VISIBLE);
                }else{
                    favButton.setVisibility(View.INVISIBLE);
                }

            } else {
                favButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
