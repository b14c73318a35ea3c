/*
 * Feeds a list view with invoice rows. Each row shows an order number, an invoice number and an
 * amount, taken from three parallel string lists at the same index. The row count comes from the
 * order-number list that is handed to the base adapter.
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

public class InvoiceListAdapter extends ArrayAdapter<String> {

    Context context;
    private ArrayList<String> orderNumbers,invoiceNumbers,amounts;

    public InvoiceListAdapter(Context context, ArrayList<String> orderNumbers,
                              ArrayList<String> invoiceNumbers, ArrayList<String> amounts) {

        // The base adapter counts rows from orderNumbers, so invoiceNumbers and amounts need at
        // least as many entries, or getView throws IndexOutOfBoundsException.
        super(context,0,orderNumbers);
        this.context=context;
        this.orderNumbers = orderNumbers;
        this.invoiceNumbers = invoiceNumbers;
        this.amounts = amounts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, and convertView is not reused.
        View mView=mInflater.inflate(R.layout.order_invoice_list_items,null);

        TextView orderNo = (TextView)mView.findViewById(R.id.orderNo_ws_tv);
        TextView invoiceNo = (TextView)mView.findViewById(R.id.invoiceNo_ws_tv);
        TextView amount=(TextView)mView.findViewById(R.id.amount_ws_tv);

        orderNo.setText(orderNumbers.get(position));
        invoiceNo.setText(invoiceNumbers.get(position));
        amount.setText(amounts.get(position));
        return mView;
    }
}
