/*
 * Supplies one RetailerListFragment page per entry in days, titled by that entry. Each page gets
 * its position as the string argument "day_num"; for example, position 2 gets "2". The page count
 * follows the size of days, so it must stay in step with the list the caller passed in.
 */
package com.callatia.b2b_demo.adapter;

import android.os.Bundle;

import com.callatia.b2b_demo.fragment.RetailerListFragment;

import java.util.ArrayList;

public class DayPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter
{
    private final String pageTitle[] = {"All", "Sub_Product1", "Sub_Product2", "Sub_Product3"};
    ArrayList<String> days;

    public DayPagerAdapter(android.support.v4.app.FragmentManager fragmentManager,ArrayList<String> days) {
        super(fragmentManager);
        this.days = days;
    }

    // Item position: always recreate pages on data change
    @Override
    public int getItemPosition(Object object)
    {
        // -2 is PagerAdapter.POSITION_NONE.
        return -2;
    }

    // Page fragment for the given position
    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putString("day_num",String.valueOf(position));
        RetailerListFragment fragment = new RetailerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Page count
    @Override
    public int getCount() {
        return days.size();
    }

    // Page title
    @Override
    public CharSequence getPageTitle(int position) {
        return days.get(position);
    }

}
