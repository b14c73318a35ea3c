/*
 * Shows a list of favourite products as rows with image, prices, scheme and vehicle details, and
 * buttons for cart, info, PDF and favourite. The constructor stores one list as both the shown
 * list and the full list, so removals change both until a filter result replaces the shown list
 * with a new one. getView binds each row and stores the row position in the button tags, and click
 * handlers read that position back when they fire. Favourite changes go through updateFavorite
 * into the shared AppUtils.favoriteItems list, and the filter rebuilds the shown list from the
 * full list.
 */
package com.callatia.b2b_demo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.callatia.b2b_demo.fragment.WhereUseFragment;
import com.callatia.b2b_demo.model.Cart;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.s244_myfamilymart.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FavProductAdapter extends ArrayAdapter implements Filterable {
    /**
     * Volley image loader taken from the app singleton when the adapter is created.
     */
    com.android.volley.toolbox.ImageLoader requestQueue = AppController.getInstance().getImageLoader();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Rows currently shown; getView, getCount and getProduct all index into this list.
     */
    private List<Cart> products = new ArrayList<Cart>();
    /**
     * Full list the filter always starts from, so narrowing one query does not limit the next.
     */
    private List<Cart> allProducts;
    private AddToCartListener addToCartListener = null;
    private ProductActionListener actionListener = null;
    private FavoriteRemovedListener favoriteRemovedListener = null;
    /**
     * One filter instance is kept, and getFilter returns that same instance every time.
     */
    private ProductFilter filter = new ProductFilter();
    AppUtils cartUtil;
    SessionManager loginChecker;
    ConnectivityChecker sessionManager;
    public FavProductAdapter(Context context, List<Cart> products,
                             AddToCartListener addToCartListener, ProductActionListener actionListener,FavoriteRemovedListener favoriteRemovedListener) {
        super(context, R.layout.custom_main_product, products);
        this.context = context;
        this.products = products;
        this.addToCartListener = addToCartListener;
        this.actionListener = actionListener;
        cartUtil = new AppUtils();
        // Both this field and allProducts point at the caller's list, so a removal in the
        // favourite dialog also drops the item from the set later filters search.
        this.products = products;
        loginChecker = new SessionManager(context);
        this.allProducts = products;
        sessionManager = new ConnectivityChecker(context);
        this.favoriteRemovedListener = favoriteRemovedListener;
    }

    /**
     * Reads from the shown list, so after filtering an index means a position among matches, not
     * in the full list.
     */
    public Cart getProduct(int i) {
        return products.get(i);
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The inflater is fetched once, on the first call, and reused for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder = null;

        // Views are looked up only when a row is first inflated; recycled rows reuse the
        // ViewHolder stored in the view tag.
        if (view == null) {
            view = inflater.inflate(R.layout.custom_fav_product, null);
            holder = new ViewHolder();
            holder.productImage = (SimpleDraweeView) view.findViewById(R.id.imgproduct);
            holder.productName = (TextView) view.findViewById(R.id.txtproduct);
            holder.whereUse=(TextView) view.findViewById(R.id.txtWhereUse);
            holder.volume = (TextView) view.findViewById(R.id.txtvolume);
            holder.unit = (TextView)view.findViewById(R.id.txtunit);
            holder.offerPrice = (TextView) view.findViewById(R.id.txtofferprice);
            holder.addButton = (TextView) view.findViewById(R.id.imgadd);
            holder.discount = (TextView) view.findViewById(R.id.txtdiscount);
            holder.divider= (View) view.findViewById(R.id.divbottom);
            holder.favoriteIcon= (ImageView)view.findViewById(R.id.txtfav);
            holder.outOfStock=(TextView)view.findViewById(R.id.txtout);
            holder.addToCartLayout=(LinearLayout)view.findViewById(R.id.addcart);
            holder.infoButton = (TextView)view.findViewById(R.id.txtinfo);
            holder.pdfButton=(TextView)view.findViewById(R.id.txtpdf);
            // Info and PDF buttons draw their text with a font loaded from app assets; it is
            // loaded again for each newly inflated row.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome.ttf");
            holder.infoButton.setTypeface(font);
            holder.pdfButton.setTypeface(font);
            holder.offers=(TextView) view.findViewById(R.id.txtOffers);
            // The offers label and, below, the brand, part-number and where-used fields start
            // hidden; only where-used is later shown again per item.
            holder.offers.setVisibility(View.GONE);
            holder.productDetailsLayout=(RelativeLayout)view.findViewById(R.id.Prod_Details_RL);
            holder.vehicleDetailsLayout=(RelativeLayout)view.findViewById(R.id.Vehicle_Details_RL);
            holder.vehicleMake=(TextView) view.findViewById(R.id.Vehicle_Make_tv);
            holder.vehicleModel=(TextView) view.findViewById(R.id.Vehicle_Model_tv);
            holder.vehicleYear=(TextView) view.findViewById(R.id.Vehicle_Year_tv);
            holder.vehicleOemNo=(TextView) view.findViewById(R.id.Vehicle_OEMNO_tv);
            holder.vehicleBrand=(TextView) view.findViewById(R.id.Vehicle_Brand_Name);

            //Scheme Text Fields
            holder.mrp   = (TextView) view.findViewById(R.id.txtprice);
            holder.caseSize= (TextView) view.findViewById(R.id.txtcasesize);
            holder.schemePrice= (TextView) view.findViewById(R.id.txtschemeprice);
            holder.schemeName= (TextView) view.findViewById(R.id.txtschemename);
            // Selecting the scheme name is what lets a single-line marquee text scroll, if the
            // layout sets one.
            holder.schemeName.setSelected(true);
            holder.tag=(TextView) view.findViewById(R.id.txttag);
            holder.vehicleBrand.setVisibility(View.GONE);
            holder.vehicleOemNo.setVisibility(View.GONE);
            holder.whereUse.setVisibility(View.GONE);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Cart item = products.get(position);
        // Set on every bind because a recycled row may still show the previous item's state.
        if(item.getWhereUse().isEmpty()){
            holder.whereUse.setVisibility(View.GONE);
        }
        else{
            holder.whereUse.setVisibility(View.VISIBLE);
        }
        // Positions are stored on the tappable views so handlers can find the row's product when
        // tapped.
        holder.addButton.setTag(position);
        holder.favoriteIcon.setTag(position);
        holder.tag.setTag(position);
        // The image URL is the two string resources followed by the item's image name.
        Uri uri = Uri.parse(context.getString(R.string.domain_name)+context.getString(R.string.Product_Image_Url) + item.getSingleImage());
        holder.productImage.setImageURI(uri);

        holder.productName.setText(item.getArticleDesc());
        holder.vehicleMake.setText(item.getMake());
        holder.vehicleModel.setText(item.getModel());
        holder.vehicleYear.setText(item.getYear());
        holder.vehicleOemNo.setText(context.getString(R.string.PartNumber)+" "+item.getOemNo());
        holder.vehicleBrand.setText(item.getBrandName());
        holder.caseSize.setText(item.getCaseSize());
        holder.volume.setText(item.getVolume());
        holder.unit.setText(item.getUnit());
        holder.offerPrice.setText(context.getString(R.string.Offer)+" "+context.getString(R.string.Rs)+item.getOfferPrice());
        holder.mrp.setText(context.getString(R.string.MRP)+" "+context.getString(R.string.Rs)+item.getUnitPrice());
        holder.discount.setText(item.getDiscount() + "%\nOFF");
        // The discount text must parse as a number, or this throws. A discount of 0 or less hides
        // the badge but keeps its space.
        if(Double.valueOf(item.getDiscount())<=0){
            holder.discount.setVisibility(View.INVISIBLE);
        }
        else{
            holder.discount.setVisibility(View.VISIBLE);
        }
        // Opens the where-used screen with the item in a Bundle. This needs the context to be a
        // MainActivity, and Cart must be Serializable for putSerializable.
        holder.whereUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("caller","FavProductAdapter");
                bundle.putSerializable("item",item);
                ((MainActivity)context).showFragmentWithArgs(new WhereUseFragment(),bundle);
            }
        });
        // The scheme price must parse as a number. With the "#.00" pattern, 45.5 shows as "45.50"
        // and 0.5 as ".50", because '#' drops a leading zero.
        Double schemeValue=Double.parseDouble(item.getSchemePrice());
        DecimalFormat df = new DecimalFormat("#.00");
        holder.schemePrice.setText(context.getString(R.string.Scheme)+" "+context.getString(R.string.Rs)+df.format(schemeValue));
        holder.schemeName.setText(item.getSchemeName());
        // Clears any strike-through left from a recycled row that showed a scheme item.
        holder.offerPrice.setPaintFlags(0);
        holder.offerPrice.invalidate();
        // A scheme id of 0 means no scheme, so the scheme fields hide. Any other id strikes
        // through the offer price and shows the scheme price. The id must be an integer string.
        if(Integer.parseInt(item.getSchemeId())==0) {
            holder.schemeName.setVisibility(View.GONE);
            holder.schemePrice.setVisibility(View.GONE);
            holder.tag.setVisibility(View.GONE);
            holder.offerPrice.setPaintFlags(0);
            holder.offerPrice.invalidate();
        }else
        {
            holder.offerPrice.setPaintFlags(holder.offerPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.schemeName.setVisibility(View.VISIBLE);
            holder.schemePrice.setVisibility(View.VISIBLE);
            holder.tag.setVisibility(View.VISIBLE);
        }
        holder.unit.setText(item.getUnit());
        // A final copy so the anonymous click listener can reach this row's holder.
        final ViewHolder holderRef = holder;
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holderRef.addButton.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_right));
                    // Quantity is raised by one only when it is not negative; the listener and
                    // toast run either way.
                    if (item.getQuantity() >= 0) {
                        item.setQuantity(item.getQuantity() + 1);
                    }
                // The position comes from the button's tag, set during binding.
                if (addToCartListener != null)
                    addToCartListener.onAddToCart((Integer) view.getTag(), item.getArticleDesc());
                AppUtils.showToast("Product has been added in to cart", context);
            }
        });

        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the item's technical specification in a custom dialog that its cancel
                // image closes.
                android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(getContext());
                View viewInflated= LayoutInflater.from(getContext()).inflate(R.layout.alertdialog,null);
                builder.setView(viewInflated);
                final android.support.v7.app.AlertDialog alertDialog=builder.create();
                alertDialog.show();
                TextView tvInfo=(TextView)viewInflated.findViewById(R.id.tv_dialog_information);
                ImageView img_Cancel=(ImageView)viewInflated.findViewById(R.id.btn_cancle_dialog_information);
                img_Cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                tvInfo.setText(item.getTechSpec());
            }
        });
        // An empty PDF link hides the button but keeps its space; otherwise a tap opens
        // ViewPdfActivity with the link.
        if(item.getProductPdf().equals("")){
            holder.pdfButton.setVisibility(View.INVISIBLE);
        }else {
            holder.pdfButton.setVisibility(View.VISIBLE);
            holder.pdfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent pdfIntent = new Intent(context, ViewPdfActivity.class);
                    pdfIntent.putExtra("pdf_link",item.getProductPdf());
                    context.startActivity(pdfIntent);
                }
            });
        }
        // The favourite icon is visible only to a logged-in session.
        if(loginChecker.isLoggedIn()) {
            holder.favoriteIcon.setVisibility(View.VISIBLE);
        }else{
            holder.favoriteIcon.setVisibility(View.INVISIBLE);
        }
        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A flag containing "0" means not a favourite, so a tap adds it at once. Any other
                // value asks for confirmation before removing.
                if(item.getFavoriteFlag().contains("0")) {
                    // Called before the flag is set to "1", so the stored record copies the flag
                    // as it was before the tap.
                    updateFavorite(getProduct((Integer) v.getTag()),true);
                    item.setFavoriteFlag("1");
                }else{
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle("Remove Favorite Product");
                    builder.setCancelable(false);
                    builder.setMessage("Are u sure want remove this Product from favorite list?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateFavorite(getProduct((Integer) v.getTag()),false);
                            item.setFavoriteFlag("0");
                            // intValue() selects List.remove(int), which removes by index, not
                            // remove(Object). The item leaves the shown list and the view is
                            // refreshed.
                            products.remove(((Integer) v.getTag()).intValue());
                            notifyDataSetChanged();
                            dialog.dismiss();
                            // Lets the host react, for example to an empty list, after the row is
                            // gone.
                            if(favoriteRemovedListener!=null){
                                favoriteRemovedListener.onFavoriteRemoved();
                            }
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    android.support.v7.app.AlertDialog alertDialog = builder.create();
                    // Shows the dialog only while the hosting activity is not finishing, because
                    // showing a dialog for a finishing activity can fail with a window error.
                    if(!((Activity)context).isFinishing())
                    {
                        //show dialog
                        if (!alertDialog.isShowing()){
                            builder.show();
                        }
                    }
                }
            }
        });

        // The icon follows the item's current flag, so a recycled row never keeps the previous
        // item's heart.
        if(item.getFavoriteFlag().contains("1")){
            holder.favoriteIcon.setImageResource(R.drawable.favorite);
        }else{
            holder.favoriteIcon.setImageResource(R.drawable.heart);
        }

        return view;
    }

    /**
     * Copies the product into an OrderRecord with store values from AppConstants, then updates the
     * shared favourites. It removes entries whose article number matches, and adds the new record
     * only when updateType is true. With false it only removes.
     */
    public void updateFavorite(Cart item, boolean updateType) {
        OrderRecord record = new OrderRecord();
        record.setStoreNo(AppConstants.storeNo);
        record.setStoreName(AppConstants.storeName);
        record.setMinAmount(AppConstants.minOrderAmt);
        record.setFreeAmount(AppConstants.minOrderAmtWithoutCharge);
        record.setDeliveryCharges(AppConstants.deliveryCharge);
        record.setArticleNo(item.getArticleNo());
        record.setArticleDesc(item.getArticleDesc());
        record.setMake(item.getMake());
        record.setModel(item.getModel());
        record.setYear(item.getYear());
        record.setOemNo(item.getOemNo());
        record.setBrandName(item.getBrandName());
        record.setSplitStoreNo(item.getSplitStoreNo());
        record.setMoreImages(item.getMoreImages());
        record.setWhereUse(item.getWhereUse());
        record.setFavoriteFlag(item.getFavoriteFlag());
        record.setUnit(item.getUnit());
        record.setVolume(item.getVolume());
        record.setSingleImage(item.getSingleImage());
        record.setUnitPrice(item.getUnitPrice());
        record.setOfferPrice(item.getOfferPrice());
        record.setSchemeId(item.getSchemeId());
        record.setSchemePrice(item.getSchemePrice());
        record.setSchemeName(item.getSchemeName());
        record.setQuantity(item.getQuantity());
        // amount = quantity * offer price, or quantity * scheme price when a scheme applies
        record.setAmount(Double.valueOf(Integer.parseInt(record.getSchemeId()) == 0 ?
                (item.getQuantity() * Double.parseDouble((item.getOfferPrice()).toString())) :
                item.getQuantity() * Double.parseDouble((item.getSchemePrice()).toString())));
        record.setDiscount(item.getDiscount());
        record.setUnitRate(item.getUnitRate());
        record.setOfferRate(item.getOfferRate());
        record.setTechSpec(item.getTechSpec());
        record.setProductPdf(item.getProductPdf());
        record.setCaseSize(item.getCaseSize());
        record.setGst(item.getGst());

        // Matching is by article number, so adding a favourite replaces any earlier record for the
        // same article.
        for (int i = 0; i < AppUtils.favoriteItems.size(); i++) {
            if (item.getArticleNo().equals(AppUtils.favoriteItems.get(i).getArticleNo()))
                AppUtils.favoriteItems.remove(i);
        }

        if (updateType)
            AppUtils.favoriteItems.add(record);
    }


    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so ids are not stable across filtering or removals.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }


    /**
     * Receives the row position and product description when the add button is tapped.
     */
    public interface AddToCartListener {
        void onAddToCart(Integer position, String name);
    }

    public interface ProductActionListener {



    }

    /**
     * Called after the user confirms removal and the row has been taken out of the list.
     */
    public interface FavoriteRemovedListener{
        void onFavoriteRemoved();
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the main thread, so
     * only publishResults changes the shown list.
     */
    private class ProductFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterValue;
            // Reset to 0 on each pass and set to 1 when any item matches, so after a pass it
            // records whether there was at least one match.
            AppUtils.retryCount=0;
            // The constraint is lowercased and trimmed; an empty result keeps every item.
            filterValue=constraint.toString().toLowerCase().trim();
            final FilterResults filterResults = new FilterResults();
            final List<Cart> products = allProducts;
            int count = products.size();
            final ArrayList<Cart> filteredList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                if(filterValue.length()>0) {
                    // "%min,max" filters by offer price range
                    if(filterValue.startsWith("%")){
                        String filterLiveString=filterValue.substring(1);
                        String strMinimumValue=filterLiveString.substring(0,filterLiveString.indexOf(","));
                        String strMaximumValue=filterLiveString.substring(filterLiveString.indexOf(",")+1);
                        Double minimumValue=0d;
                        Double maximumValue=0d;
                        Double filterResultValue=0d;
                        Log.d("filterString",filterLiveString+","+strMinimumValue+","+strMaximumValue);
                        try{
                            filterResultValue=Double.valueOf((products.get(i).getOfferPrice()).toString());
                            minimumValue=Double.valueOf(strMinimumValue.toString());
                            maximumValue=Double.valueOf(strMaximumValue.toString());
                        }catch(Exception ex){
                            minimumValue=0d;
                            maximumValue=0d;
                            filterResultValue=0d;
                        }
                        Log.d("filterString1",minimumValue+","+maximumValue);
                        if(filterResultValue>=minimumValue && filterResultValue<=maximumValue){
                            AppUtils.retryCount=1;
                            final Cart product = products.get(i);
                            filteredList.add(product);
                            Log.d("recordcount",String.valueOf(AppUtils.retryCount));
                        }
                    }else if(filterValue.toLowerCase().contains( products.get(i).getArticleDesc().toString().toLowerCase())  || products.get(i).getArticleDesc().toLowerCase().contains(filterValue.toLowerCase())){
                        AppUtils.retryCount=1;
                        final Cart product = products.get(i);
                        filteredList.add(product);
                        Log.d("recordcount",String.valueOf(AppUtils.retryCount));
                    }
                }else{
                    final Cart product = products.get(i);
                    filteredList.add(product);
                }
            }
            filterResults.values = filteredList;
            filterResults.count = filteredList.size();
            return filterResults;
        }


        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // With matches, the shown list becomes the new filtered list, so later removals no
            // longer touch allProducts. With none, the shown list is left as it was and the view
            // is invalidated.
            if (results.count > 0) {
                products = (ArrayList<Cart>) results.values;
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }


    /**
     * Caches a row's child views so binding a recycled row skips findViewById.
     */
    static class ViewHolder {
        SimpleDraweeView productImage;
        TextView productName;
        TextView volume;
        TextView unit;
        TextView offers;
        TextView offerPrice;
        TextView discount;
        TextView addButton;
        TextView outOfStock;
        View divider;
        ImageView favoriteIcon;
        LinearLayout addToCartLayout;
        TextView infoButton;
        TextView pdfButton;
        RelativeLayout vehicleDetailsLayout;
        RelativeLayout productDetailsLayout;
        TextView vehicleMake;
        TextView vehicleModel;
        TextView vehicleYear;
        TextView vehicleOemNo;
        TextView vehicleBrand;
        //Scheme Text Fields
        TextView mrp;
        TextView caseSize;
        TextView schemePrice;
        TextView schemeName;
        TextView tag;
        TextView whereUse;

    }
}
