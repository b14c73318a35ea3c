/*
 * Shows return order ids as underlined text rows in a RecyclerView. The generic create and bind
 * callbacks forward to typed helpers that cast to ReturnOrderViewHolder, so this adapter must
 * receive only holders it created itself.
 */
package com.callatia.b2b_demo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callatia.b2b_demo.model.Label;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;

public class ReturnOrdersAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<Label> returnOrders;

    public ReturnOrdersAdapter(Context context, ArrayList<Label> returnOrders) {
        this.context = context;
        this.returnOrders = returnOrders;
    }

    public ReturnOrderViewHolder createReturnOrderViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent to get its layout params, but does not attach the view; the
        // RecyclerView attaches it later, as false requires.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.returnorders_rv_adapter, parent, false);
        return new ReturnOrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReturnOrder((ReturnOrderViewHolder) holder, position);
    }

    public void bindReturnOrder(final ReturnOrderViewHolder holder, final int position) {
        String retId = returnOrders.get(position).getLabel();
        // 8 underlines the text
        holder.orderIdView.setPaintFlags(8 | holder.orderIdView.getPaintFlags());
        holder.orderIdView.setText(retId);
        Log.d("-----", "-----returnOrder_IDs in ReturnOrdersRVAdapter:" + returnOrders.toString());
    }

    @Override
    public int getItemCount() {
        return returnOrders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReturnOrderViewHolder(parent, viewType);
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ReturnOrderViewHolder extends RecyclerView.ViewHolder {
        TextView orderIdView;

        public ReturnOrderViewHolder(View itemView) {
            super(itemView);
            orderIdView = (TextView) itemView.findViewById(R.id.roid);
        }
    }
}
