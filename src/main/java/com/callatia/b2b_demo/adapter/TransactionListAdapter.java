/*
 * Binds a list of Settings2 transaction records to recycled rows, showing store name, date,
 * status, amount and either an order id or a transaction id. Each row is inflated once, and its
 * views are cached in a TransactionViewHolder stored as the view tag, so later binds only reset
 * the texts.
 */
package com.callatia.b2b_demo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.model.Settings2;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;
import java.util.List;

public class TransactionListAdapter extends BaseAdapter {
    AppUtils apiHelper;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's list reference, which getView
     * reads at bind time.
     */
    private List<Settings2> transactions = new ArrayList<Settings2>();

    public TransactionListAdapter(Activity activity, List<Settings2> transactions) {
        this.activity = activity;
        this.transactions = transactions;
        apiHelper = new AppUtils();
    }

    public int getCount() {
        return transactions.size();
    }

    public Object getItem(int location) {
        return transactions.get(location);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The inflater is fetched once on first use and kept.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TransactionViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_my_transaction, null);
            holder = new TransactionViewHolder();
            holder.storeName = (TextView) convertView.findViewById(R.id.txtstorename);
            holder.date = (TextView) convertView.findViewById(R.id.txtdate);
            holder.status = (TextView) convertView.findViewById(R.id.order_status);
            holder.total = (TextView) convertView.findViewById(R.id.txttotal);
            holder.orderOrTransactionId = (TextView) convertView.findViewById(R.id.txtorderid);
            holder.offerDesc = (TextView) convertView.findViewById(R.id.tvofferdesc);
            convertView.setTag(holder);
        } else {
            holder = (TransactionViewHolder) convertView.getTag();
        }

        // Each text is overwritten on every bind, so a recycled row never keeps the previous
        // record's values.
        holder.storeName.setText(transactions.get(position).getStoreName());
        holder.date.setText(transactions.get(position).getDate());
        holder.status.setText("Status: " + transactions.get(position).getStatus());
        holder.total.setText(activity.getString(R.string.Rs) + transactions.get(position).getAmount());
        // Treats both a null order id and the literal text "null" as absent. For example, an order
        // id of "null" with transaction id T1 shows "Transaction Id : T1".
        if (transactions.get(position).getOrderId() == null || transactions.get(position).getOrderId().equals("null")) {
            holder.orderOrTransactionId.setText("Transaction Id : " + transactions.get(position).getTransactionId());
        } else {
            holder.orderOrTransactionId.setText("Order Id: " + transactions.get(position).getOrderId());
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    static class TransactionViewHolder {
        /**
         * Views are looked up once per inflated row and reused on every rebind.
         */
        TextView storeName, date, status, total, orderOrTransactionId, offerDesc;
    }
}
