package com.callatia.b2b_demo.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.callatia.b2b_demo.adapter.TabPagerAdapter;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;

/**
 * The retailer's ledger in two tabs, each a LedgerFragment (orders, then bills), as TabPagerAdapter
 * builds them. The drawer's ledger item opens it, and a recorded collection returns to it.
 */
public class RetailerTabFragment extends android.support.v4.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_retailer, container, false);
        // The spinner is hidden at once; this screen loads nothing itself.
        view.findViewById(R.id.progrssbarload).setVisibility(View.GONE);
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.ledger_tab_orders));
        titles.add(getString(R.string.ledger_tab_bills));
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager ties the tab fragments to this fragment; the order of the
        // titles fixes the tab order, orders first.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), titles));
        ((PagerSlidingTabStrip) view.findViewById(R.id.tabs)).setViewPager(viewPager);
        return view;
    }
}
