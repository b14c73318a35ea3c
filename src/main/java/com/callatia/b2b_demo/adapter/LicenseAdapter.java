/*
 * Shows a list of strings as rows, one per name, using the licenses_list_items layout. getView
 * puts the name at the given position into the row's Project_Name_tv text view.
 */
package com.callatia.b2b_demo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;

public class LicenseAdapter extends ArrayAdapter<String> {

	private ArrayList<String> names;
    Context context;
	
	  public LicenseAdapter(Context context, ArrayList<String> names) {
	     super(context, 0, names);
        this.context = context;
	     this.names = names;
	 }
	
	  @SuppressLint("ViewHolder")
	@Override
      public View getView(int position, View convertView, ViewGroup parent) {
          String name = names.get(position);
          View v;

         LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a fresh row on every call and does not reuse convertView. Passing null as the
        // parent means the root layout parameters from the XML are not applied.
        v = inflater.inflate(R.layout.licenses_list_items, null);
	        
	        TextView name_tv = (TextView)v.findViewById(R.id.Project_Name_tv);
	        name_tv.setText(name);

	         return v;
     }

}
