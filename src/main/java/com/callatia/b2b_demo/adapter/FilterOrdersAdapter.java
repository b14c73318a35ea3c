/*
 * Shows each option string as a radio-button row, reusing a recycled row view when the list passes
 * one in. The button's checked state is never set here.
 */
package com.callatia.b2b_demo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;

public class FilterOrdersAdapter extends ArrayAdapter<String> {

    Context context;
    ArrayList<String> options;

    public FilterOrdersAdapter(Context context, ArrayList<String> options) {
        super(context, 0, options);
        this.context =context;
        this.options = options;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.filter_orders_adapter, parent, false);
        }
        RadioButton txtDesc = (RadioButton) convertView.findViewById(R.id.radio_button);
        // The button neither takes clicks nor focus, so taps reach the list row and its item click
        // handling instead.
        txtDesc.setClickable(false);
        txtDesc.setFocusable(false);
        txtDesc.setText(options.get(position));


        return convertView;

    }

}
