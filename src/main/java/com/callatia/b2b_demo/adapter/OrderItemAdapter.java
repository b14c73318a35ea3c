/*
 * Renders each product of an order as a list row with image, name, unit details, rates, line total
 * and savings. getView reuses rows through a view holder stored in the row's tag, then fills the
 * row from the product at that position. Two flags fixed at construction decide whether the rate
 * fields show and whether the line count comes from getQuantity or getUnit. Totals are computed on
 * every bind from string fields and rounded to two decimals, and any parse failure drops both
 * totals to zero.
 */
package com.callatia.b2b_demo.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.model.Product2;
import com.callatia.s244_myfamilymart.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderItemAdapter extends BaseAdapter {

    private List<Product2> products = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    boolean showRates = true;
    boolean useCaseQuantity = false;
    AppUtils dialogHelper;

    /**
     * rates and useCaseQuantity are unboxed into primitives, so a null Boolean for either throws
     * NullPointerException. The product list is kept by reference, so later changes to it show up
     * on the next getView call.
     */
    public OrderItemAdapter(Context context, List<Product2> products, Boolean rates, Boolean useCaseQuantity) {
        this.context = context;
        this.dialogHelper = new AppUtils();
        this.products = products;
        this.showRates = rates;
        this.useCaseQuantity = useCaseQuantity;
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
        // Ids are just positions, so they shift when products are inserted or removed.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    static class OrderItemViewHolder {
        SimpleDraweeView productImage;
        TextView productName, whereUse;
        TextView offerPrice, offerSum, offerTotal, count, savings;
        TextView unitRate, offerRate, unit, volume, caseSize, gstPercent;
        TextView mrp, rate;
        TextView vehicleMake, vehicleModel, vehicleYear, vehicleOemNo, vehicleBrand;
        RelativeLayout vehicleDetails;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderItemViewHolder holder = null;
        // The inflater is looked up on the first getView and kept for later calls.
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // New rows are built and their child views cached in a holder set as the tag. Recycled
        // rows take the holder back from the tag and skip the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_order_item, null);
            holder = new OrderItemViewHolder();
            holder.productImage = (SimpleDraweeView) convertView.findViewById(R.id.imgproduct);
            holder.productName = (TextView) convertView.findViewById(R.id.txtproduct);
            holder.whereUse = (TextView) convertView.findViewById(R.id.txtWhereUse);
            holder.offerPrice = (TextView) convertView.findViewById(R.id.txtofferprice);
            holder.offerSum = (TextView) convertView.findViewById(R.id.txtoffersum);
            holder.offerTotal = (TextView) convertView.findViewById(R.id.txtoffertotal);
            holder.count = (TextView) convertView.findViewById(R.id.txtcount);
            holder.savings = (TextView) convertView.findViewById(R.id.txtsaving);
            holder.unitRate = (TextView) convertView.findViewById(R.id.txtunitrate);
            holder.offerRate = (TextView) convertView.findViewById(R.id.txtofferrate);
            holder.mrp = (TextView) convertView.findViewById(R.id.txtMRP);
            holder.rate = (TextView) convertView.findViewById(R.id.txtRate);
            holder.unit = (TextView) convertView.findViewById(R.id.txtunit);
            holder.volume = (TextView) convertView.findViewById(R.id.txtvolume);
            holder.caseSize = (TextView) convertView.findViewById(R.id.txtcaseSize);
            holder.gstPercent = (TextView) convertView.findViewById(R.id.txtGSTPct);
            holder.vehicleDetails = (RelativeLayout) convertView.findViewById(R.id.Vehicle_Details_RL);
            holder.vehicleMake = (TextView) convertView.findViewById(R.id.Vehicle_Make_tv);
            holder.vehicleModel = (TextView) convertView.findViewById(R.id.Vehicle_Model_tv);
            holder.vehicleYear = (TextView) convertView.findViewById(R.id.Vehicle_Year_tv);
            holder.vehicleOemNo = (TextView) convertView.findViewById(R.id.Vehicle_OEMNO_tv);
            holder.vehicleBrand = (TextView) convertView.findViewById(R.id.Vehicle_Brand_Name);

            // These three views are hidden only when a row is first built, and nothing here shows
            // them again, so they stay hidden on recycled rows too.
            holder.whereUse.setVisibility(View.GONE);
            holder.vehicleBrand.setVisibility(View.GONE);
            holder.vehicleOemNo.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (OrderItemViewHolder) convertView.getTag();
        }

        // showRates is fixed for the adapter's life, so every row gets the same choice.
        if (showRates) {
            holder.unitRate.setVisibility(View.VISIBLE);
            holder.offerRate.setVisibility(View.VISIBLE);
            holder.rate.setVisibility(View.VISIBLE);
            holder.mrp.setVisibility(View.VISIBLE);
        } else {
            holder.unitRate.setVisibility(View.GONE);
            holder.offerRate.setVisibility(View.GONE);
            holder.rate.setVisibility(View.GONE);
            holder.mrp.setVisibility(View.GONE);
        }

        Product2 product = products.get(position);

        // The image URL joins the domain_name and Product_Image_Url strings with the product's
        // getHsnCode value, with no separator added between them.
        Uri uri = Uri.parse(context.getString(R.string.domain_name)+context.getString(R.string.Product_Image_Url) + product.getHsnCode());

        holder.productImage.setImageURI(uri);
        holder.productName.setText(product.getCategory());

        // The vehicle fields are filled from getTaxRate, getDiscountRate, getUnitLabel, getExpiry
        // and getManufacturer. vehicleOemNo and vehicleBrand are set even though they were hidden
        // at inflation.
        holder.vehicleMake.setText(product.getTaxRate());
        holder.vehicleModel.setText(product.getDiscountRate());
        holder.vehicleYear.setText(product.getUnitLabel());
        holder.vehicleOemNo.setText(context.getString(R.string.PartNumber) + " " + product.getExpiry());
        holder.vehicleBrand.setText(product.getManufacturer());

        holder.unit.setText(product.getItemId());
        holder.volume.setText(product.getDescription());
        Log.v("UnitValume", product.getItemId() + "," + product.getDescription());
        holder.caseSize.setText(product.getSellerId());
        // The getSellerName value is shown with the Pct string resource appended.
        holder.gstPercent.setText(product.getSellerName() + context.getString(R.string.Pct));

        // Each total is multiplied, formatted with #.00 and parsed back, which rounds it to two
        // decimals. For example, a count of 3 and a getProductName of 12.5 give 37.5, which is
        // displayed as 37.50.
        DecimalFormat df = new DecimalFormat("#.00");
        Double mrpTotal = 0.0, offerTotal = 0.0;
        try {
            // With useCaseQuantity the multiplier is getQuantity; otherwise it is the getUnit
            // string. getBrand is the per-unit figure for mrpTotal, and getProductName is the
            // per-unit figure for offerTotal.
            if (useCaseQuantity) {
                mrpTotal = df.parse(df.format(Double.valueOf(product.getQuantity()) * Double.valueOf(product.getBrand().toString()))).doubleValue();
                offerTotal = df.parse(df.format(Double.valueOf(product.getQuantity()) * Double.valueOf(product.getProductName().toString()))).doubleValue();
            } else {
                mrpTotal = df.parse(df.format(Double.valueOf(product.getUnit().toString()) * Double.valueOf(product.getBrand().toString()))).doubleValue();
                offerTotal = df.parse(df.format(Double.valueOf(product.getUnit().toString()) * Double.valueOf(product.getProductName().toString()))).doubleValue();
            }
        } catch (Exception e) {
            mrpTotal = 0.0;
            offerTotal = 0.0;
        }

        holder.offerPrice.setText(context.getString(R.string.Rs) + product.getProductName());
        // The sum text shows the same multiplier the totals used, e.g. (3*12.5) with the Rs string
        // resource before the price.
        holder.offerSum.setText("(" + (useCaseQuantity ? String.valueOf(product.getQuantity()) : product.getUnit()) + "*"
                + context.getString(R.string.Rs) + product.getProductName() + ")");
        holder.offerTotal.setText(context.getString(R.string.Rs) + df.format(offerTotal));
        holder.count.setText(useCaseQuantity ? String.valueOf(product.getQuantity()) : product.getUnit());
        holder.unitRate.setText(context.getString(R.string.Rs) + product.getPrice());
        holder.offerRate.setText(context.getString(R.string.Rs) + product.getMrp());

        // Savings are the MRP total minus the offer total. For totals of 50.00 and 37.50 the row
        // shows savings of 12.50. Zero or negative savings hide the line, which also clears it on
        // a recycled row.
        final Double saveings = mrpTotal - offerTotal;
        if (saveings > 0) {
            holder.savings.setVisibility(View.VISIBLE);
            holder.savings.setText("Your savings " + context.getString(R.string.Rs) + df.format(saveings));
        } else {
            holder.savings.setVisibility(View.GONE);
        }

        return convertView;
    }
}
