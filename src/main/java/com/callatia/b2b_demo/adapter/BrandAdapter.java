/*
 * Shows a list of Credentials by brand name and narrows it with a text filter. The filter always
 * searches the full list captured at construction. On any match it swaps the shown list for the
 * filtered copy, and the count, items and rows then read that shown list. Each filter pass also
 * records in the static AppUtils.retryCount whether anything matched, so other code can read the
 * outcome of the last search.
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

import com.callatia.s244_myfamilymart.R;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.model.Credentials;

import java.util.ArrayList;
import java.util.List;

public class BrandAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * One filter instance is returned by every getFilter call, so all filter requests go through
     * it.
     */
    private RetailerFilter filter = new RetailerFilter();
    private List<Credentials> retailers;
    private List<Credentials> allRetailers;

    static class RetailerViewHolder {
        TextView nameText;
    }


    /**
     * Both fields start as the same list reference, so until the first filter pass with a match
     * the shown list and the full list are one object.
     */
    public BrandAdapter(Activity activity, List<Credentials> levels) {
        this.activity = activity;
        this.retailers = levels;
        this.allRetailers = levels;
    }

    public Filter getFilter() {
        return filter;
    }

    public Credentials getRetailer(int position) {
        return retailers.get(position);
    }

    @Override
    public int getCount() {
        return retailers.size();
    }

    @Override
    public Object getItem(int location) {
        return getRetailer(location);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RetailerViewHolder holder;
        // The inflater is looked up on the first bind and kept for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A row is inflated only when there is no view to recycle, and the holder stored as its
        // tag spares later findViewById calls.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.custom_retailer_listing, null);

            holder = new RetailerViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.txtname);

            convertView.setTag(holder);

        } else {
            holder = (RetailerViewHolder) convertView.getTag();
        }

        Credentials retailer = retailers.get(position);

        holder.nameText.setText(retailer.getBrandName());
        Log.d("---No of Retailers",String.valueOf(retailers.size()));
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    private class RetailerFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            AppUtils.retryCount = 0;
            constraint = constraint.toString().toLowerCase().trim();
            FilterResults result = new FilterResults();

            // The search starts from the full list, not the shown one, so a shorter query can
            // widen the results again.
            List<Credentials> allItems = allRetailers;

            int count = allItems.size();

            ArrayList<Credentials> filteredItems = new ArrayList<Credentials>();

            for (int i = 0; i < count; i++) {

                if (constraint.length() > 0) {
                    // An item matches when either text contains the other, ignoring case. "am"
                    // matches brand "Amul", and so does "amul milk" because it contains "amul". An
                    // empty brand name fails the first test and, with a non-empty constraint, the
                    // second too, so it is left out.
                    if ((!allItems.get(i).getBrandName().isEmpty() && constraint.toString().toLowerCase().contains(allItems.get(i).getBrandName().toString().toLowerCase())) || allItems.get(i).getBrandName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        AppUtils.retryCount = 1;
                        filteredItems.add(allItems.get(i));
                        Log.d("recordcount", String.valueOf(AppUtils.retryCount));
                    }
                } else {
                    // An empty constraint copies every item, which restores the full list.
                    filteredItems.add(allItems.get(i));
                }
            }

            result.values = filteredItems;
            result.count = filteredItems.size();
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            // Runs on the UI thread. With no matches the shown list stays as it was and the list
            // is only invalidated. Any match replaces the shown list with the filtered copy.
            if (results.count > 0) {
                retailers = (ArrayList<Credentials>) results.values;
                notifyDataSetChanged();

            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
