/*
 * Lists retailer search results, each row with two text lines and two buttons that show only for
 * some entries. The map button opens the beat-route mapping screen for the row's customer. The new
 * button opens retailer sign-up, prefilled with the row's value. Both go through MainActivity, so
 * the hosting activity must be one. Click handlers are replaced on every bind, so a recycled row
 * always acts on the retailer it currently shows.
 */
package com.callatia.b2b_demo.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.fragment.BeatRouteMappingFragment;
import com.callatia.b2b_demo.fragment.RetailerSignUpFragment;
import com.callatia.b2b_demo.model.Address2;
import com.callatia.s244_myfamilymart.R;

import java.util.List;

public class SearchRetailerAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Address2> retailers;
    /**
     * Overwritten on every bind, so it holds the value of the row bound most recently, not of a
     * selected row.
     */
    String mobile;

    static class ViewHolder {
        Button mapButton;
        Button newButton;
        TextView mobileView;
        TextView nameView;

        ViewHolder() {
        }
    }

    public SearchRetailerAdapter(Activity activity, List<Address2> list) {
        this.activity = activity;
        this.retailers = list;
    }

    public Address2 getRetailer(int i) {
        return (Address2) this.retailers.get(i);
    }

    public int getCount() {
        return this.retailers.size();
    }

    public Object getItem(int i) {
        return getRetailer(i);
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        if (this.inflater == null) {
            this.inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
        }
        ViewHolder viewHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.search_retailer_listing, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) view.findViewById(R.id.txtname);
            viewHolder.mobileView = (TextView) view.findViewById(R.id.txtmobile);
            viewHolder.mapButton = (Button) view.findViewById(R.id.Submit_map);
            viewHolder.newButton = (Button) view.findViewById(R.id.Submit_new);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Final, so the click handlers below capture this row's retailer.
        final Address2 retailer = (Address2) this.retailers.get(i);
        // The first line joins getMobile and getLandmark as "value(landmark)", and the second line
        // shows getPinCode.
        viewHolder.nameView.setText(retailer.getMobile() + "(" + retailer.getLandmark() + ")");
        viewHolder.mobileView.setText(retailer.getPinCode());
        this.mobile =retailer.getPinCode();
        Log.d("-----","-----MobileNo in SearchRetailerAdapter:"+mobile);
        Log.d("---No of Retailers", String.valueOf(this.retailers.size()));
        // A case-sensitive check for "A" anywhere in the landmark shows both buttons. Otherwise
        // the buttons become INVISIBLE, keeping their space so rows stay aligned, and the text
        // colour changes too.
        if (retailer.getLandmark().contains("A")) {
            viewHolder.mapButton.setVisibility(View.VISIBLE);
            viewHolder.newButton.setVisibility(View.VISIBLE);
            viewHolder.nameView.setTextColor(this.activity.getResources().getColor(R.color.primary_text));
            viewHolder.mobileView.setTextColor(this.activity.getResources().getColor(R.color.primary_text));
        } else {
            viewHolder.mapButton.setVisibility(View.INVISIBLE);
            viewHolder.newButton.setVisibility(View.INVISIBLE);
            viewHolder.nameView.setTextColor(this.activity.getResources().getColor(R.color.textColorPrimary));
            viewHolder.mobileView.setTextColor(this.activity.getResources().getColor(R.color.textColorPrimary));
        }
        viewHolder.mapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Bundle data2 = new Bundle();
                // The retailer's name field is sent as the customer number to map.
                data2.putString("Cust_No", retailer.getName());
                data2.putString("map_flag", "true");
                data2.putBoolean("BName_visibility", false);

                data2.putString("rName", "");
                data2.putString("rMobileNo", "");
                data2.putString("rPassword", "");
                data2.putString("rGstNo", "");
                data2.putString("rPanNo", "");
                data2.putString("rRef_code", "");
                data2.putString("channel", "");
                data2.putString("cust_type", "");
                data2.putString("Bname", "");
                data2.putString("licenseNo", "");
                data2.putString("expDate", "");
                ((MainActivity) SearchRetailerAdapter.this.activity).showFragmentWithArgs(new BeatRouteMappingFragment(), data2);
            }
        });

        viewHolder.newButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Bundle data2 = new Bundle();
                // The pin code value is passed as the new retailer's mobile, and the customer type
                // is fixed to "B".
                data2.putString("mobile", retailer.getPinCode());
                Log.d("-----","-----MobileNo on New btn click:"+retailer.getPinCode());
                data2.putString("cust_type", "B");
                ((MainActivity) SearchRetailerAdapter.this.activity).showFragmentWithArgs(new RetailerSignUpFragment(), data2);
            }
        });
        return view;
    }

    public boolean isEnabled(int i) {
        return true;
    }
}
