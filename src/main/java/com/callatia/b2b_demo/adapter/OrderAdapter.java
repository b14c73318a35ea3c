/*
 * Binds a list of ShippingInfo orders to rows that show store, date, status, total and two id
 * lines, plus a status icon. The icon glyph and its colour are chosen from words found in the
 * order status. Rows are recycled through a holder kept in the view tag. Each bind sets all seven
 * text views, so no value from an earlier row is left behind.
 */
package com.callatia.b2b_demo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callatia.s244_myfamilymart.R;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.model.ShippingInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;

    AppUtils utils;
    private List<ShippingInfo> orders = new ArrayList<ShippingInfo>();

    /**
     * The list passed in is kept as is and read on every count and bind.
     */
    public OrderAdapter(Activity activity, List<ShippingInfo> messages) {

        this.activity = activity;
        this.orders  = messages;
        utils = new AppUtils();

    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int location) {
        return orders.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply the row positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OrderViewHolder holder;

        // The inflater is looked up on the first bind and kept.
        if (inflater == null) {
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Only a fresh row is inflated and has its seven views cached in the holder, while a
        // recycled row reads them from its tag.
        if (convertView == null) {

                convertView = inflater.inflate(R.layout.custom_bulk_order, null);

                holder = new OrderViewHolder();
                holder.storeName = (TextView) convertView.findViewById(R.id.txtstorename);
                holder.date = (TextView) convertView.findViewById(R.id.txtdate);
                holder.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
                holder.total = (TextView) convertView.findViewById(R.id.txttotal);
                holder.snapOrderId = (TextView) convertView.findViewById(R.id.txtsnaporderid);
                holder.orderId = (TextView) convertView.findViewById(R.id.txtorderid);
                holder.status = (TextView) convertView.findViewById(R.id.txtstatus);

                convertView.setTag(holder);
           } else {
                holder = (OrderViewHolder) convertView.getTag();
           }

            // The position must be within the list, since get throws otherwise.
            ShippingInfo order = orders.get(position);

            holder.storeName.setText(order.getStoreName());
            holder.date.setText(order.getOrderDate());
            holder.orderStatus.setText(order.getOrderStatus());
            holder.total.setText(order.getTotal());
            // Both id lines get a fixed English label, so an order code of 55 shows as "Snap Order
            // Id: 55" and an order id of 9 as "Order Id: 9".
            holder.snapOrderId.setText("Snap Order Id: "+order.getOrderCode());
            holder.orderId.setText("Order Id: "+order.getOrderId());

            // The status must be non-null. The checks are case-sensitive substring tests taken in
            // this order, and the first hit wins. "Delivered" gives the delivered icon in green,
            // "Accepted" the accept icon in the accent colour, "Done" the delivered icon in the
            // accent colour, and "Pending" the cancelled icon in the accent colour. Any other
            // text, such as "delivered" in lower case, gives the cancelled icon in red. A status
            // of "Not Delivered" contains "Delivered" and so takes the first branch.
            if(order.getOrderStatus().contains("Delivered")){
                holder.status.setText(activity.getString(R.string.icon_delivered));
                holder.status.setTextColor(activity.getResources().getColor(R.color.green));
            }else if(order.getOrderStatus().contains("Accepted")){
                holder.status.setText(activity.getString(R.string.icon_accept));
                holder.status.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            }else if(order.getOrderStatus().contains("Done")){
                holder.status.setText(activity.getString(R.string.icon_delivered));
                holder.status.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            }else if(order.getOrderStatus().contains("Pending")){
                holder.status.setText(activity.getString(R.string.icon_cancelled));
                holder.status.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            }else{
                holder.status.setText(activity.getString(R.string.icon_cancelled));
                holder.status.setTextColor(activity.getResources().getColor(R.color.red));
            }

            return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row can be tapped.
        return true;
    }

    static class OrderViewHolder {
        TextView storeName;
        TextView date;
        TextView orderStatus;
        TextView total;
        TextView snapOrderId;
        TextView orderId;
        TextView status;
    }
}
