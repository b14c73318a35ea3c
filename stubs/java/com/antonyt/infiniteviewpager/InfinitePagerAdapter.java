package com.antonyt.infiniteviewpager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for antonyt's InfiniteViewPager adapter (com.antonyt.infiniteviewpager, not served
 * here): wraps a PagerAdapter so that the pager sees an endless run of pages, page n showing the
 * wrapped adapter's page n modulo its count. Changes of the wrapped adapter reach the pager.
 */
public class InfinitePagerAdapter extends PagerAdapter {
    private final PagerAdapter adapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /** Endless (Integer.MAX_VALUE pages) when the wrapped adapter has any page, else none. */
    @Override
    public int getCount() {
        // Gives 0 for an empty wrapped adapter, where the library's adapter always reports
        // Integer.MAX_VALUE.
        return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    /** The number of pages of the wrapped adapter. */
    private int getRealCount() {
        return adapter.getCount();
    }

    private int toReal(int position) {
        return position % getRealCount();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, toReal(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, toReal(position), object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        adapter.setPrimaryItem(container, toReal(position), object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }

    @Override
    public int getItemPosition(Object object) {
        return adapter.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return adapter.getPageTitle(toReal(position));
    }

    @Override
    public float getPageWidth(int position) {
        return adapter.getPageWidth(toReal(position));
    }
}
