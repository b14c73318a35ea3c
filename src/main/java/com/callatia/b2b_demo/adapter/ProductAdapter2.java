/*
 * Shows a list of product rows, one per Cart, and lets the user change quantities, mark favourites
 * and open detail, where-used or PDF screens. The constructor keeps the caller's list twice: as
 * products, which every list call reads, and as allProducts, which SearchFilter searches and then
 * replaces products with the matches. getView binds each recycled row through a ViewHolder,
 * recomputes the slab-tier offer price on the Cart itself, and attaches click, focus and editor
 * listeners that change that Cart and report quantity changes through IncrementListener or
 * DecrementListener. The handlers also write shared static state: AppUtils.favoriteItems,
 * AppUtils.retryCount, AppConstants.slabList and AppConstants.productImages.
 */
package com.callatia.b2b_demo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Activity.ViewPdfActivity;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.ConnectivityChecker;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.fragment.LoginFragment;
import com.callatia.b2b_demo.fragment.ParticularProductDetailsFragment;
import com.callatia.b2b_demo.fragment.WhereUseFragment;
import com.callatia.b2b_demo.model.Cart;
import com.callatia.b2b_demo.model.CartItem2;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.b2b_demo.model.Remark;
import com.callatia.s244_myfamilymart.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Cart rows that also supplies its own Filter. Because getCount, getItem and
 * getProduct read the products field, the list shown always follows the latest published filter
 * result rather than the list given to the superclass.
 */
public class ProductAdapter2 extends ArrayAdapter implements Serializable {

    com.android.volley.toolbox.ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * The list currently shown. It starts as the constructor's list and is replaced by
     * SearchFilter.publishResults when a search matches at least one product.
     */
    private List<Cart> products = new ArrayList<Cart>();
    /**
     * The full list that every search runs against. Until a filter result is published it is the
     * same object as products, so a change made by the caller shows up in both.
     */
    private List<Cart> allProducts;
    /**
     * Both listeners may be null. The plus and minus handlers check for null before calling them.
     */
    private IncrementListener incrementListener = null;
    private DecrementListener decrementListener = null;
    Context context;
    SessionManager session;
    /**
     * A single instance, so getFilter hands every caller the same filter, and with it the same
     * allProducts source.
     */
    private SearchFilter filter = new SearchFilter();
    /**
     * imageUrls and slabValues are replaced with fresh lists by each detail-opening click before
     * they are filled and put into the Bundle.
     */
    ArrayList<String> imageUrls = new ArrayList<String>();
    ArrayList<String> slabValues = new ArrayList<String>();
    /**
     * slabs and productImages only hold the last clicked Cart's lists. They are set in the click
     * handlers.
     */
    private ArrayList<CartItem2> slabs;
    private ArrayList<Remark> productImages;
    ConnectivityChecker helper;
    AppUtils utils;

    /**
     * The list is given to ArrayAdapter and also stored as both products and allProducts. It must
     * not be null, because getCount and the filter call size() on it. The listeners can be null.
     */
    public ProductAdapter2(Context context, List<Cart> products, IncrementListener incrementListener, DecrementListener decrementListener) {
        super(context, R.layout.custom_main_product, products);
        this.context = context;
        this.products = products;
        this.incrementListener = incrementListener;
        this.decrementListener = decrementListener;
        utils = new AppUtils();
        this.products = products;
        session = new SessionManager(context);
        this.allProducts = products;
        this.context = context;
        helper = new ConnectivityChecker(context);
    }

    /**
     * Indexes the current list, which may be a filtered one, so a position is only valid against
     * what is on screen now. An out-of-range index throws IndexOutOfBoundsException.
     */
    public Cart getProduct(int i) {
        return products.get(i);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so the same product gets a different id after the list is
        // filtered.
        return (long) i;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Holds the child views of one inflated row so they are looked up once. It is stored as the
     * row's tag and fetched again when the row is recycled.
     */
    static class ViewHolder {
        SimpleDraweeView imgProduct;
        TextView txtProduct, txtVolume, txtUnit, txtOfferPrice, txtDiscount, txtInfo, txtPdf, txtUnitRate, txtOfferRate,
                txtCaseSize, txtGst, imgPlus, imgMinus, txtOut, txtWhereUse, txtSchemePrice, txtSchemeName, txtTag,
                txtOffers, txtPrice, vehicleMake, vehicleModel, vehicleYear, vehicleOemNo, vehicleBrandName;
        ImageView txtFav, btnCancelDialogSlabs;
        LinearLayout addCart, rlProdName;
        EditText txtCount;
        RelativeLayout prodDetailsRL, vehicleDetailsRL;
    }

    /**
     * Builds an OrderRecord snapshot of the item and stores it in the static favourites list, or
     * only removes it when add is false. Before the snapshot is finished, the same slab tier logic
     * used in getView updates the item's own offer price. So calling this method changes the Cart
     * passed in, not just the favourites list.
     */
    public void addToFavorites(Cart item, boolean add) {

        final OrderRecord or2 = new OrderRecord();
        or2.setStoreNo(AppConstants.storeNo);
        or2.setStoreName(AppConstants.storeName);
        or2.setMinAmount(AppConstants.minOrderAmt);
        or2.setFreeAmount(AppConstants.minOrderAmtWithoutCharge);
        or2.setDeliveryCharges(AppConstants.deliveryCharge);
        or2.setArticleNo(item.getArticleNo());
        or2.setArticleDesc(item.getArticleDesc());
        or2.setMake(item.getMake());
        or2.setModel(item.getModel());
        or2.setYear(item.getYear());
        or2.setOemNo(item.getOemNo());
        or2.setBrandName(item.getBrandName());
        or2.setSplitStoreNo(item.getSplitStoreNo());
        or2.setMoreImages(item.getMoreImages());
        or2.setWhereUse(item.getWhereUse());
        or2.setFavoriteFlag(item.getFavoriteFlag());
        or2.setUnit(item.getUnit());
        or2.setVolume(item.getVolume());
        or2.setSingleImage(item.getSingleImage());
        or2.setUnitPrice(item.getUnitPrice());
        or2.setOfferPrice(item.getOfferPrice());
        or2.setSchemeId(item.getSchemeId());
        or2.setSchemePrice(item.getSchemePrice());
        or2.setSchemeName(item.getSchemeName());
        or2.setQuantity(item.getQuantity());
        // Line total is quantity × offer price when the scheme id is 0, otherwise quantity ×
        // scheme price. For example, quantity 3 with offer "12.5" gives 37.5. A scheme id that is
        // not an integer throws NumberFormatException.
        if (Integer.parseInt(or2.getSchemeId()) == 0) {
            or2.setAmount((or2.getQuantity() * (Double.parseDouble(or2.getOfferPrice().toString()))));
        } else {
            or2.setAmount((or2.getQuantity() * (Double.parseDouble(or2.getSchemePrice().toString()))));
        }
        or2.setDiscount(item.getDiscount());
        or2.setOutOfStockFlag(item.getOutOfStockFlag());
        or2.setUnitRate(item.getUnitRate());
        or2.setOfferRate(item.getOfferRate());
        or2.setTechSpec(item.getTechSpec());
        or2.setProductPdf(item.getProductPdf());
        or2.setCaseSize(item.getCaseSize());
        or2.setGst(item.getGst());
        or2.setSlabs(item.getSlabs());
        or2.setHasSlabsFlag(item.getHasSlabsFlag());


        // Picks the offer price from the quantity slabs. First it finds the slab with the lowest
        // minimum quantity and the slab with the highest maximum. With slabs 1-9 @ 10.0, 10-49 @
        // 9.0 and 50-99 @ 8.0, the lowest minimum is 1 (price 10.0) and the highest maximum is 99
        // (price 8.0).
        if (item.getHasSlabsFlag().contains("Y")) {

            int slabsCount = item.getSlabs().size();
            // 99999 is the starting "lowest minimum", so only a slab whose minimum is below it can
            // set tempQty and tempPrice.
            int tempQty = 99999;
            String tempPrice = "0.0";

            for (int i = 0; i < slabsCount; i++) {
                CartItem2 slab = item.getSlabs().get(i);
                if (Integer.parseInt(slab.getMinQuantity()) < tempQty) {
                    tempQty = Integer.parseInt(slab.getMinQuantity());
                    tempPrice = slab.getSkOfferPrice();
                }
            }

            // Starts at 0, so if no slab has a positive maximum, tempPrice2 stays "0.0".
            int tempQty2 = 0;
            String tempPrice2 = "0.0";

            for (int j = 0; j < slabsCount; j++) {
                CartItem2 slab = item.getSlabs().get(j);
                if (Integer.parseInt(slab.getMaxQuantity()) > tempQty2) {
                    tempQty2 = Integer.parseInt(slab.getMaxQuantity());
                    tempPrice2 = slab.getSkOfferPrice();
                }
            }

            // With the example slabs: quantity 0 or 1 takes 10.0; quantity 20 falls inside 10-49
            // and takes 9.0; quantity 99 or 120 is not below 99 and takes 8.0. If the quantity
            // lands in a gap between slabs, the inner loop finds no match and the offer price is
            // left as it was.
            if (item.getQuantity() <= tempQty) {
                item.setOfferPrice(tempPrice);
            } else if (item.getQuantity() < tempQty2) {
                for (int i = 0; i < slabsCount; i++) {
                    CartItem2 slab = item.getSlabs().get(i);
                    if (item.getQuantity() >= Integer.parseInt(slab.getMinQuantity()) && item.getQuantity() <= Integer.parseInt(slab.getMaxQuantity())) {
                        item.setOfferPrice(slab.getSkOfferPrice());
                        Log.v("slab", slab.getSkOfferPrice());
                        break;
                    }
                }
            } else {
                item.setOfferPrice(tempPrice2);
            }

        }

        // The amount set earlier used the price from before the slab step. This recomputes it from
        // the offer price that may now have changed, using the same scheme rule.
        or2.setOfferPrice(item.getOfferPrice());
        or2.setAmount(Integer.parseInt(or2.getSchemeId()) == 0 ? or2.getQuantity() * Double.parseDouble(or2.getOfferPrice().toString()) : or2.getQuantity() * Double.parseDouble(or2.getSchemePrice().toString()));

        // Removes any stored favourite with the same article number, so that when add is true the
        // new snapshot takes the place of the old entry.
        for (int i = 0; i < AppUtils.favoriteItems.size(); i++) {
            if (item.getArticleNo().equals(AppUtils.favoriteItems.get(i).getArticleNo())) {
                AppUtils.favoriteItems.remove(i);
            }
        }

        // When add is false, only the removal above has happened, which un-favourites the article.
        if (add == true) {
            AppUtils.favoriteItems.add(or2);
        }
        Log.d("---", "epage.FavList in MultiProductAdapter's addtofav():" + AppUtils.favoriteItems.toString());
    }


    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    /**
     * Binds one row. A slab dialog view is inflated fresh on every call. The row is then inflated
     * or reused, the Cart's fields are written into it, the slab price is recomputed on the Cart,
     * and listeners are attached that capture this position's Cart. Every visibility is set in
     * both branches because a recycled row keeps whatever state its previous product left behind.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        /*slab dialog*/
        Builder dialog = new Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.custom_slab_layout, null);
        ListView mainListView = (ListView) dialogView.findViewById(R.id.mainListView);

        ImageView btn_cancle_dialog_slabs = (ImageView) dialogView.findViewById(R.id.btn_cancle_dialog_information);
        dialog.setView(dialogView);

        // A one-element array lets the click listener, which needs a final reference, see the
        // dialog created later. It is only filled when the product has slabs, and the offers label
        // that opens the dialog is hidden otherwise.
        final AlertDialog[] ad = new AlertDialog[1];


        ViewHolder holder;
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = convertView;

        // Inflates and caches views only for a new row. A recycled row gets its holder back from
        // the tag set below.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.custom_main_product, null);

            holder = new ViewHolder();
            holder.imgProduct = (SimpleDraweeView) vi.findViewById(R.id.imgproduct);
            holder.txtProduct = (TextView) vi.findViewById(R.id.txtproduct);
            holder.txtVolume = (TextView) vi.findViewById(R.id.txtvolume);
            holder.txtUnit = (TextView) vi.findViewById(R.id.txtunit);
            holder.txtOfferPrice = (TextView) vi.findViewById(R.id.txtofferprice);
            holder.imgPlus = (TextView) vi.findViewById(R.id.imgplus);
            holder.imgMinus = (TextView) vi.findViewById(R.id.imgminus);
            holder.txtCount = (EditText) vi.findViewById(R.id.txtcount);
            holder.txtDiscount = (TextView) vi.findViewById(R.id.txtdiscount);
            holder.txtWhereUse = (TextView) vi.findViewById(R.id.txtWhereUse);
            holder.txtGst = (TextView) vi.findViewById(R.id.txtgst);
            holder.txtFav = (ImageView) vi.findViewById(R.id.txtfav);
            holder.txtOffers = (TextView) vi.findViewById(R.id.txtOffers);
            holder.txtOut = (TextView) vi.findViewById(R.id.txtout);
            holder.addCart = (LinearLayout) vi.findViewById(R.id.addcart);
            holder.txtInfo = (TextView) vi.findViewById(R.id.txtinfo);
            holder.txtPdf = (TextView) vi.findViewById(R.id.txtpdf);

            // The asset font is loaded each time a new row is created and applied to the info and
            // PDF labels.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome.ttf");
            holder.txtInfo.setTypeface(font);
            holder.txtPdf.setTypeface(font);
            holder.btnCancelDialogSlabs = (ImageView) vi.findViewById(R.id.btn_cancle_dialog_slabs);
            holder.txtUnitRate = (TextView) vi.findViewById(R.id.txtunitrate);
            holder.txtOfferRate = (TextView) vi.findViewById(R.id.txtofferrate);
            holder.txtCaseSize = (TextView) vi.findViewById(R.id.txtcasesize);

            //rl_prodName,Prod_Details_RL,Vehicle_Details_RL,Vehicle_Make_tv,Vehicle_Model_tv,
            //Vehicle_Year_tv,Vehicle_OEMNO_tv,Vehicle_Brand_Name
            holder.rlProdName = (LinearLayout) vi.findViewById(R.id.rl_prodName);
            holder.prodDetailsRL = (RelativeLayout) vi.findViewById(R.id.Prod_Details_RL);
            holder.vehicleDetailsRL = (RelativeLayout) vi.findViewById(R.id.Vehicle_Details_RL);
            holder.vehicleMake = (TextView) vi.findViewById(R.id.Vehicle_Make_tv);
            holder.vehicleModel = (TextView) vi.findViewById(R.id.Vehicle_Model_tv);
            holder.vehicleYear = (TextView) vi.findViewById(R.id.Vehicle_Year_tv);
            holder.vehicleOemNo = (TextView) vi.findViewById(R.id.Vehicle_OEMNO_tv);
            holder.vehicleBrandName = (TextView) vi.findViewById(R.id.Vehicle_Brand_Name);

            holder.txtPrice = (TextView) vi.findViewById(R.id.txtprice);
            holder.txtSchemePrice = (TextView) vi.findViewById(R.id.txtschemeprice);
            holder.txtSchemeName = (TextView) vi.findViewById(R.id.txtschemename);
            holder.txtSchemeName.setSelected(true);
            holder.txtTag = (TextView) vi.findViewById(R.id.txttag);
            // The brand and OEM-number views are hidden here and nothing below shows them again.
            // The where-used view is shown or hidden per product right after.
            holder.vehicleBrandName.setVisibility(View.GONE);
            holder.vehicleOemNo.setVisibility(View.GONE);
            holder.txtWhereUse.setVisibility(View.GONE);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Cart cart = products.get(position);

        // getWhereUse must not be null, because isEmpty() is called on it.
        if (cart.getWhereUse().isEmpty()) {
            holder.txtWhereUse.setVisibility(View.GONE);
        } else {
            holder.txtWhereUse.setVisibility(View.VISIBLE);
        }
        // Each clickable view carries its row position. The handlers read it back with v.getTag()
        // to report the position or look up the product.
        holder.imgPlus.setTag(position);
        holder.imgMinus.setTag(position);
        holder.txtCount.setTag(position);
        holder.txtFav.setTag(position);


        // The image address is the domain resource, then the product-image path resource, then the
        // Cart's single image name joined together.
        Uri imgUri = Uri.parse(context.getString(R.string.domain_name) + context.getString(R.string.Product_Image_Url) + cart.getSingleImage());

        holder.imgProduct.setImageURI(imgUri);
        holder.txtProduct.setText(cart.getArticleDesc());
        holder.vehicleMake.setText(cart.getMake());
        holder.vehicleModel.setText(cart.getModel());
        holder.vehicleYear.setText(cart.getYear());
        holder.vehicleOemNo.setText(context.getString(R.string.PartNumber) + " " + cart.getOemNo());
        holder.vehicleBrandName.setText(cart.getBrandName());
        holder.txtVolume.setText(cart.getVolume());
        holder.txtUnit.setText(cart.getUnit());
        holder.txtGst.setText(cart.getGst());

        holder.txtOfferPrice.setText(context.getString(R.string.Offer) + " " + context.getString(R.string.Rs) + cart.getOfferPrice());
        holder.txtPrice.setText(context.getString(R.string.MRP) + " " + context.getString(R.string.Rs) + cart.getUnitPrice());


        holder.txtUnitRate.setText(context.getString(R.string.Rs) + cart.getUnitRate());
        holder.txtOfferRate.setText(context.getString(R.string.Rs) + cart.getOfferRate());
        holder.txtCount.setText(String.valueOf(cart.getQuantity()));
        holder.txtCaseSize.setText(cart.getCaseSize());
        // The scheme price must parse as a double even for products without a scheme, or binding
        // throws NumberFormatException. "#.00" gives 5 → "5.00" and 0.5 → ".50".
        final Double price2 = Double.parseDouble(cart.getSchemePrice());
        final DecimalFormat df = new DecimalFormat("#.00");
        holder.txtSchemePrice.setText(context.getString(R.string.Scheme) + " " + context.getString(R.string.Rs) + df.format(price2));
        holder.txtSchemeName.setText(cart.getSchemeName());

        // Clears any strike-through left from a recycled row that showed a scheme product.
        holder.txtOfferPrice.setPaintFlags(0);
        holder.txtOfferPrice.invalidate();

        // A scheme id of 0 means there is no scheme, so the scheme name, price and tag are hidden.
        // Otherwise the offer price is struck through and the scheme price is shown next to it.
        if (Integer.parseInt(cart.getSchemeId()) == 0) {
            holder.txtSchemeName.setVisibility(View.GONE);
            holder.txtSchemePrice.setVisibility(View.GONE);
            holder.txtTag.setVisibility(View.GONE);

            holder.txtOfferPrice.setPaintFlags(0);
            holder.txtOfferPrice.invalidate();
        } else {
            holder.txtOfferPrice.setPaintFlags(holder.txtOfferPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtSchemeName.setVisibility(View.VISIBLE);
            holder.txtSchemePrice.setVisibility(View.VISIBLE);
            holder.txtTag.setVisibility(View.VISIBLE);
        }

        // The offers label that opens the slab dialog is shown only when the slab flag contains
        // "Y".
        if (cart.getHasSlabsFlag().contains("Y")) {
            holder.txtOffers.setVisibility(View.VISIBLE);
        } else {
            holder.txtOffers.setVisibility(View.GONE);
        }

        if (cart.getHasSlabsFlag().contains("Y")) {
            /*to show slabs*/
            List<String> list = new ArrayList<String>();
            list.add(String.format("%10s", "Qty") + String.format("%20s", "Offer Price"));

            int slabsCount = cart.getSlabs().size();
            int tempLen = 0;
            for (int i = 0; i < slabsCount; i++) {
                CartItem2 slab = cart.getSlabs().get(i);
                String qty = slab.getMinQuantity() + " - " + slab.getMaxQuantity();
                if (qty.length() > tempLen) {
                    tempLen = qty.length();
                }
            }

            Log.v("len", String.valueOf(tempLen));

            // Copies the Cart's slabs into a new list for the SlabAdapter that fills the dialog's
            // list.
            ArrayList<CartItem2> slabs2 = new ArrayList<>();
            for (int i = 0; i < slabsCount; i++) {
                slabs2.add(cart.getSlabs().get(i));
            }

            SlabAdapter adapter = new SlabAdapter(context, slabs2);
            mainListView.setAdapter(adapter);
            // The dialog is created only here, so ad[0] exists only for slab products.
            ad[0] = dialog.create();


			/*if price changes on changing quantity, then slab final value calculation*/
            if (cart.getHasSlabsFlag().contains("Y")) {

                // Same tier choice as in addToFavorites, but applied to this row's Cart. Binding a
                // row therefore rewrites cart's offer price to match its current quantity before
                // the text below is set.
                int slabsCount2 = cart.getSlabs().size();
                int tempQty = 99999;
                String tempPrice = "0.0";

                for (int i = 0; i < slabsCount2; i++) {
                    CartItem2 slab = cart.getSlabs().get(i);
                    if (Integer.parseInt(slab.getMinQuantity()) < tempQty) {
                        tempQty = Integer.parseInt(slab.getMinQuantity());
                        tempPrice = slab.getSkOfferPrice();
                    }
                }

                int tempQty2 = 0;
                String tempPrice2 = "0.0";

                for (int j = 0; j < slabsCount2; j++) {
                    CartItem2 slab = cart.getSlabs().get(j);
                    if (Integer.parseInt(slab.getMaxQuantity()) > tempQty2) {
                        tempQty2 = Integer.parseInt(slab.getMaxQuantity());
                        tempPrice2 = slab.getSkOfferPrice();
                    }
                }

                if (cart.getQuantity() <= tempQty) {
                    cart.setOfferPrice(tempPrice);
                } else if (cart.getQuantity() < tempQty2) {
                    for (int i = 0; i < slabsCount2; i++) {
                        CartItem2 slab = cart.getSlabs().get(i);
                        if (cart.getQuantity() >= Integer.parseInt(slab.getMinQuantity()) && cart.getQuantity() <= Integer.parseInt(slab.getMaxQuantity())) {
                            cart.setOfferPrice(slab.getSkOfferPrice());
                            Log.v("slab", slab.getSkOfferPrice());
                            break;
                        }
                    }
                } else {
                    cart.setOfferPrice(tempPrice2);
                }

            }

        }

        // Sets the offer text again because the slab step may have changed the price written
        // earlier in the method.
        holder.txtOfferPrice.setText(context.getString(R.string.Offer) + " " + context.getString(R.string.Rs) + cart.getOfferPrice());

        // Shows the prebuilt slab dialog. The close button is looked up inside the dialog view on
        // each click, and that is where it gets its dismiss handler.
        holder.txtOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad[0].show();

                ImageView btn_cancle_dialog_slabs = (ImageView) dialogView.findViewById(R.id.btn_cancle_dialog_slabs);
                btn_cancle_dialog_slabs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad[0].dismiss();
                    }
                });

            }
        });


        // For example, discount "12.5" shows as "12.5%" on one line and "OFF" on the next.
        holder.txtDiscount.setText(cart.getDiscount() + "%\nOFF");


        try {
            // Double.valueOf runs first: the text "null" makes it throw, and so does a null value,
            // and both are sent to the catch. "NaN" parses to NaN, which fails the <= 0 test, so
            // the contains("NaN") check is what hides it. INVISIBLE keeps the badge's space in the
            // layout.
            if (Double.valueOf(cart.getDiscount()) <= 0 || cart.getDiscount().contains("null") || cart.getDiscount().contains("NaN")) {
                holder.txtDiscount.setVisibility(View.INVISIBLE);
            } else {
                holder.txtDiscount.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            holder.txtDiscount.setVisibility(View.INVISIBLE);
        }

        Log.d("Out of Stock: ", cart.getOutOfStockFlag());
        // A flag of exactly "1" hides the quantity controls and shows the out-of-stock label. Any
        // other value does the reverse.
        if (cart.getOutOfStockFlag().equals("1")) {
            holder.txtOut.setVisibility(View.VISIBLE);
            holder.addCart.setVisibility(View.GONE);
        } else {
            holder.txtOut.setVisibility(View.GONE);
            holder.addCart.setVisibility(View.VISIBLE);
        }

        // A final copy of the holder so the anonymous listeners below can update this row's count
        // field.
        final ViewHolder holderRef = holder;
        // A logged-in user adds one to the Cart's quantity, the field is refreshed, and the
        // increment callback gets this row's position and description. A logged-out user gets an
        // alert, and the frame is replaced by LoginFragment on the back stack. That cast requires
        // the context to be a FragmentActivity.
        holder.imgPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.isLoggedIn()) {
                    if (cart.getQuantity() >= 0) {
                        cart.setQuantity(cart.getQuantity() + 1);
                    }
                    holderRef.txtCount.setText(String.valueOf(cart.getQuantity()));
                    if (incrementListener != null) {
                        incrementListener.onCountChanged((Integer) v.getTag(), cart.getArticleDesc());
                    }
                } else {
                    AppUtils.showAlert("Error", context.getString(R.string.CartLoginError), context);
                    LoginFragment loginFragment = new LoginFragment();
                    FragmentTransaction fragmentTransaction = ((FragmentActivity) context)
                            .getSupportFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                    fragmentTransaction.replace(R.id.frame, loginFragment);
                    fragmentTransaction.addToBackStack((String) null);
                    fragmentTransaction.commit();
                }
            }
        });
        // Works like the plus handler, but the quantity never goes below 0. The decrement callback
        // still fires when the quantity is already 0.
        holder.imgMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.isLoggedIn()) {
                    if (cart.getQuantity() > 0) {
                        cart.setQuantity(cart.getQuantity() - 1);
                    }
                    holderRef.txtCount.setText(String.valueOf(cart.getQuantity()));
                    if (decrementListener != null) {
                        decrementListener.onCountChanged((Integer) v.getTag(), cart.getArticleDesc());
                    }

                } else {
                    AppUtils.showAlert("Error", context.getString(R.string.CartLoginError), context);
                    LoginFragment loginFragment = new LoginFragment();
                    FragmentTransaction fragmentTransaction = ((FragmentActivity) context)
                            .getSupportFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                    fragmentTransaction.replace(R.id.frame, loginFragment);
                    fragmentTransaction.addToBackStack((String) null);
                    fragmentTransaction.commit();
                }
            }
        });

        // Opens product details. The handler flattens the slabs, collects the image URLs, puts
        // every Cart field into a Bundle and passes it to MainActivity, so the context must be a
        // MainActivity. Unlike the image and name handlers, this one does not set
        // AppConstants.productImages.
        holder.txtInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imageUrls = new ArrayList<String>();
                slabValues = new ArrayList<String>();


                slabs = new ArrayList<CartItem2>();
                slabs = cart.getSlabs();
                // Publishes this Cart's slabs through a static field for whatever screen opens
                // next.
                AppConstants.slabList = cart.getSlabs();
                productImages = new ArrayList<Remark>();
                productImages = cart.getMoreImages();

                // Adds five strings per slab in a fixed order: min, max, offer price, offer-from,
                // offer-to. Two slabs give ten entries. getSlabs must not be null here, while
                // getMoreImages is null-checked below.
                for (int i = 0; i < cart.getSlabs().size(); i++) {
                    slabValues.add((cart.getSlabs()).get(i).getMinQuantity());
                    slabValues.add((cart.getSlabs()).get(i).getMaxQuantity());
                    slabValues.add((cart.getSlabs()).get(i).getSkOfferPrice());
                    slabValues.add((cart.getSlabs()).get(i).getOfferFrom());
                    slabValues.add((cart.getSlabs()).get(i).getOfferTo());
                }

                if (cart.getMoreImages() != null) {
                    for (int i = 0; i < cart.getMoreImages().size(); i++) {
                        imageUrls.add(cart.getMoreImages().get(i).getImageUrl());
                        Log.v("---LargeImg", (cart.getMoreImages()).get(i).getImageUrl());
                    }
                }

                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putString("caller", "MultiProductAdapter");
                bundle.putString("articleNo", cart.getArticleNo());
                bundle.putString("articleDesc", cart.getArticleDesc());
                bundle.putString("make", cart.getMake());
                bundle.putString("model", cart.getModel());
                bundle.putString("year", cart.getYear());
                bundle.putString("oemno", cart.getOemNo());
                bundle.putString("brandname", cart.getBrandName());
                bundle.putString("volume", cart.getVolume());
                bundle.putString("unit", cart.getUnit());
                bundle.putString("price", cart.getUnitPrice());
                bundle.putString("offer", cart.getOfferPrice());
                bundle.putString("scheme_id", cart.getSchemeId());
                bundle.putString("scheme_price", cart.getSchemePrice());
                bundle.putString("scheme_name", cart.getSchemeName());
                bundle.putString("singleImg", cart.getSingleImage());
                bundle.putInt("prod_count", cart.getQuantity());
                bundle.putString("tech_spec", cart.getTechSpec());
                bundle.putString("prod_pdf", cart.getProductPdf());
                bundle.putString("unit_rate", cart.getUnitRate());
                bundle.putString("offer_rate", cart.getOfferRate());
                bundle.putString("case_size", cart.getCaseSize());
                bundle.putString("gst", cart.getGst());
                bundle.putString("discount", cart.getDiscount());
                bundle.putString("fav_status", cart.getFavoriteFlag());
                bundle.putString("out_of_stock", cart.getOutOfStockFlag());
                bundle.putString("has_slabs_flag", cart.getHasSlabsFlag());
                bundle.putString("split_store_no", cart.getSplitStoreNo());

                bundle.putStringArrayList("arrayOfSlabs", slabValues);
                bundle.putStringArrayList("arrayOfImages", imageUrls);
                // The Cart itself also travels as a Serializable alongside the separate string
                // fields.
                bundle.putSerializable("item", cart);
                ((MainActivity) context).showFragmentWithArgs(new ParticularProductDetailsFragment(), bundle);
            }
        });


        // An empty PDF string hides the icon. The click handler is only attached when there is a
        // link, so a recycled row can keep an older handler while its icon is invisible.
        if (cart.getProductPdf().equals("")) {
            holder.txtPdf.setVisibility(View.INVISIBLE);
        } else {
            holder.txtPdf.setVisibility(View.VISIBLE);
            holder.txtPdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens ViewPdfActivity with the PDF link under the key "pdf_link".
                    Intent i = new Intent(context, ViewPdfActivity.class);
                    i.putExtra("pdf_link", cart.getProductPdf());
                    context.startActivity(i);

                }
            });
        }

        // The favourite heart is hidden for the "FSO" login type and for logged-out users.
        if (AppConstants.loginType.equals("FSO") || !session.isLoggedIn()) {
            holder.txtFav.setVisibility(View.INVISIBLE);
        } else {
            holder.txtFav.setVisibility(View.VISIBLE);
        }
        // A flag containing "0" adds the product to favourites and sets the flag to "1". Otherwise
        // the product is removed and the flag is set to "0". notifyDataSetChanged redraws the row
        // so the heart icon chosen at the end of getView matches the new flag.
        holder.txtFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cart.getFavoriteFlag().contains("0")) {
                    addToFavorites(getProduct((Integer) v.getTag()), true);
                    cart.setFavoriteFlag("1");
                    Log.d("---", "epage.FavList in MultiProductAdapter's If Block:" + AppUtils.favoriteItems.toString());
                } else {
                    addToFavorites(getProduct((Integer) v.getTag()), false);
                    cart.setFavoriteFlag("0");
                    Log.d("---", "epage.FavList in MultiProductAdapter's Else Block:" + AppUtils.favoriteItems.toString());
                }
                notifyDataSetChanged();
            }
        });

        // When the count field gains focus and shows "0", it is cleared so that typing replaces
        // the zero instead of adding to it.
        holder.txtCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    v.getId();

                    EditText mEditText = (EditText) v;
                    Log.v("getting focus", "here");
                    if (mEditText.getText().toString().equals("0")) {
                        mEditText.setText("");
                    }
                }
            }
        });

        // Opens WhereUseFragment with only the caller tag and the Cart, through MainActivity.
        holder.txtWhereUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putString("caller", "MultiProductAdapter");
                bundle.putSerializable("item", cart);
                ((MainActivity) context).showFragmentWithArgs(new WhereUseFragment(), bundle);
            }
        });

        // Same detail navigation as the info label, and it also publishes the image list through
        // AppConstants.productImages.
        holder.imgProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageUrls = new ArrayList<String>();
                slabValues = new ArrayList<String>();


                slabs = new ArrayList<CartItem2>();
                slabs = cart.getSlabs();
                AppConstants.slabList = cart.getSlabs();
                productImages = new ArrayList<Remark>();
                productImages = cart.getMoreImages();
                AppConstants.productImages = cart.getMoreImages();

                for (int i = 0; i < cart.getSlabs().size(); i++) {
                    slabValues.add((cart.getSlabs()).get(i).getMinQuantity());
                    slabValues.add((cart.getSlabs()).get(i).getMaxQuantity());
                    slabValues.add((cart.getSlabs()).get(i).getSkOfferPrice());
                    slabValues.add((cart.getSlabs()).get(i).getOfferFrom());
                    slabValues.add((cart.getSlabs()).get(i).getOfferTo());
                }

                if (cart.getMoreImages() != null) {
                    for (int i = 0; i < cart.getMoreImages().size(); i++) {
                        imageUrls.add(cart.getMoreImages().get(i).getImageUrl());
                        Log.v("---LargeImg", (cart.getMoreImages()).get(i).getImageUrl());
                    }
                }

                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putString("caller", "MultiProductAdapter");
                bundle.putString("articleNo", cart.getArticleNo());
                bundle.putString("articleDesc", cart.getArticleDesc());
                bundle.putString("make", cart.getMake());
                bundle.putString("model", cart.getModel());
                bundle.putString("year", cart.getYear());
                bundle.putString("oemno", cart.getOemNo());
                bundle.putString("brandname", cart.getBrandName());
                bundle.putString("volume", cart.getVolume());
                bundle.putString("unit", cart.getUnit());
                bundle.putString("price", cart.getUnitPrice());
                bundle.putString("offer", cart.getOfferPrice());
                bundle.putString("scheme_id", cart.getSchemeId());
                bundle.putString("scheme_price", cart.getSchemePrice());
                bundle.putString("scheme_name", cart.getSchemeName());
                bundle.putString("singleImg", cart.getSingleImage());
                bundle.putInt("prod_count", cart.getQuantity());
                bundle.putString("tech_spec", cart.getTechSpec());
                bundle.putString("prod_pdf", cart.getProductPdf());
                bundle.putString("unit_rate", cart.getUnitRate());
                bundle.putString("offer_rate", cart.getOfferRate());
                bundle.putString("case_size", cart.getCaseSize());
                bundle.putString("gst", cart.getGst());
                bundle.putString("discount", cart.getDiscount());
                bundle.putString("fav_status", cart.getFavoriteFlag());
                bundle.putString("out_of_stock", cart.getOutOfStockFlag());
                bundle.putString("has_slabs_flag", cart.getHasSlabsFlag());
                bundle.putString("split_store_no", cart.getSplitStoreNo());

                bundle.putStringArrayList("arrayOfSlabs", slabValues);
                bundle.putStringArrayList("arrayOfImages", imageUrls);
                bundle.putSerializable("item", cart);
                ((MainActivity) context).showFragmentWithArgs(new ParticularProductDetailsFragment(), bundle);
            }
        });

        // Tapping the name area opens details with the same Bundle as tapping the image.
        holder.rlProdName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageUrls = new ArrayList<String>();
                slabValues = new ArrayList<String>();


                slabs = new ArrayList<CartItem2>();
                slabs = cart.getSlabs();
                AppConstants.slabList = cart.getSlabs();
                productImages = new ArrayList<Remark>();
                productImages = cart.getMoreImages();
                AppConstants.productImages = cart.getMoreImages();

                for (int i = 0; i < cart.getSlabs().size(); i++) {
                    slabValues.add((cart.getSlabs()).get(i).getMinQuantity());
                    slabValues.add((cart.getSlabs()).get(i).getMaxQuantity());
                    slabValues.add((cart.getSlabs()).get(i).getSkOfferPrice());
                    slabValues.add((cart.getSlabs()).get(i).getOfferFrom());
                    slabValues.add((cart.getSlabs()).get(i).getOfferTo());
                }

                if (cart.getMoreImages() != null) {
                    for (int i = 0; i < cart.getMoreImages().size(); i++) {
                        imageUrls.add(cart.getMoreImages().get(i).getImageUrl());
                        Log.v("---LargeImg", (cart.getMoreImages()).get(i).getImageUrl());
                    }
                }

                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putString("caller", "MultiProductAdapter");
                bundle.putString("articleNo", cart.getArticleNo());
                bundle.putString("articleDesc", cart.getArticleDesc());
                bundle.putString("make", cart.getMake());
                bundle.putString("model", cart.getModel());
                bundle.putString("year", cart.getYear());
                bundle.putString("oemno", cart.getOemNo());
                bundle.putString("brandname", cart.getBrandName());
                bundle.putString("volume", cart.getVolume());
                bundle.putString("unit", cart.getUnit());
                bundle.putString("price", cart.getUnitPrice());
                bundle.putString("offer", cart.getOfferPrice());
                bundle.putString("scheme_id", cart.getSchemeId());
                bundle.putString("scheme_price", cart.getSchemePrice());
                bundle.putString("scheme_name", cart.getSchemeName());
                bundle.putString("singleImg", cart.getSingleImage());
                bundle.putInt("prod_count", cart.getQuantity());
                bundle.putString("tech_spec", cart.getTechSpec());
                bundle.putString("prod_pdf", cart.getProductPdf());
                bundle.putString("unit_rate", cart.getUnitRate());
                bundle.putString("offer_rate", cart.getOfferRate());
                bundle.putString("case_size", cart.getCaseSize());
                bundle.putString("gst", cart.getGst());
                bundle.putString("discount", cart.getDiscount());
                bundle.putString("fav_status", cart.getFavoriteFlag());
                bundle.putString("out_of_stock", cart.getOutOfStockFlag());
                bundle.putString("has_slabs_flag", cart.getHasSlabsFlag());
                bundle.putString("split_store_no", cart.getSplitStoreNo());

                bundle.putStringArrayList("arrayOfSlabs", slabValues);
                bundle.putStringArrayList("arrayOfImages", imageUrls);
                bundle.putSerializable("item", cart);
                ((MainActivity) context).showFragmentWithArgs(new ParticularProductDetailsFragment(), bundle);
            }
        });


        // Handles the keyboard's Done action. A logged-in user's non-empty entry becomes the
        // Cart's quantity. Text that is not an integer throws NumberFormatException. The keyboard
        // is then hidden, the slab price recomputed and the increment callback fired.
        holder.txtCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (session.isLoggedIn()) {
                        if (!holderRef.txtCount.getText().toString().equals("")) {
                            Log.v("Next Button clicked", "here" + v.getText().toString());
                            // The quantity is written back into the field from the Cart, so an
                            // entry such as "007" shows as "7".
                            cart.setQuantity(Integer.parseInt(v.getText().toString()));
                            holderRef.txtCount.setText(String.valueOf(cart.getQuantity()));
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (v.hasFocus()) {
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                v.clearFocus();
                            }

                            if (cart.getHasSlabsFlag().contains("Y")) {

                                int slabsCount = cart.getSlabs().size();
                                int tempQty = 99999;
                                String tempPrice = "0.0";

                                for (int i = 0; i < slabsCount; i++) {
                                    CartItem2 slab = cart.getSlabs().get(i);
                                    if (Integer.parseInt(slab.getMinQuantity()) < tempQty) {
                                        tempQty = Integer.parseInt(slab.getMinQuantity());
                                        tempPrice = slab.getSkOfferPrice();
                                    }
                                }

                                int tempQty2 = 0;
                                String tempPrice2 = "0.0";

                                for (int i = 0; i < slabsCount; i++) {
                                    CartItem2 slab = cart.getSlabs().get(i);
                                    if (Integer.parseInt(slab.getMaxQuantity()) > tempQty2) {
                                        tempQty2 = Integer.parseInt(slab.getMaxQuantity());
                                        tempPrice2 = slab.getSkOfferPrice();
                                    }
                                }

                                if (cart.getQuantity() <= tempQty) {
                                    // In this path the offer text gets the bare price string,
                                    // without the Offer and currency prefix used during binding,
                                    // until the row is bound again.
                                    holderRef.txtOfferPrice.setText(tempPrice);
                                    cart.setOfferPrice(tempPrice);
                                } else if (cart.getQuantity() < tempQty2) {
                                    for (int i = 0; i < slabsCount; i++) {
                                        CartItem2 slab = cart.getSlabs().get(i);
                                        if (cart.getQuantity() >= Integer.parseInt(slab.getMinQuantity()) && cart.getQuantity() <= Integer.parseInt(slab.getMaxQuantity())) {
                                            holderRef.txtOfferPrice.setText(slab.getSkOfferPrice());
                                            cart.setOfferPrice(slab.getSkOfferPrice());
                                            Log.v("slab", slab.getSkOfferPrice());
                                            break;
                                        }
                                    }
                                } else {
                                    holderRef.txtOfferPrice.setText(tempPrice2);
                                    cart.setOfferPrice(tempPrice2);
                                }

                            }

                            // Reports any typed quantity through the increment callback, whether
                            // it went up or down.
                            incrementListener.onCountChanged((Integer) v.getTag(), cart.getArticleDesc());
                            // Returning true consumes the Done action. The empty-field and
                            // logged-out paths fall through to false, so the default editor
                            // handling still runs.
                            return true;
                        } else {
                            AppUtils.showAlert("Error", "Product quantity cannot be empty.", context);
                        }
                    } else {
                        AppUtils.showAlert("Error", context.getString(R.string.CartLoginError), context);
                        LoginFragment loginFragment = new LoginFragment();
                        FragmentTransaction fragmentTransaction = ((FragmentActivity) context)
                                .getSupportFragmentManager()
                                .beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                        fragmentTransaction.replace(R.id.frame, loginFragment);
                        fragmentTransaction.addToBackStack((String) null);
                        fragmentTransaction.commit();
                    }
                }
                return false;
            }
        });
        // The favourite icon is chosen from the flag after all listeners are attached. A flag
        // containing "1" shows the filled icon.
        if (cart.getFavoriteFlag().contains("1")) {
            holder.txtFav.setImageResource(R.drawable.favorite);
        } else {
            holder.txtFav.setImageResource(R.drawable.heart);
        }

        return vi;
    }


    /**
     * True when the query contains the product field, ignoring case. An empty field never matches.
     * For example, query "swift 2015" matches a model field "Swift".
     */
    private boolean containsField(String query, String field) {
        return !field.isEmpty() && query.toLowerCase().contains(field.toLowerCase());
    }

    /**
     * performFiltering runs on Filter's worker thread and publishResults runs on the UI thread.
     * AppUtils.retryCount is reset to 0 at the start and set to 1 once any product matches, so
     * other code can read whether the last search found anything.
     */
    private class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            AppUtils.retryCount = 0;
            // The query is lowercased and trimmed, so a query of only spaces counts as empty and
            // keeps every product.
            String filterString = constraint.toString().toLowerCase().trim();
            FilterResults results = new FilterResults();
            List<Cart> allProducts = ProductAdapter2.this.allProducts;
            int count = allProducts.size();
            final ArrayList<Cart> nlist = new ArrayList<Cart>();
            for (int i = 0; i < count; i++) {

                if (filterString.length() > 0) {
                    // A query starting with "%" is a price range "%min,max" checked against each
                    // offer price. "%100,500" gives min "100" and max "500". Without a comma,
                    // indexOf returns -1, Math.max makes min the empty string, and max becomes the
                    // whole text.
                    if (filterString.startsWith("%")) {
                        Double min2;
                        Double max2;

                        String filterString3 = filterString.substring(1);
                        String min = filterString3.substring(0, Math.max(filterString3.indexOf(","), 0));
                        String max = filterString3.substring(filterString3.indexOf(",") + 1);

                        Double filterString2 = 0.00;
                        min2 = 0.00;
                        max2 = 0.00;


                        Log.d("filterString", (filterString3 + ',' + min + ',' + max));

                        try {
                            filterString2 = Double.valueOf(((Cart) allProducts.get(i)).getOfferPrice().toString());
                            min2 = Double.valueOf(min.toString());
                            max2 = Double.valueOf(max.toString());

                        } catch (Exception e) {
                            filterString2 = 0.0;
                            min2 = 0.0;
                            max2 = 0.0;
                        }
                        Log.d("filterString1", (min2 + "," + max2));

                        // Both bounds are inclusive. With "%100,500", offer prices 100 and 500 are
                        // kept and 500.01 is not.
                        if (filterString2 >= min2 && filterString2 <= max2) {
                            AppUtils.retryCount = 1;
                            nlist.add((Cart) allProducts.get(i));
                            Log.d("recordcount", String.valueOf(AppUtils.retryCount));
                        } else {

                            continue;
                        }

                    }

                    else if (containsField(filterString, ((Cart) allProducts.get(i)).getArticleDesc().toString())
                            || ((Cart) allProducts.get(i)).getArticleDesc().toString().toLowerCase().contains(filterString.toString().toLowerCase())
                            || (containsField(filterString, ((Cart) allProducts.get(i)).getMake().toString())
                            || ((Cart) allProducts.get(i)).getMake().toString().toLowerCase().contains(filterString.toString().toLowerCase()))
                            || (containsField(filterString, ((Cart) allProducts.get(i)).getModel().toString())
                            || ((Cart) allProducts.get(i)).getModel().toString().toLowerCase().contains(filterString.toString().toLowerCase()))
                            || (containsField(filterString, ((Cart) allProducts.get(i)).getYear().toString())
                            || ((Cart) allProducts.get(i)).getYear().toString().toLowerCase().contains(filterString.toString().toLowerCase()))
                            || (containsField(filterString, ((Cart) allProducts.get(i)).getOemNo().toString())
                            || ((Cart) allProducts.get(i)).getOemNo().toString().toLowerCase().contains(filterString.toString().toLowerCase()))) {
                        // Reaching here means the query and one of description, make, model, year
                        // or OEM number contain each other, ignoring case. "brake" matches "Brake
                        // Pad Set", and "brake pad set front" matches it too. Each of these
                        // getters must not be null.
                        AppUtils.retryCount = 1;
                        nlist.add((Cart) allProducts.get(i));
                        Log.d("recordcount", String.valueOf(AppUtils.retryCount));
                    }


                } else {
                    // An empty query keeps every product in its original order.
                    nlist.add((Cart) allProducts.get(i));
                }
            }
            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // When nothing matches, products keeps its previous contents and the list is only
            // invalidated. Otherwise the matches become the shown list.
            if (results.count > 0) {
                products = (ArrayList<Cart>) results.values;
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();

            }
        }
    }

    /**
     * Called after a quantity change caused by the plus button or a Done entry, with the row's
     * position in the current list and the product description.
     */
    public interface IncrementListener {
        public void onCountChanged(Integer position, String name);
    }

    /**
     * Called after the minus button, with the row's position in the current list and the product
     * description.
     */
    public interface DecrementListener {
        public void onCountChanged(Integer position, String name);
    }
}
