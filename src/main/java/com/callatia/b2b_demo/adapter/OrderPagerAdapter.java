/*
 * Backs a tabbed pager with one order-list page per status string, and each tab is titled by its
 * status.
 */
package com.callatia.b2b_demo.adapter;

import android.os.Bundle;

import com.callatia.b2b_demo.fragment.OrderListFragment;

import java.util.ArrayList;

public class OrderPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    private final String[] tabTitles = new String[]{"All", "Sub_Product1", "Sub_Product2", "Sub_Product3"};
    String custNo;
    String docType;
    ArrayList<String> statuses;

    public OrderPagerAdapter(String docType, String custNo, android.support.v4.app.FragmentManager fragmentManager, ArrayList<String> statuses) {

        super(fragmentManager);
        this.statuses = statuses;
        this.docType = docType;
        this.custNo = custNo;
    }

    // -2 is POSITION_NONE, so pages are always rebuilt
    @Override
    public int getItemPosition(Object object)
    {
        return -2;
    }

    @Override
    public int getCount() {
        // One page per status; an empty list gives a pager with no pages.
        return statuses.size();
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        // Each call builds a new fragment whose arguments carry the document type and this
        // position's status. The customer number is fixed to "0" and the year to the text "null".
        Bundle data2 = new Bundle();
        data2.putString("source", "DOfrag");
        data2.putString("do", docType);
        data2.putString("CustNo", "0");
        data2.putString("OrderStatus", statuses.get(position));
        data2.putString("OrderYear", "null");
        OrderListFragment mOrderListFragment = new OrderListFragment();
        mOrderListFragment.setArguments(data2);
        return mOrderListFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are the raw status strings, in the same order as the pages.
        return statuses.get(position);
    }

}
