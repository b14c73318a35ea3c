/*
 * Shows outlet names in a list, one text row per string. Each getView call inflates a fresh
 * outlet_list_items row and sets its text from the list entry at that position.
 */
package com.callatia.b2b_demo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;

public class OutletAdapter extends ArrayAdapter<String>{

    ArrayList<String> outlets = new ArrayList<>();
    public OutletAdapter(Context context, ArrayList<String> locations) {
        super(context, 0, locations);

        // outlets is the same list that was passed to ArrayAdapter, so get(position) here agrees
        // with the adapter's count.
        this.outlets = locations;
        Log.d("-----Outlet in adapter",outlets.toString());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this
                .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so every call builds a new row.
        View v = inflater.inflate(R.layout.outlet_list_items, null);

        TextView outletName = (TextView) v.findViewById(R.id.tv_Name_Outlet);
        outletName.setText(outlets.get(position));

        notifyDataSetChanged();
        return v;
    }

}
