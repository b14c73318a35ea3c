/*
 * Shows one offered product as a numbered page headed "Offers and Promotions (position/total)",
 * and lets a logged-in user change its cart quantity or mark it as a favourite. newInstance stores
 * the Cart product and page numbers in fields. onCreateView only inflates the layout and looks up
 * the views. onResume reads the product's quantity and favourite mark back from the shared
 * AppUtils.cartItems and AppUtils.favoriteItems lists, fills every view and attaches the click
 * handlers. The plus and minus handlers rebuild the article's OrderRecord in AppUtils.cartItems,
 * and the favourite handler does the same in AppUtils.favoriteItems through updateCartItem; when
 * volume slabs are on, both paths pick the offer price from the slab that matches the quantity and
 * write it back onto the product. A quantity click while logged out shows an alert and swaps in
 * LoginFragment instead.
 */
package com.callatia.b2b_demo.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.callatia.s244_myfamilymart.R;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.ProductAdapter2.DecrementListener;
import com.callatia.b2b_demo.adapter.ProductAdapter2.IncrementListener;
import com.callatia.b2b_demo.model.Cart;
import com.callatia.b2b_demo.model.CartItem2;
import com.callatia.b2b_demo.model.OrderRecord;

import java.text.DecimalFormat;

/**
 * One page per product; the shared cart and favourite lists are static in AppUtils, so every page
 * and every other screen that reads them sees the changes made here at once.
 */
public class ProductOfferFragment extends Fragment {

    /**
     * The view fields are looked up in onCreateView and read in onResume and the click handlers,
     * so those methods rely on the view having been created first, which the fragment lifecycle
     * gives before onResume.
     */
    TextView vehicleMakeText;
    TextView caseSizeText;
    TextView oemNoText;
    TextView productNameText;
    TextView unitText;
    TextView volumeText;
    TextView offerPriceText;
    TextView plusButton;
    TextView minusButton;
    TextView countText;
    TextView discountText;
    TextView outOfStockText;
    TextView schemePriceText;
    TextView schemeNameText;
    TextView tagText;
    ImageView favoriteIcon;
    LinearLayout productNameLayout;
    LinearLayout addToCartLayout;
    RelativeLayout productDetailsLayout;
    RelativeLayout vehicleDetailsLayout;
    /**
     * Created in onCreateView; isLoggedIn is asked again in onResume and in each click, not
     * cached, so its answer is taken at the moment of use.
     */
    SessionManager loginChecker;
    /**
     * The product on display. newInstance keeps the caller's own Cart reference, and onResume, the
     * click handlers and updateCartItem change its quantity, offer price and favourite flag in
     * place, so the caller's object carries those changes too.
     */
    public Cart product;
    TextView mrpText;
    SimpleDraweeView productImage;
    TextView casePriceText;
    TextView brandNameText;
    public static int count;
    TextView modelText;
    TextView yearText;
    private IncrementListener plusListener = null;
    private DecrementListener minusListener = null;
    /**
     * Page number and page count; they are used only for the header text built in onCreateView.
     */
    public int position;
    public int total;


    /**
     * Keeps the product, its page number and the page count in the new page's own fields, and
     * ignores the context.
     */
    public static ProductOfferFragment newInstance(Context context, Cart value, int pos, int tot) {
        // The values live in plain fields, not in a Bundle of arguments, so a fragment recreated
        // by the system starts with a null product and onResume then leaves the layout unfilled.
        ProductOfferFragment fragment = new ProductOfferFragment();
        fragment.product = value;
        fragment.position = pos;
        fragment.total = tot;
        return fragment;
    }

    /**
     * Only inflates and looks up views; all data is bound in onResume, so the page is refilled
     * each time it returns to the foreground and picks up cart or favourite changes made on other
     * pages.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout
        final View view = (ViewGroup) inflater.inflate(R.layout.custom_offer_product, null);
       // For example, position 2 and total 5 give the header "Offers and Promotions (2/5)"; the
       // numbers are shown as passed, with no conversion from a zero-based index.
       TextView txt_offerProduct = (TextView )  view.findViewById(R.id.txtoffers_tv);
       txt_offerProduct.setText("Offers and Promotions ("+position+"/"+total+")");
       productNameLayout = (LinearLayout) view.findViewById(R.id.rl_prodName);
        productDetailsLayout = (RelativeLayout) view.findViewById(R.id.Prod_Details_RL);
        vehicleDetailsLayout = (RelativeLayout) view.findViewById(R.id.Vehicle_Details_RL);
        productImage = (SimpleDraweeView) view.findViewById(R.id.imgproduct);
        productNameText = (TextView) view.findViewById(R.id.txtproduct);
        caseSizeText = (TextView) view.findViewById(R.id.txtcasesize);
        mrpText = (TextView) view.findViewById(R.id.txtprice);
        casePriceText = (TextView) view.findViewById(R.id.txtcasepricelabeled);
        vehicleMakeText = (TextView) view.findViewById(R.id.Vehicle_Make_tv);
        modelText = (TextView) view.findViewById(R.id.Vehicle_Model_tv);
        yearText = (TextView) view.findViewById(R.id.Vehicle_Year_tv);
        oemNoText = (TextView) view.findViewById(R.id.Vehicle_OEMNO_tv);
        brandNameText = (TextView) view.findViewById(R.id.Vehicle_Brand_Name);
        volumeText = (TextView) view.findViewById(R.id.txtvolume);
        unitText = (TextView) view.findViewById(R.id.txtunit);
        offerPriceText = (TextView) view.findViewById(R.id.txtofferprice);
        plusButton = (TextView) view.findViewById(R.id.imgplus);
        minusButton = (TextView) view.findViewById(R.id.imgminus);
        countText = (TextView) view.findViewById(R.id.txtcount);
        discountText = (TextView) view.findViewById(R.id.txtdiscount);
        // The session checker needs a live activity, so it is made here rather than in
        // newInstance, where no activity is attached yet.
        loginChecker = new SessionManager( getActivity());
        favoriteIcon = (ImageView) view.findViewById(R.id.txtfav);
        favoriteIcon.setClickable(true);
        outOfStockText = (TextView) view.findViewById(R.id.txtout);
        addToCartLayout = (LinearLayout) view.findViewById(R.id.addcart);
        schemePriceText = (TextView) view.findViewById(R.id.txtschemeprice);
        schemeNameText = (TextView) view.findViewById(R.id.txtschemename);
        schemeNameText.setSelected(true);
        tagText = (TextView) view.findViewById(R.id.txttag);
        return view;
    }


    /// Adds the product to the favourites list or removes it from there
    public void updateCartItem(Cart product, boolean val) {
        // A fresh record is built on every call from the store settings in AppConstants plus a
        // copy of every product field, so the favourite entry reflects the product as it stands at
        // the click.
        OrderRecord item = new OrderRecord();
        item.setStoreNo(AppConstants.storeNo);
        item.setStoreName(AppConstants.storeName);
        item.setMinAmount(AppConstants.minOrderAmt);
        item.setFreeAmount(AppConstants.minOrderAmtWithoutCharge);
        item.setDeliveryCharges(AppConstants.deliveryCharge);
        item.setArticleNo(product.getArticleNo());
        item.setArticleDesc(product.getArticleDesc());
        item.setMake(product.getMake());
        item.setModel(product.getModel());
        item.setYear(product.getYear());
        item.setOemNo(product.getOemNo());
        item.setBrandName(product.getBrandName());
        item.setSplitStoreNo(product.getSplitStoreNo());
        item.setMoreImages(product.getMoreImages());
        item.setWhereUse(product.getWhereUse());
        item.setFavoriteFlag(product.getFavoriteFlag());
        item.setUnit(product.getUnit());
        item.setVolume(product.getVolume());
        item.setSingleImage(product.getSingleImage());
        item.setUnitPrice(product.getUnitPrice());
        item.setOfferPrice(product.getOfferPrice());
        item.setSchemeId(product.getSchemeId());
        item.setSchemeName(product.getSchemeName());
        item.setSchemePrice(product.getSchemePrice());
        item.setQuantity(product.getQuantity());
        item.setUnitRate(product.getUnitRate());
        item.setOfferRate(product.getOfferRate());
        item.setTechSpec(product.getTechSpec());
        item.setProductPdf(product.getProductPdf());
        item.setCaseSize(product.getCaseSize());
        item.setGst(product.getGst());
        // The scheme id must be an integer string; anything else makes Integer.parseInt throw
        // NumberFormatException out of this method before the lists are touched.
        int docType = Integer.parseInt(item.getSchemeId());
        // A docType of 0 prices the amount from the offer price, any other from the scheme price. For
        // example, 4 items at "25.5" give 102.0.
        if (docType == 0)
            item.setAmount(Double.valueOf(product.getQuantity() * Double.parseDouble(product.getOfferPrice().toString())));
        else
            item.setAmount(Double.valueOf(product.getQuantity() * Double.parseDouble(product.getSchemePrice().toString())));
        item.setDiscount(product.getDiscount());
        item.setOutOfStockFlag(product.getOutOfStockFlag());
        item.setSlabs(product.getSlabs());
        item.setHasSlabsFlag(product.getHasSlabsFlag());

        // Any flag text containing an upper-case Y turns slab pricing on; a null flag would throw
        // here.
        boolean volSlab = product.getHasSlabsFlag().contains("Y");

        // volume slabs: choose the price of the slab that holds the current quantity
        if (volSlab) {
            int len = product.getSlabs().size();
            // Start values for the search: the first slab whose minimum is below 99999 becomes the
            // lowest bracket. With an empty slab list, minBracket stays 99999, so any quantity up
            // to that gets the price "0.0".
            int minBracket = 99999;
            int maxBracket = 0;
            String minPrice = "0.0";
            String maxPrice = "0.0";
            // Finds the slab with the smallest minimum quantity; the strict comparison keeps the
            // first slab when two share that minimum.
            for (int i = 0; i < len; i++) {
                CartItem2 slab = (CartItem2) product.getSlabs().get(i);

                int minQuantity = Integer.parseInt(slab.getMinQuantity());

                if (minQuantity < minBracket) {
                    minBracket = Integer.parseInt(slab.getMinQuantity());
                    minPrice = slab.getSkOfferPrice();
                }
            }

            // Finds the slab with the largest maximum quantity, again keeping the first slab on a
            // tie.
            for (int i = 0; i < len; i++) {
                CartItem2 slab = (CartItem2) product.getSlabs().get(i);
                int maxQuantity = Integer.parseInt(slab.getMaxQuantity());
                if (maxQuantity > maxBracket) {
                    maxBracket = Integer.parseInt(slab.getMaxQuantity());
                    maxPrice = slab.getSkOfferPrice();
                }
            }


            // Worked example with slabs 1-9 at "50", 10-19 at "45" and 20-49 at "40": minBracket
            // is 1 and maxBracket 49. A quantity of 0 or 1 gets "50", 12 falls into the middle
            // search and gets "45", and 49 or more gets "40".
            if (product.getQuantity() <= minBracket) {
                product.setOfferPrice(minPrice);
            } else if (product.getQuantity() < maxBracket) {
                for (int i = 0; i < len; i++) {
                    CartItem2 slab = (CartItem2) product.getSlabs().get(i);
                    if (product.getQuantity() >= Integer.parseInt(slab.getMinQuantity()) && product.getQuantity() <= Integer.parseInt(slab.getMaxQuantity())) {
                        product.setOfferPrice(slab.getSkOfferPrice());
                        Log.v("slab", slab.getSkOfferPrice());
                        break;
                    }
                }
            } else {
                product.setOfferPrice(maxPrice);
            }
        }
        // Copied again because the slab choice may have changed the product's offer price; the
        // amount set here replaces the one computed above. With quantity 12 and a starting offer
        // price of "50", the first amount is 600.0, and after the "45" slab it becomes 540.0.
        item.setOfferPrice(product.getOfferPrice());
        item.setAmount(docType == 0 ? product.getQuantity() * Double.parseDouble(product.getOfferPrice().toString()) : product.getQuantity() * Double.parseDouble(product.getSchemePrice().toString()));
        // Matching compares the product's article number with each stored record's article
        // number.
        for (int i = 0; i < AppUtils.favoriteItems.size(); i++)
        {
            if(product.getArticleNo().equals(AppUtils.favoriteItems.get(i).getArticleNo()))
            {
                AppUtils.favoriteItems.remove(i);
            }
        }
        // With false the method only removes. With true the new record is appended at the end, so
        // an article that was already listed moves to the end.
        if(val) {
            AppUtils.favoriteItems.add(item);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // First pass on icon visibility, by login type only; for a non-null product it is decided
        // again at the end of this method.
        if (AppConstants.loginType.equals("Self"))
            favoriteIcon.setVisibility(View.VISIBLE);
        else
            favoriteIcon.setVisibility(View.GONE);


        // With no product, the views keep their layout defaults and no click handler is attached,
        // so the buttons do nothing.
        if (product == null) {
            return;
        } else {
            // Brand and OEM number are hidden on every resume, even though their texts are still
            // filled below.
            brandNameText.setVisibility(View.GONE);
            oemNoText.setVisibility(View.GONE);
            Log.d("Product", product.getArticleDesc()+position);
            // The first cart record for the same article wins because of the break; with no
            // record, the product keeps the quantity it already had.
            for(int i=0;i<AppUtils.cartItems.size();i++)
            {
                OrderRecord item = AppUtils.cartItems.get(i);
                if (product.getArticleNo().equals(item.getArticleNo()))
                {
                    // The count is read from the quantity stored on the cart record.
                    int quantity = item.getQuantity();
                    product.setQuantity(quantity);
                    break;
                }
            }
            // Only sets the flag to "1"; an article missing from the favourites list keeps
            // whatever flag it already had.
            for(int i=0;i<AppUtils.favoriteItems.size();i++)
            {
                OrderRecord fav = AppUtils.favoriteItems.get(i);
                if (product.getArticleNo().equals(fav.getArticleNo()))
                {
                    product.setFavoriteFlag("1");
                    break;
                }
            }
            // product image
            Uri prodImageUrl = Uri.parse(getActivity().getString(R.string.domain_name) + getActivity().getString(R.string.Product_Image_Url) + product.getSingleImage());
            // SimpleDraweeView from Fresco loads the image from this URI itself. The URI is a
            // plain join of two string resources and the image name, so any slash between them has
            // to be in the resources.
            productImage.setImageURI(prodImageUrl);

            productNameText.setText(product.getArticleDesc());
            caseSizeText.setText(product.getCaseSize());
            vehicleMakeText.setText(product.getMake());
            modelText.setText(product.getModel());
            yearText.setText(product.getYear());
            oemNoText.setText(product.getOemNo());
            brandNameText.setText(product.getBrandName());
            // The MRP line shows the unit price as stored, unformatted, while the scheme price
            // below is formatted to two decimals.
            mrpText.setText(getActivity().getString(R.string.MRP) + " " + getActivity().getString(R.string.Rs) + product.getUnitPrice());
            volumeText.setText(product.getVolume());
            unitText.setText(product.getUnit());
            offerPriceText.setText( getActivity().getString(R.string.Offer) + " " + getActivity().getString(R.string.Rs) + " " + product.getOfferPrice());
            // A scheme price that is not a number throws NumberFormatException here and stops the
            // rest of onResume. The "#.00" pattern always prints two decimals and drops a leading
            // zero, so 12.5 prints "12.50" and 0.5 prints ".50".
            Double schemePrice = Double.parseDouble(product.getSchemePrice());
            DecimalFormat d = new DecimalFormat("#.00");
            schemePriceText.setText(getActivity().getString(R.string.Scheme) + " " + getActivity().getString(R.string.Rs) + d.format(schemePrice) + "");
            schemeNameText.setText(product.getSchemeName());
            // Setting the flags to zero clears every paint flag, not only strike-through, so a
            // strike left by an earlier scheme display does not linger when the page is shown
            // again.
            offerPriceText.setPaintFlags(0);
            offerPriceText.invalidate();

            // A scheme id of 0 means no scheme: the scheme name, scheme price and tag are hidden
            // and the offer price is shown plain.
            if (Integer.parseInt(product.getSchemeId()) == 0) {
                schemeNameText.setVisibility(View.GONE);
                schemePriceText.setVisibility(View.GONE);
                tagText.setVisibility(View.GONE);
                offerPriceText.setPaintFlags(0);
                offerPriceText.invalidate();
            } else {
                // With a scheme, the offer price is struck through while the existing flags are
                // kept, and the scheme price beside it becomes the price that applies.
                offerPriceText.setPaintFlags(offerPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                schemeNameText.setVisibility(View.VISIBLE);
                schemePriceText.setVisibility(View.VISIBLE);
                tagText.setVisibility(View.VISIBLE);
            }

            countText.setText(String.valueOf(product.getQuantity()));

            // A discount of "15" becomes "15%" over "OFF" on a second line, because of the line
            // break in the text.
            String discount = product.getDiscount() + "%\nOFF";
            discountText.setText(discount);
            try {
                // Double.valueOf("NaN") returns NaN, which does not compare as <= 0.0, so the text
                // check catches that case. A literal "null" or any other non-number throws and
                // lands in the catch. A null discount also throws inside the try, and the catch
                // hides both views the same way as a zero discount.
                if ((Double.valueOf(product.getDiscount()) <= 0.0) || product.getDiscount().contains("null") || product.getDiscount().contains("NaN")) {
                    discountText.setVisibility(View.INVISIBLE);
                    mrpText.setVisibility(View.INVISIBLE);
                } else {
                    discountText.setVisibility(View.VISIBLE);
                    mrpText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                discountText.setVisibility(View.INVISIBLE);
                mrpText.setVisibility(View.INVISIBLE);
            }
            // Only the exact string "1" marks the item as out of stock; in that case the
            // add-to-cart controls are removed from the layout.
            if(product.getOutOfStockFlag().equals("1"))
            {
                outOfStockText.setVisibility(View.VISIBLE);
                addToCartLayout.setVisibility(View.GONE);
            }
            else
            {
                outOfStockText.setVisibility(View.GONE);
                addToCartLayout.setVisibility(View.VISIBLE);
            }
            // Increments the quantity and replaces the article's cart record; logged-out users get
            // the login screen instead.
            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (loginChecker.isLoggedIn()) {
                        if (product.getQuantity() >= 0) {
                            product.setQuantity(product.getQuantity() + 1);
                            // Asks the activity to rebuild its options menu, so any menu content
                            // that depends on the cart is drawn again.
                            getActivity().invalidateOptionsMenu();
                            // Every record for this article is removed before the new one is
                            // added. The i-- after a removal re-checks the same index, so adjacent
                            // duplicates are removed too: in [A, A, B], the first A goes, the
                            // index steps back, and the second A is checked next.
                            for (int i = 0; i < AppUtils.cartItems.size(); i++) {
                                OrderRecord item = AppUtils.cartItems.get(i);
                                if (product.getArticleNo().equals(item.getArticleNo()))
                                    AppUtils.cartItems.remove(i--);
                            }
                            if (product.getQuantity() > 0) {
                                // The record is rebuilt from the product on every click rather
                                // than edited in place, so any field added to OrderRecord has to
                                // be copied here, in the minus handler and in updateCartItem.
                                OrderRecord item = new OrderRecord();
                                item.setArticleNo(product.getArticleNo());
                                item.setArticleDesc(product.getArticleDesc());
                                item.setMake(product.getMake());
                                item.setModel(product.getModel());
                                item.setYear(product.getYear());
                                item.setOemNo(product.getOemNo());
                                item.setBrandName(product.getBrandName());
                                item.setSplitStoreNo(product.getSplitStoreNo());
                                item.setFavoriteFlag(product.getFavoriteFlag());
                                item.setSingleImage(product.getSingleImage());
                                item.setUnit(product.getUnit());
                                item.setVolume(product.getVolume());
                                item.setUnitPrice(product.getUnitPrice());
                                item.setOfferPrice(product.getOfferPrice());
                                item.setSchemeId(product.getSchemeId());
                                item.setSchemePrice(product.getSchemePrice());
                                item.setSchemeName(product.getSchemeName());
                                item.setQuantity(product.getQuantity());
                                item.setUnitRate(product.getUnitRate());
                                item.setOfferRate(product.getOfferRate());
                                item.setTechSpec(product.getTechSpec());
                                item.setProductPdf(product.getProductPdf());
                                item.setCaseSize(product.getCaseSize());
                                item.setGst(product.getGst());
                                item.setStoreNo(AppConstants.storeNo);
                                item.setStoreName(AppConstants.storeName);
                                // Same pricing rule as updateCartItem; a non-numeric scheme id
                                // throws here after the quantity has already been increased and
                                // the old record removed.
                                int docType = Integer.parseInt(item.getSchemeId());
                                if (docType == 0)
                                    item.setAmount(Double.valueOf(product.getQuantity() * Double.parseDouble(product.getOfferPrice().toString())));
                                else
                                    item.setAmount(Double.valueOf(product.getQuantity() * Double.parseDouble(product.getSchemePrice().toString())));
                                item.setMinAmount(AppConstants.minOrderAmt);
                                item.setFreeAmount(AppConstants.minOrderAmtWithoutCharge);
                                item.setDeliveryCharges(AppConstants.deliveryCharge);
                                item.setMoreImages(product.getMoreImages());
                                item.setWhereUse(product.getWhereUse());
                                item.setSlabs(product.getSlabs());
                                item.setHasSlabsFlag(product.getHasSlabsFlag());

                                boolean volSlab = product.getHasSlabsFlag().contains("Y");

                                // Same slab search as in updateCartItem, run on the new quantity,
                                // so crossing a slab boundary changes the product's offer price as
                                // well as the record's.
                                if (volSlab) {
                                    int len = product.getSlabs().size();
                                    int minBracket = 99999;
                                    int maxBracket = 0;
                                    String minPrice = "0.0";
                                    String maxPrice = "0.0";
                                    for (int i = 0; i < len; i++) {
                                        CartItem2 slab = (CartItem2) product.getSlabs().get(i);

                                        int minQuantity = Integer.parseInt(slab.getMinQuantity());

                                        if (minQuantity < minBracket) {
                                            minBracket = Integer.parseInt(slab.getMinQuantity());
                                            minPrice = slab.getSkOfferPrice();
                                        }
                                    }

                                    for (int i = 0; i < len; i++) {
                                        CartItem2 slab = (CartItem2) product.getSlabs().get(i);
                                        int maxQuantity = Integer.parseInt(slab.getMaxQuantity());
                                        if (maxQuantity > maxBracket) {
                                            maxBracket = Integer.parseInt(slab.getMaxQuantity());
                                            maxPrice = slab.getSkOfferPrice();
                                        }
                                    }


                                    if (product.getQuantity() <= minBracket) {
                                        product.setOfferPrice(minPrice);
                                    } else if (product.getQuantity() < maxBracket) {
                                        for (int i = 0; i < len; i++) {
                                            CartItem2 slab = (CartItem2) product.getSlabs().get(i);
                                            if (product.getQuantity() >= Integer.parseInt(slab.getMinQuantity()) && product.getQuantity() <= Integer.parseInt(slab.getMaxQuantity())) {
                                                product.setOfferPrice(slab.getSkOfferPrice());
                                                Log.v("slab", slab.getSkOfferPrice());
                                                break;
                                            }
                                        }
                                    } else {
                                        product.setOfferPrice(maxPrice);
                                    }
                                    // Only records with a scheme id of 0 get their amount
                                    // recomputed with the slab price; scheme records keep quantity
                                    // times the scheme price.
                                    item.setOfferPrice(product.getOfferPrice());
                                    if (docType == 0)
                                        item.setAmount(Double.valueOf(product.getQuantity() * Double.parseDouble(product.getOfferPrice().toString())));
                                } else {
                                    item.setOfferPrice(product.getOfferPrice());
                                }
                                // The record is appended, so after a click the article's record
                                // sits at the end of the cart list.
                                AppUtils.cartItems.add(item);
                            }
                        }
                        // The count shown comes from the product, which matches the record just
                        // stored.
                        countText.setText(String.valueOf(product.getQuantity()));
                        // The listener gets the clicked button's tag cast to Integer and the
                        // article description; a tag that is not an Integer would throw
                        // ClassCastException.
                        if (plusListener != null)
                            plusListener.onCountChanged((Integer) view.getTag(), product.getArticleDesc());
                    } else {
                        // The cart is not touched for a logged-out user; the alert is shown and
                        // the login screen slides in over the frame container.
                        AppUtils.showAlert("Error", getActivity().getString(R.string.CartLoginError), getActivity());
                        LoginFragment myFragment = new LoginFragment();

                        android.support.v4.app.FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
                        t.setCustomAnimations(R.anim.slide_in_right,  R.anim.slide_out_left);
                        t.replace(R.id.frame, myFragment);
                        // Adding to the back stack lets Back return to this offers page after
                        // login.
                        t.addToBackStack((String) null);
                        t.commit();
                    }
                }
            });

            // Mirror of the plus handler; the greater-than-zero guard keeps the quantity from
            // going below zero, so a click at 0 changes no data.
            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (loginChecker.isLoggedIn()) {
                        if (product.getQuantity() > 0) {
                            product.setQuantity(product.getQuantity() - 1);
                            getActivity().invalidateOptionsMenu();
                            for (int i = 0; i < AppUtils.cartItems.size(); i++) {
                                OrderRecord item = AppUtils.cartItems.get(i);
                                if (product.getArticleNo().equals(item.getArticleNo()))
                                    AppUtils.cartItems.remove(i--);
                            }
                            // When the quantity drops to 0, the old record has already been
                            // removed and none is added, so the article leaves the cart.
                            if (product.getQuantity() > 0) {
                                OrderRecord item = new OrderRecord();
                                item.setArticleNo(product.getArticleNo());
                                item.setArticleDesc(product.getArticleDesc());
                                item.setMake(product.getMake());
                                item.setModel(product.getModel());
                                item.setYear(product.getYear());
                                item.setOemNo(product.getOemNo());
                                item.setBrandName(product.getBrandName());
                                item.setSplitStoreNo(product.getSplitStoreNo());
                                item.setFavoriteFlag(product.getFavoriteFlag());
                                item.setSingleImage(product.getSingleImage());
                                item.setUnit(product.getUnit());
                                item.setVolume(product.getVolume());
                                item.setUnitPrice(product.getUnitPrice());
                                item.setOfferPrice(product.getOfferPrice());
                                item.setSchemeId(product.getSchemeId());
                                item.setSchemePrice(product.getSchemePrice());
                                item.setSchemeName(product.getSchemeName());
                                item.setQuantity(product.getQuantity());
                                item.setUnitRate(product.getUnitRate());
                                item.setOfferRate(product.getOfferRate());
                                item.setTechSpec(product.getTechSpec());
                                item.setProductPdf(product.getProductPdf());
                                item.setCaseSize(product.getCaseSize());
                                item.setGst(product.getGst());
                                item.setStoreNo(AppConstants.storeNo);
                                item.setStoreName(AppConstants.storeName);
                                // Same pricing rule as the plus handler; scheme records again keep
                                // quantity times the scheme price after the slab step.
                                int docType = Integer.parseInt(item.getSchemeId());
                                if (docType == 0)
                                    item.setAmount(Double.valueOf(product.getQuantity() * Double.parseDouble(product.getOfferPrice().toString())));
                                else
                                    item.setAmount(Double.valueOf(product.getQuantity() * Double.parseDouble(product.getSchemePrice().toString())));
                                item.setMinAmount(AppConstants.minOrderAmt);
                                item.setFreeAmount(AppConstants.minOrderAmtWithoutCharge);
                                item.setDeliveryCharges(AppConstants.deliveryCharge);
                                item.setMoreImages(product.getMoreImages());
                                item.setWhereUse(product.getWhereUse());
                                item.setSlabs(product.getSlabs());
                                item.setHasSlabsFlag(product.getHasSlabsFlag());

                                boolean volSlab = product.getHasSlabsFlag().contains("Y");

                                if (volSlab) {
                                    int len = product.getSlabs().size();
                                    int minBracket = 99999;
                                    int maxBracket = 0;
                                    String minPrice = "0.0";
                                    String maxPrice = "0.0";
                                    for (int i = 0; i < len; i++) {
                                        CartItem2 slab = (CartItem2) product.getSlabs().get(i);

                                        int minQuantity = Integer.parseInt(slab.getMinQuantity());

                                        if (minQuantity < minBracket) {
                                            minBracket = Integer.parseInt(slab.getMinQuantity());
                                            minPrice = slab.getSkOfferPrice();
                                        }
                                    }

                                    for (int i = 0; i < len; i++) {
                                        CartItem2 slab = (CartItem2) product.getSlabs().get(i);
                                        int maxQuantity = Integer.parseInt(slab.getMaxQuantity());
                                        if (maxQuantity > maxBracket) {
                                            maxBracket = Integer.parseInt(slab.getMaxQuantity());
                                            maxPrice = slab.getSkOfferPrice();
                                        }
                                    }


                                    if (product.getQuantity() <= minBracket) {
                                        product.setOfferPrice(minPrice);
                                    } else if (product.getQuantity() < maxBracket) {
                                        for (int i = 0; i < len; i++) {
                                            CartItem2 slab = (CartItem2) product.getSlabs().get(i);
                                            if (product.getQuantity() >= Integer.parseInt(slab.getMinQuantity()) && product.getQuantity() <= Integer.parseInt(slab.getMaxQuantity())) {
                                                product.setOfferPrice(slab.getSkOfferPrice());
                                                Log.v("slab", slab.getSkOfferPrice());
                                                break;
                                            }
                                        }
                                    } else {
                                        product.setOfferPrice(maxPrice);
                                    }
                                    item.setOfferPrice(product.getOfferPrice());
                                    if (docType == 0)
                                        item.setAmount(Double.valueOf(product.getQuantity() * Double.parseDouble(product.getOfferPrice().toString())));
                                } else {
                                    item.setOfferPrice(product.getOfferPrice());
                                }
                                // The new record is appended at the end of the cart list, as in
                                // the plus handler.
                                AppUtils.cartItems.add(item);
                            }
                        }
                        // Refreshes the count shown; the listener call below passes the tag the
                        // same way as the plus handler.
                        countText.setText(String.valueOf(product.getQuantity()));
                        if (minusListener != null)
                            minusListener.onCountChanged((Integer) view.getTag(), product.getArticleDesc());
                    } else {
                        AppUtils.showAlert("Error", getActivity().getString(R.string.CartLoginError), getActivity());
                        LoginFragment myFragment = new LoginFragment();

                        android.support.v4.app.FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
                        t.setCustomAnimations(R.anim.slide_in_right,  R.anim.slide_out_left);
                        t.replace(R.id.frame, myFragment);
                        t.addToBackStack((String) null);
                        t.commit();
                    }
                }
            });
            // Toggles the favourite mark; it does not check the login state, but the icon is only
            // visible to logged-in users of the "Self" type.
            favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String status = "0";
                    // The check uses contains, so any flag text with a 0 in it counts as not yet a
                    // favourite and gets added.
                    if(product.getFavoriteFlag().contains("0")) {
                        // updateCartItem runs before the flag is flipped, so the record it stores
                        // copies the flag value from before the click.
                        updateCartItem(product,true);
                        product.setFavoriteFlag("1");
                        favoriteIcon.setImageResource(R.drawable.favorite);
                        status = "1";
                    }
                    else {
                        updateCartItem(product, false);
                        product.setFavoriteFlag("0");
                        favoriteIcon.setImageResource(R.drawable.heart);
                        status = "0";
                    }

                    // The status value is only logged; nothing else reads it.
                    Log.d("Status",status);

                }
            });

            // The icon follows the flag, which the favourites scan above may just have set to "1".
            if(product.getFavoriteFlag().contains("1"))
                favoriteIcon.setImageResource(R.drawable.favorite);
            else
                favoriteIcon.setImageResource(R.drawable.heart);

            // Final visibility for a non-null product: shown only when the user is logged in and
            // the login type is "Self". INVISIBLE here keeps the icon's space in the layout,
            // unlike the GONE set at the top of onResume.
            if (loginChecker.isLoggedIn() && AppConstants.loginType.equals("Self"))
                favoriteIcon.setVisibility(View.VISIBLE);
            else
                favoriteIcon.setVisibility(View.INVISIBLE);
        }
    }
}
