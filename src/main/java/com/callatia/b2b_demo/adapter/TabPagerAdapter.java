/*
 * Supplies a ViewPager with one LedgerFragment per title and passes each fragment its page index
 * as the string argument tab_pos. Pages are counted and labelled from the titles list given at
 * construction.
 */
package com.callatia.b2b_demo.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

import com.callatia.b2b_demo.fragment.LedgerFragment;

import java.util.ArrayList;

public class TabPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    private final String[] tabNames = {"All", "Sub_Product1", "Sub_Product2", "Sub_Product3"};
    ArrayList<String> titles;

    public TabPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so a
        // changed titles list is picked up.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle fragmentBundle =new Bundle();
        // The index is stored as a string, so page 2 gets the tab_pos value 2.
        fragmentBundle.putString("tab_pos",String.valueOf(position));
        LedgerFragment fragment = new LedgerFragment();
        fragment.setArguments(fragmentBundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
