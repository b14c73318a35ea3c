/*
 * Shows price slabs as rows, each with a quantity range and an offer price.
 */
package com.callatia.b2b_demo.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.callatia.b2b_demo.model.CartItem2;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;

public class SlabAdapter extends ArrayAdapter<CartItem2> {

    Context context;

    public SlabAdapter(Context context, ArrayList<CartItem2> slabs) {
        // Passes resource id 0 because getView inflates its own row layout.
        super(context, 0, slabs);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CartItem2 slab = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_slab_row, parent, false);
        }

        TextView tvSlab = (TextView) convertView.findViewById(R.id.tvSlab);
        TextView tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);

        Resources res = context.getResources();
        // The range is right-aligned in 15 characters: min 1 and max 10 give "1 - 10", six
        // characters, padded with nine leading spaces. Non-breaking spaces keep the range on one
        // line.
        tvSlab.setText(String.format("%15s", slab.getMinQuantity() + "\u00a0-\u00a0" + slab.getMaxQuantity()));
        // The price reads as the currency string from resources followed by the offer price.
        tvPrice.setText(res.getString(R.string.Rs) + slab.getSkOfferPrice());

        return convertView;
    }

}
