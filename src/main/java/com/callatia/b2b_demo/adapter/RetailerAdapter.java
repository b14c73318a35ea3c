/*
 * Lists retailers by their name line and narrows the list by search text matched against each
 * retailer's mobile value. The full list stays in allRetailers, while the filter swaps displayed
 * for its result, so counts and rows follow the last filter that found matches. A row is
 * highlighted when its customer number appears in the stored "TODAY_ORDERS" JSON array. The filter
 * also writes AppUtils.retryCount, which ends at 1 only when at least one retailer matched.
 */
package com.callatia.b2b_demo.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.model.Address2;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetailerAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Address2> allRetailers;
    private List<Address2> displayed;
    private RetailerFilter filter = new RetailerFilter();

    public RetailerAdapter(Activity activity, List<Address2> retailers) {
        this.activity = activity;
        // Both fields start on the same list; filtering replaces displayed with a new list and
        // leaves allRetailers as given.
        this.displayed = retailers;
        this.allRetailers = retailers;
    }

    public Filter getFilter() {
        return this.filter;
    }

    public Address2 getRetailer(int location) {
        return (Address2) this.displayed.get(location);
    }

    public int getCount() {
        return this.displayed.size();
    }

    public Object getItem(int location) {
        return getRetailer(location);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Address2 address2;
        int i = 0;
        String customerNo;
        JSONArray result;
        JSONObject retreived;
        if (this.inflater == null) {
            this.inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.custom_retailer_listing, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.txtname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions index the filtered list, not the full one.
        address2 = (Address2) this.displayed.get(position);
        holder.nameView.setText(address2.getLine1());
        Log.d("---No of Retailers", String.valueOf(this.displayed.size()));
        // The Address2 name field holds the customer number that is compared with cust_no below.
        customerNo = address2.getName();
        try {
            // The stored array is read from shared preferences and parsed again on every row bind.
            result = new JSONArray(this.activity.getSharedPreferences("TODAY_ORDERS", Context.MODE_PRIVATE).getString("TODAY_ORDERS", ""));
            while (i < result.length()) {
                retreived = result.getJSONObject(i);
                Log.d("Cust Order", retreived.getString("cust_no"));
                // The first match highlights the row and returns at once. Each non-matching entry
                // before it sets the default colour, so a recycled row drops an old highlight
                // whenever the array is not empty.
                if (customerNo.equals(retreived.getString("cust_no"))) {
                    convertView.setBackgroundColor(this.activity.getResources().getColor(R.color.bg));
                    Log.d("Today Order", address2.getName() + address2.getLine1());
                    return convertView;
                } else
                    convertView.setBackgroundColor(this.activity.getResources().getColor(R.color.windowBackground));
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public boolean isEnabled(int position) {
        return true;
    }

    static class ViewHolder {
        TextView nameView;

        ViewHolder() {
        }
    }

    private class RetailerFilter extends Filter {
        private RetailerFilter() {
        }

        protected FilterResults performFiltering(CharSequence constraint) {
            int i = 0;
            // Reset before matching, so the shared counter reads 0 when nothing matches and 1 once
            // any retailer matches.
            AppUtils.retryCount = 0;
            String filterString = constraint.toString().toLowerCase().trim();
            FilterResults results = new FilterResults();
            List<Address2> list = RetailerAdapter.this.allRetailers;
            int count = list.size();
            ArrayList<Address2> nRetailerList = new ArrayList();
            while (i < count) {
                if (filterString.length() > 0) {
                    String filterableString = ((Address2) list.get(i)).getMobile().toString().toLowerCase();
                    // Matches when the mobile contains the search text or, for a non-empty mobile,
                    // when the search text contains the mobile. For example, "98" matches "98765",
                    // and "98765 shop" also matches "98765"; case is ignored.
                    if ((!filterableString.isEmpty() && filterString.toLowerCase().contains(filterableString.toString().toLowerCase())) || filterableString.toLowerCase().contains(filterString.toLowerCase())) {
                        AppUtils.retryCount = 1;
                        nRetailerList.add((Address2) list.get(i));
                        Log.d("recordcount", String.valueOf(AppUtils.retryCount));
                    }
                } else {
                    // Empty search text copies every retailer through.
                    nRetailerList.add((Address2) list.get(i));
                }
                i++;
            }
            results.values = nRetailerList;
            results.count = nRetailerList.size();
            return results;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With no matches, displayed keeps its previous contents and the list is only
            // invalidated.
            if (results.count > 0) {
                RetailerAdapter.this.displayed = (List) results.values;
                RetailerAdapter.this.notifyDataSetChanged();
                return;
            }
            RetailerAdapter.this.notifyDataSetInvalidated();
        }
    }
}
