/*
 * Binds cart invoice lines to list rows, showing each product's image, prices, scheme and vehicle
 * details and letting the user change its quantity. The constructor drops zero-quantity lines from
 * the given list. After that, getView inflates or recycles a row through ProductViewHolder and
 * wires per-row listeners that close over that row's Invoice. Quantity changes from the plus and
 * minus buttons or the keyboard's done action update the Invoice in place and re-pick its slab
 * offer price. They then notify the host through CartListener or QuantityListener with the row
 * position kept in the view's tag. Image and name taps open fragments through MainActivity, so the
 * context must be one.
 */
package com.callatia.b2b_demo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Activity.ViewPdfActivity;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.fragment.ParticularProductDetailsFragment;
import com.callatia.b2b_demo.fragment.WhereUseFragment;
import com.callatia.b2b_demo.model.CartItem2;
import com.callatia.b2b_demo.model.Invoice;
import com.callatia.b2b_demo.model.Remark;
import com.callatia.s244_myfamilymart.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductCartAdapter extends BaseAdapter implements Serializable {

    private Context context;
    /**
     * Rows shown by the adapter. This is the same list object the caller passed in, so changes the
     * adapter makes to an Invoice are seen by the caller as well.
     */
    private List<Invoice> products = new ArrayList<>();
    com.android.volley.toolbox.ImageLoader appRequests = AppController.getInstance().getImageLoader();
    /**
     * Told by the plus button, with the row position and article description, after the quantity
     * has been raised. Checked for null before use.
     */
    private CartListener cartListener = null;
    /**
     * Told after the minus button or the keyboard's done action changes a quantity. The minus path
     * checks it for null first.
     */
    private QuantityListener quantityListener = null;
    AppUtils cartUtil;
    /**
     * Set to the tapped product's slab list each time an image or name is tapped. It is not read
     * anywhere in the shown code.
     */
    private ArrayList<CartItem2> slabs;
    /**
     * Set to the tapped product's extra images on an image or name tap, in the same way as slabs.
     */
    private ArrayList<Remark> images;

    /**
     * Rebuilt on every image or name tap and passed to the details fragment as "arrayOfImages".
     */
    ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Rebuilt on every image or name tap. It holds five strings per slab, flattened in order, and
     * is passed as "arrayOfSlabs".
     */
    ArrayList<String> slabValues = new ArrayList<>();

    /**
     * Host callback for quantity increases. position is the list index stored in the plus button's
     * tag.
     */
    public interface CartListener {
        void onCartChanged(Integer position, String productName);
    }
    /**
     * Host callback for decreases and typed quantities. position comes from the minus button's or
     * count field's tag.
     */
    public interface QuantityListener {
        void onQuantityChanged(Integer position, String productName);
    }

    public ProductCartAdapter(Context context, List<Invoice> products, CartListener cartListener, QuantityListener quantityListener) {
        this.context = context;
        this.cartListener = cartListener;
        this.quantityListener = quantityListener;
        cartUtil = new AppUtils();

        // Removes lines whose quantity is zero from the caller's own list, in place. The i-- makes
        // the next element, which shifts down into slot i, get checked too. For example, with
        // quantities [0, 0, 3], both zeros are removed and [3] is left.
        for (int i=0; i<products.size(); i++) {
            if (products.get(i).getQuantity() == 0) {
                products.remove(i);
                i--;
            }
        }
        // From here on the adapter and the caller share this list, so its size and positions match
        // what getCount and getView report.
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View currentRow, ViewGroup parent) {
        final ProductViewHolder holderRef;
        // A fresh slab-list dialog view is built on every call. It is only turned into a dialog
        // further down when the product has slabs.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater1 = LayoutInflater.from(context);
        final View dialogView = inflater1.inflate(R.layout.custom_slab_layout, null);
        ListView mainListView = (ListView) dialogView.findViewById( R.id.mainListView );
        ImageView btnClose = (ImageView) dialogView.findViewById(R.id.btn_cancle_dialog_information);
        dialogBuilder.setView(dialogView);
        // A one-element array lets the anonymous offers listener reach a dialog that is assigned
        // after the listener's variable is declared.
        final AlertDialog[] alertDialog = new AlertDialog[1];
        LayoutInflater mInflater = inflater1;
        final ProductViewHolder vh;
        // Falls back to the system inflater service if LayoutInflater.from gave nothing.
        if (mInflater == null)
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null currentRow means no view is available for reuse: inflate the layout, look up
        // every child once and cache them in a holder stored as the row's tag.
        if (currentRow == null) {
            currentRow = mInflater.inflate(R.layout.custom_product_cart,null);
            vh = new ProductViewHolder();
            vh.image = (SimpleDraweeView) currentRow.findViewById(R.id.imgproduct);
            vh.name = (TextView) currentRow.findViewById(R.id.txtproduct);
            vh.whereUse = (TextView) currentRow.findViewById(R.id.txtWhereUse);
            vh.volume = (TextView) currentRow.findViewById(R.id.txtvolume);
            vh.unit = (TextView) currentRow.findViewById(R.id.txtunit);
            vh.offerPrice = (TextView) currentRow.findViewById(R.id.txtofferprice);
            vh.plusButton = (TextView) currentRow.findViewById(R.id.imgplus);
            vh.minusButton = (TextView) currentRow.findViewById(R.id.imgminus);
            vh.countInput = (EditText) currentRow.findViewById(R.id.txtcount);
            // TYPE_NULL keeps the soft keyboard from opening when the count field gains focus on
            // its own. The touch listener below switches it to numeric input only when the user
            // touches it.
            vh.countInput.setInputType(InputType.TYPE_NULL);
            vh.productNameLayout = (LinearLayout) currentRow.findViewById(R.id.rl_prodName);
            holderRef = vh;
            vh.countInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    holderRef.countInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Returning false lets the touch continue to the EditText's normal handling,
                    // so it still takes focus and places the cursor.
                    return false;
                }
            });
            vh.unitRate = (TextView) currentRow.findViewById(R.id.txtunitrate);
            vh.offerRate = (TextView) currentRow.findViewById(R.id.txtofferrate);
            vh.infoButton = (TextView) currentRow.findViewById(R.id.txtinfo);
            vh.pdfButton = (TextView) currentRow.findViewById(R.id.txtpdf);
            // The info and pdf buttons are TextViews that draw icon glyphs from this asset font.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome.ttf");
            vh.infoButton.setTypeface(font);
            vh.pdfButton.setTypeface(font);
            vh.caseSize = (TextView) currentRow.findViewById(R.id.txtcasesize);

            vh.gst = (TextView) currentRow.findViewById(R.id.txtgst);

            vh.offers = (TextView) currentRow.findViewById(R.id.txtOffers);
            vh.discount = (TextView) currentRow.findViewById(R.id.txtdiscount);

            vh.productDetailsLayout = (RelativeLayout) currentRow.findViewById(R.id.Prod_Details_RL);
            vh.vehicleDetailsLayout = (RelativeLayout) currentRow.findViewById(R.id.Vehicle_Details_RL);
            vh.vehicleMake = (TextView) currentRow.findViewById(R.id.Vehicle_Make_tv);
            vh.vehicleModel = (TextView) currentRow.findViewById(R.id.Vehicle_Model_tv);
            vh.vehicleYear = (TextView) currentRow.findViewById(R.id.Vehicle_Year_tv);
            vh.oemNumber = (TextView) currentRow.findViewById(R.id.Vehicle_OEMNO_tv);
            vh.brandName = (TextView) currentRow.findViewById(R.id.Vehicle_Brand_Name);

            vh.price = (TextView) currentRow.findViewById(R.id.txtprice);
            vh.discount.setVisibility(View.GONE);
            vh.schemePrice = (TextView) currentRow.findViewById(R.id.txtschemeprice);
            vh.schemeName = (TextView) currentRow.findViewById(R.id.txtschemename);
            // Selecting the scheme name lets a marquee-style ellipsize scroll, if the layout
            // enables it.
            vh.schemeName.setSelected(true);
            vh.tag = (TextView) currentRow.findViewById(R.id.txttag);

            vh.brandName.setVisibility(View.GONE);
            vh.oemNumber.setVisibility(View.GONE);
            vh.whereUse.setVisibility(View.GONE);

            // The holder is kept on the row so the else branch can get it back without repeated
            // findViewById calls.
            currentRow.setTag(vh);

        }
        else {
            vh = (ProductViewHolder) currentRow.getTag();
            holderRef = vh;
        }

        final Invoice newProduct = (Invoice) products.get(position);
        // Visibility is set on each bind because a recycled row may carry the previous product's
        // state.
        if (newProduct.getWhereUse().isEmpty()){
            vh.whereUse.setVisibility(View.GONE);
        }
        else
            vh.whereUse.setVisibility(View.VISIBLE);

        // The current position goes into these tags on each bind. The click and editor listeners
        // read the tags to tell the host which row changed.
        vh.plusButton.setTag(position);
        vh.minusButton.setTag(position);

        new DecimalFormat("#.00");

        vh.countInput.setTag(position);

        // The image URL is the domain string, then the product image path string, then the
        // product's image file name.
        Uri uri = Uri.parse(context.getString(R.string.domain_name) + context.getString(R.string.Product_Image_Url) + newProduct.getSingleImage());
        vh.image.setImageURI(uri);
        vh.name.setText(newProduct.getArticleDesc());
        vh.vehicleMake.setText(newProduct.getMake());
        vh.vehicleModel.setText(newProduct.getModel());
        vh.vehicleYear.setText(newProduct.getYear());
        vh.oemNumber.setText(context.getString(R.string.PartNumber) + " " + newProduct.getOemNo());
        vh.brandName.setText(newProduct.getBrandName());
        vh.volume.setText(newProduct.getVolume());
        vh.unit.setText(newProduct.getUnit());
        vh.caseSize.setText(newProduct.getCaseSize());
        vh.offerPrice.setText(context.getString(R.string.Offer) + " " + context.getString(R.string.Rs) + newProduct.getOfferPrice());

        // Throws NumberFormatException if the scheme price is not numeric. The "#.00" pattern
        // gives two decimals and drops a leading zero, so 0.5 shows as ".50".
        Double schemePrice = Double.parseDouble(newProduct.getSchemePrice());
        DecimalFormat df = new DecimalFormat("#.00");
        vh.schemePrice.setText(context.getString(R.string.Scheme) + " " + context.getString(R.string.Rs) + df.format(schemePrice));
        vh.schemeName.setText(newProduct.getSchemeName());
        // Clears any strike-through left from an earlier bind of this recycled row, before the
        // scheme check decides whether to set it again.
        vh.offerPrice.setPaintFlags(vh.offerPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        // A scheme id of "0" means no scheme: the scheme views are hidden and the offer price is
        // left unstruck. Any other id strikes through the offer price and shows the scheme price,
        // name and tag.
        if (Integer.parseInt(newProduct.getSchemeId()) == 0) {
            vh.schemeName.setVisibility(View.GONE);
            vh.schemePrice.setVisibility(View.GONE);
            vh.tag.setVisibility(View.GONE);
            vh.offerPrice.setPaintFlags(vh.offerPrice.getPaintFlags());
        } else {
            vh.offerPrice.setPaintFlags(vh.offerPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            vh.schemeName.setVisibility(View.VISIBLE);
            vh.schemePrice.setVisibility(View.VISIBLE);
            vh.tag.setVisibility(View.VISIBLE);
        }
        vh.price.setText(context.getString(R.string.MRP) + " " + context.getString(R.string.Rs) + newProduct.getUnitPrice());
        vh.gst.setText(newProduct.getGst());
        vh.unitRate.setText(context.getString(R.string.Rs) + newProduct.getUnitRate());
        vh.offerRate.setText(context.getString(R.string.Rs) + newProduct.getOfferRate());

        vh.countInput.setText(String.valueOf(newProduct.getQuantity()));


        // Products flagged with "Y" in the slab flag get an offers button that opens a dialog
        // listing their quantity slabs. Their offer price is also re-chosen from the slabs for the
        // current quantity.
        if (newProduct.getHasSlabsFlag().contains("Y")) {
            vh.offers.setVisibility(View.VISIBLE);
            // Copies the slab entries into a new list for SlabAdapter.
            ArrayList<CartItem2> arrayOfProducts = new ArrayList<>();
            for (int i = 0; i < newProduct.getSlabs().size(); ++i) {
                arrayOfProducts.add(newProduct.getSlabs().get(i));
            }
            SlabAdapter adapter = new SlabAdapter(context, arrayOfProducts);
            mainListView.setAdapter( adapter );
            alertDialog[0] = dialogBuilder.create();

            if (newProduct.getHasSlabsFlag().contains("Y")){
                // Finds the slab with the lowest minimum and the slab with the highest maximum,
                // with their prices. With no slabs, minValue stays 99999, maxValue stays 0 and
                // both prices stay "0.0".
                String minUnitPrice = "0.0", maxUnitPrice = "0.0";
                int minValue = 99999, maxValue = 0;
                for (int j=0; j<newProduct.getSlabs().size(); ++j) {
                    CartItem2 item = newProduct.getSlabs().get(j);
                    if (Integer.parseInt(item.getMinQuantity()) < minValue) {
                        minValue = Integer.parseInt(item.getMinQuantity());
                        minUnitPrice = item.getSkOfferPrice();
                    }
                }
                for (int j=0; j<newProduct.getSlabs().size(); ++j) {
                    CartItem2 item = newProduct.getSlabs().get(j);
                    if (Integer.parseInt(item.getMaxQuantity()) > maxValue) {
                        maxValue = Integer.parseInt(item.getMaxQuantity());
                        maxUnitPrice = item.getSkOfferPrice();
                    }
                }
                // Picks the offer price by quantity. Example slabs: 1-9 at 50, 10-49 at 45, 50-99
                // at 40. Quantity 1 or less gets 50. Quantity 20 is below 99, so the loop finds
                // 10-49 and gives 45. Quantity 150 gets 40. A quantity in a gap between slabs
                // matches no slab and keeps its old offer price.
                if (newProduct.getQuantity() <= minValue) {
                    newProduct.setOfferPrice(minUnitPrice);
                } else {
                    if (newProduct.getQuantity() < maxValue) {
                        for (int i = 0; i < newProduct.getSlabs().size(); ++i) {
                            CartItem2 item = newProduct.getSlabs().get(i);
                            if (newProduct.getQuantity() >= Integer.parseInt(item.getMinQuantity()) && newProduct.getQuantity() <= Integer.parseInt(item.getMaxQuantity())) {
                                newProduct.setOfferPrice(item.getSkOfferPrice());
                                Log.v("slab", item.getSkOfferPrice());
                                break;

                            }
                        }
                    }
                    else {
                        newProduct.setOfferPrice(maxUnitPrice);
                    }
                }
            }

        } else {
            vh.offers.setVisibility(View.GONE);
        }

        // Opens the where-used screen, passing the whole Invoice as a Serializable.
        vh.whereUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle arguments = new Bundle();
                arguments.putString("caller", "ChildCartAdapter");
                arguments.putSerializable("item", newProduct);
                ((MainActivity) context).showFragmentWithArgs(new WhereUseFragment(), arguments);

            }
        });

        // Opens the product details fragment. The slab list and extra images go into AppConstants
        // statics as well as into the Bundle, and the details fragment is passed "caller", every
        // product field and the Invoice.
        vh.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageUrls = new ArrayList<>();
                slabValues = new ArrayList<>();

                slabs = new ArrayList<>();
                slabs = newProduct.getSlabs();
                AppConstants.slabList = newProduct.getSlabs();

                images = new ArrayList<>();
                images = newProduct.getMoreImages();
                AppConstants.productImages = newProduct.getMoreImages();

                // Each slab adds five entries in this order: min, max, price, offer-from,
                // offer-to. Two slabs give ten strings.
                for (int k = 0; k < newProduct.getSlabs().size(); k++) {
                    slabValues.add(newProduct.getSlabs().get(k).getMinQuantity());
                    slabValues.add(newProduct.getSlabs().get(k).getMaxQuantity());
                    slabValues.add(newProduct.getSlabs().get(k).getSkOfferPrice());
                    slabValues.add(newProduct.getSlabs().get(k).getOfferFrom());
                    slabValues.add(newProduct.getSlabs().get(k).getOfferTo());
                }

                // The extra-image list may be null, in which case an empty URL list is passed.
                if (newProduct.getMoreImages() != null) {
                    for (int i = 0; i < newProduct.getMoreImages().size(); i++) {
                        imageUrls.add(newProduct.getMoreImages().get(i).getImageUrl());
                        Log.v("---LargeImg", newProduct.getMoreImages().get(i).getImageUrl());
                    }
                }

                Bundle arguments = new Bundle();
                arguments.putString("caller", "ChildCartAdapter");

                arguments.putString("articleNo", newProduct.getArticleNo());
                arguments.putString("articleDesc", newProduct.getArticleDesc());

                arguments.putString("make", newProduct.getMake());
                arguments.putString("model",  newProduct.getModel());
                arguments.putString("year", newProduct.getYear());

                arguments.putString("oemno", newProduct.getOemNo());
                arguments.putString("brandname", newProduct.getBrandName());

                arguments.putString("volume", newProduct.getVolume());
                arguments.putString("unit", newProduct.getUnit());

                arguments.putString("price", newProduct.getUnitPrice());
                arguments.putString("offer", newProduct.getOfferPrice());
                arguments.putString("scheme_id", newProduct.getSchemeId());
                arguments.putString("scheme_price", newProduct.getSchemePrice());
                arguments.putString("scheme_name", newProduct.getSchemeName());
                arguments.putString("singleImg", newProduct.getSingleImage());

                arguments.putInt("prod_count", newProduct.getQuantity());
                arguments.putString("tech_spec", newProduct.getTechSpec());
                arguments.putString("prod_pdf", newProduct.getProductPdf());
                arguments.putString("unit_rate", newProduct.getUnitRate());
                arguments.putString("offer_rate", newProduct.getOfferRate());
                arguments.putString("case_size", newProduct.getCaseSize());
                arguments.putString("gst", newProduct.getGst());
                arguments.putString("discount", newProduct.getDiscount());
                arguments.putString("fav_status", newProduct.getFavoriteFlag());
                arguments.putString("out_of_stock", newProduct.getOutOfStockFlag());
                arguments.putString("has_slabs_flag", newProduct.getHasSlabsFlag());
                arguments.putString("split_store_no",  newProduct.getSplitStoreNo());
                arguments.putStringArrayList("arrayOfSlabs", slabValues);
                arguments.putStringArrayList("arrayOfImages",  imageUrls);
                arguments.putSerializable("item", newProduct);
                ((MainActivity) context).showFragmentWithArgs(new ParticularProductDetailsFragment(), arguments);

            }
        });

        // Tapping the name area opens the same details fragment, with exactly the same arguments
        // as an image tap.
        vh.productNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                imageUrls = new ArrayList<>();
                slabValues = new ArrayList<>();

                slabs = new ArrayList<>();
                slabs = newProduct.getSlabs();
                AppConstants.slabList = newProduct.getSlabs();

                images = new ArrayList<>();
                images = newProduct.getMoreImages();
                AppConstants.productImages = newProduct.getMoreImages();
                for (int k = 0; k < newProduct.getSlabs().size(); k++) {
                    slabValues.add(newProduct.getSlabs().get(k).getMinQuantity());
                    slabValues.add(newProduct.getSlabs().get(k).getMaxQuantity());
                    slabValues.add(newProduct.getSlabs().get(k).getSkOfferPrice());
                    slabValues.add(newProduct.getSlabs().get(k).getOfferFrom());
                    slabValues.add(newProduct.getSlabs().get(k).getOfferTo());
                }


                if (newProduct.getMoreImages() != null) {
                    for (int i = 0; i < newProduct.getMoreImages().size(); i++) {
                        imageUrls.add(newProduct.getMoreImages().get(i).getImageUrl());
                        Log.v("---LargeImg", newProduct.getMoreImages().get(i).getImageUrl());
                    }
                }

                Bundle arguments = new Bundle();
                arguments.putString("caller", "ChildCartAdapter");

                arguments.putString("articleNo", newProduct.getArticleNo());
                arguments.putString("articleDesc", newProduct.getArticleDesc());

                arguments.putString("make", newProduct.getMake());
                arguments.putString("model",  newProduct.getModel());
                arguments.putString("year", newProduct.getYear());

                arguments.putString("oemno", newProduct.getOemNo());
                arguments.putString("brandname", newProduct.getBrandName());

                arguments.putString("volume", newProduct.getVolume());
                arguments.putString("unit", newProduct.getUnit());

                arguments.putString("price", newProduct.getUnitPrice());
                arguments.putString("offer", newProduct.getOfferPrice());
                arguments.putString("scheme_id", newProduct.getSchemeId());
                arguments.putString("scheme_price", newProduct.getSchemePrice());
                arguments.putString("scheme_name", newProduct.getSchemeName());
                arguments.putString("singleImg", newProduct.getSingleImage());

                arguments.putInt("prod_count", newProduct.getQuantity());
                arguments.putString("tech_spec", newProduct.getTechSpec());
                arguments.putString("prod_pdf", newProduct.getProductPdf());
                arguments.putString("unit_rate", newProduct.getUnitRate());
                arguments.putString("offer_rate", newProduct.getOfferRate());
                arguments.putString("case_size", newProduct.getCaseSize());
                arguments.putString("gst", newProduct.getGst());
                arguments.putString("discount", newProduct.getDiscount());
                arguments.putString("fav_status", newProduct.getFavoriteFlag());
                arguments.putString("out_of_stock", newProduct.getOutOfStockFlag());
                arguments.putString("has_slabs_flag", newProduct.getHasSlabsFlag());
                arguments.putString("split_store_no",  newProduct.getSplitStoreNo());
                arguments.putStringArrayList("arrayOfSlabs", slabValues);
                arguments.putStringArrayList("arrayOfImages",  imageUrls);
                arguments.putSerializable("item", newProduct);
                ((MainActivity) context).showFragmentWithArgs(new ParticularProductDetailsFragment(), arguments);


            }
        });

        // The dialog exists only for slab products. For other products the offers button is set to
        // GONE above, so it cannot be tapped.
        vh.offers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog[0].show();
            }
        });

        final double result = newProduct.getQuantity()  * Double.valueOf(newProduct.getOfferPrice());

        // On gaining focus, a count of "0" is cleared so the user types a new number instead of
        // appending to the zero.
        vh.countInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    int id = view.getId();
                    EditText editText = (EditText) view;
                    Log.v("getting focus", "here");
                    if (editText.getText().toString().equals("0"))
                        editText.setText("");
                }
            }
        });

        vh.countInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's done action commits the typed quantity. Other actions return
                // false and are left to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.v("Next Button clicked", "here" + v.getText().toString());
                    // An empty field keeps the previous quantity. The field is then rewritten from
                    // the model, so it shows the stored value.
                    newProduct.setQuantity(v.getText().toString().isEmpty() ? newProduct.getQuantity() : Integer.parseInt(v.getText().toString()));
                    holderRef.countInput.setText(String.valueOf(newProduct.getQuantity()));

                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard and drops focus, so the focus listener runs again on the
                    // next touch.
                    if (v.hasFocus()) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);     // HIDING KEYBOARD
                        v.clearFocus();         // REMOVING CURSOR FROM FOCUSABLE VIEW
                    }
                    // Uses the same slab selection as getView: at or below the lowest minimum,
                    // inside a slab, or at or beyond the highest maximum.
                    if (newProduct.getHasSlabsFlag().contains("Y")){
                        String minUnitPrice = "0.0", maxUnitPrice = "0.0";
                        int minValue = 99999, maxValue = 0;
                        for (int j=0; j<newProduct.getSlabs().size(); ++j) {
                            CartItem2 item = newProduct.getSlabs().get(j);
                            if (Integer.parseInt(item.getMinQuantity()) < minValue) {
                                minValue = Integer.parseInt(item.getMinQuantity());
                                minUnitPrice = item.getSkOfferPrice();
                            }
                        }
                        for (int j=0; j<newProduct.getSlabs().size(); ++j) {
                            CartItem2 item = newProduct.getSlabs().get(j);
                            if (Integer.parseInt(item.getMaxQuantity()) > maxValue) {
                                maxValue = Integer.parseInt(item.getMaxQuantity());
                                maxUnitPrice = item.getSkOfferPrice();
                            }
                        }
                        if (newProduct.getQuantity() <= minValue) {
                            newProduct.setOfferPrice(minUnitPrice);
                        } else {
                            if (newProduct.getQuantity() < maxValue) {
                                for (int i = 0; i < newProduct.getSlabs().size(); ++i) {
                                    CartItem2 item = newProduct.getSlabs().get(i);
                                    if (newProduct.getQuantity() >= Integer.parseInt(item.getMinQuantity()) && newProduct.getQuantity() <= Integer.parseInt(item.getMaxQuantity())) {
                                        newProduct.setOfferPrice(item.getSkOfferPrice());
                                        Log.v("slab", item.getSkOfferPrice());
                                        break;

                                    }
                                }
                            }
                            else {
                                newProduct.setOfferPrice(maxUnitPrice);
                            }
                        }
                    }
                    // Reports the position held in the count field's tag.
                    ProductCartAdapter.this.quantityListener.onQuantityChanged((Integer) v.getTag(), newProduct.getArticleDesc());
                    return true;
                }
                return false;
            }
        });

        vh.plusButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                DecimalFormat df = new DecimalFormat("#.00");
                String result = "";
                // Any count of zero or more is raised by one. The count field is shown again in
                // case a minus to zero had hidden it.
                if (newProduct.getQuantity() >= 0){
                    newProduct.setQuantity(newProduct.getQuantity() + 1);
                    holderRef.countInput.setVisibility(View.VISIBLE);
                    if (newProduct.getHasSlabsFlag().contains("Y")) {
                        // Only an exact slab match changes the price here. A quantity outside
                        // every slab keeps its current offer price.
                        for (int i = 0; i < newProduct.getSlabs().size(); ++i) {
                            CartItem2 item = newProduct.getSlabs().get(i);

                            if (newProduct.getQuantity() >= Integer.parseInt(item.getMinQuantity()) && newProduct.getQuantity() <= Integer.parseInt(item.getMaxQuantity())) {
                                newProduct.setOfferPrice(item.getSkOfferPrice());
                                Log.v("slab", item.getSkOfferPrice());
                                break;

                            }
                        }
                    }
                } else {
                    holderRef.countInput.setVisibility(View.INVISIBLE);
                }
                holderRef.countInput.setText(String.valueOf(newProduct.getQuantity()));
                // Replaces the offer-price text with the line total, quantity times unit offer
                // price, rounded to two places. For example, 3 at "45" gives "135.00".
                result = df.format(  newProduct.getQuantity() * Double.valueOf(newProduct.getOfferPrice()));
                double d = Double.parseDouble(result);
                holderRef.offerPrice.setText(context.getString(R.string.Rs) + df.format(d));
                if (cartListener != null)
                    cartListener.onCartChanged((Integer) view.getTag(), newProduct.getArticleDesc());
            }
        });

        vh.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DecimalFormat df = new DecimalFormat("#.00");
                String result = "";
                // At zero the count stays at zero and the field is hidden. Otherwise it drops by
                // one and the slab price is re-matched as in the plus handler.
                if (newProduct.getQuantity() > 0) {
                    newProduct.setQuantity(newProduct.getQuantity() - 1);
                    holderRef.countInput.setVisibility(View.VISIBLE);
                    holderRef.countInput.setText(String.valueOf(newProduct.getQuantity()));
                    if (newProduct.getHasSlabsFlag().contains("Y")) {
                        for (int i = 0; i < newProduct.getSlabs().size(); ++i) {
                            CartItem2 item = newProduct.getSlabs().get(i);

                            if (newProduct.getQuantity() >= Integer.parseInt(item.getMinQuantity()) && newProduct.getQuantity() <= Integer.parseInt(item.getMaxQuantity())) {
                                newProduct.setOfferPrice(item.getSkOfferPrice());
                                Log.v("slab", item.getSkOfferPrice());
                                break;

                            }
                        }
                    }
                } else {
                    newProduct.setQuantity(0);
                    holderRef.countInput.setVisibility(View.INVISIBLE);
                }
                // The same line-total display as in the plus handler. A total of 0 shows as ".00"
                // under "#.00".
                result = df.format(  newProduct.getQuantity() * Double.valueOf(newProduct.getOfferPrice()));
                double d = Double.parseDouble(result);
                holderRef.offerPrice.setText(context.getString(R.string.Rs) + df.format(d));

                    if (quantityListener != null)
                        quantityListener.onQuantityChanged((Integer) view.getTag(), newProduct.getArticleDesc());
            }
        });

        // Shows the product's technical specification in a new dialog on each tap. The dialog's
        // close icon dismisses it.
        vh.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //---show alert

                final AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                final View dialogView = inflater.inflate(R.layout.alertdialog, null);
                mDialogBuilder.setView(dialogView);

                final AlertDialog alertDialog = mDialogBuilder.create();
                alertDialog.show();

                TextView txt_message = (TextView) dialogView.findViewById(R.id.tv_dialog_information);


                ImageView img_cancel = (ImageView) dialogView.findViewById(R.id.btn_cancle_dialog_information);
                img_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                txt_message.setText(newProduct.getTechSpec());
            }
        });

        // An empty PDF link hides the pdf button but keeps its space. Otherwise a tap opens
        // ViewPdfActivity with the link as "pdf_link".
        if (newProduct.getProductPdf().equals("")) {
            vh.pdfButton.setVisibility(View.INVISIBLE);
        }
        else {
            vh.pdfButton.setVisibility(View.VISIBLE);
            vh.pdfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(context, ViewPdfActivity.class);
                    myIntent.putExtra("pdf_link", newProduct.getProductPdf());
                    context.startActivity(myIntent);
                }
            });
        }
        // The count field is shown only for a positive quantity, matching what the plus and minus
        // handlers do after each change.
        if (newProduct.getQuantity() > 0) {
            vh.countInput.setVisibility(View.VISIBLE);
        } else {
            vh.countInput.setVisibility(View.INVISIBLE);

        }

        return currentRow;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is treated as enabled, so the list never greys out or skips a row.
        return true;
    }
    /**
     * Cache of a row's child views, stored as the row's tag so a recycled row can be rebound
     * without looking its children up again.
     */
    static class ProductViewHolder {
        SimpleDraweeView image;
        TextView name;
        TextView volume;
        TextView unit;
        TextView offerPrice;
        TextView countInput;
        TextView unitRate;
        TextView offerRate;
        TextView plusButton;
        TextView minusButton;
        TextView infoButton;
        TextView pdfButton;
        TextView caseSize;
        TextView gst;
        TextView whereUse;
        TextView offers;
        TextView discount;

        TextView price;
        TextView schemePrice;
        TextView schemeName;
        TextView tag;
        RelativeLayout productDetailsLayout;
        RelativeLayout vehicleDetailsLayout;
        TextView vehicleMake;
        TextView vehicleModel;
        TextView vehicleYear;
        TextView oemNumber;
        TextView brandName;

        LinearLayout productNameLayout;
    }
}
