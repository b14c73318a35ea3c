/*
 * Shows where-used rows, one per make, each paired with the model and the year at the same index
 * in two parallel lists.
 */
package com.callatia.b2b_demo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;

public class VehicleUsageAdapter extends ArrayAdapter<String> {

    private ArrayList<String> makes, models, years;
    Context context;

    public VehicleUsageAdapter(Context context, ArrayList<String> makes, ArrayList<String> models, ArrayList<String> years) {
        // The row count comes from makes, so models and years must hold at least as many entries
        // or getView throws IndexOutOfBoundsException.
        super(context, 0, makes);
        this.context = context;
        this.makes = makes;
        this.models = models;
        this.years = years;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates its own new row, with no parent.
        View wu_row = inflater.inflate(R.layout.where_use_list_items, null);

        TextView carMake_tv = (TextView) wu_row.findViewById(R.id.carMake_tv);
        TextView carModel_tv = (TextView) wu_row.findViewById(R.id.carModel_tv);
        TextView carYear_tv = (TextView) wu_row.findViewById(R.id.carYear_tv);

        carMake_tv.setText(makes.get(position));
        carModel_tv.setText(models.get(position));
        carYear_tv.setText(years.get(position));

        return wu_row;
    }
}
