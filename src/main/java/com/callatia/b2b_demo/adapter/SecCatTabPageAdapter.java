/*
 * Builds one ProductFragment page per subcategory, passing category, store, amount and message
 * settings through the fragment's argument Bundle. A subcategory with id "0" stands for the whole
 * parent category: its page gets the parent's firstCatId and the name "ALL". getItemPosition
 * returns POSITION_NONE, so every page is rebuilt on each data change. This adapter also saves and
 * restores no page state of its own.
 */
package com.callatia.b2b_demo.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.ViewGroup;

import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.fragment.ProductFragment;
import com.callatia.b2b_demo.model.PaymentInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SecCatTabPageAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    private final String pageTitle[] = {"All", "Sub_Product1", "Sub_Product2", "Sub_Product3"};
    String topCatId;
    String topCatName;
    int selectedPos;
    ArrayList<PaymentInfo> subCategories;
    String firstCatId;
    String firstCatName;
    String storeId;
    String storeName;
    String minAmount;
    String freeAmount;
    String deliveryCharges;
    String message;
    String showMessage;

    public SecCatTabPageAdapter(android.support.v4.app.FragmentManager childFragmentManager,
                                String firstCatId, String firstCatName, String topCatName, String topCatId,
                                int selectedPos, ArrayList<PaymentInfo> subCategories , String store_Id, String store_Name,String minAmount,String freeAmount,String deliveryCharges, String message, String showMessage) {
        super(childFragmentManager);
        this.firstCatId = firstCatId;
        this.firstCatName = firstCatName;
        this.topCatName = topCatName;
        this.topCatId = topCatId;
        this.selectedPos = selectedPos;
        this.subCategories = subCategories;
        // store_Id and store_Name are not read; the values come from AppConstants at construction
        // time.
        this.storeId = AppConstants.storeNo;
        this.storeName = AppConstants.storeName;
        this.minAmount = minAmount;
        this.freeAmount = freeAmount;
        this.deliveryCharges = deliveryCharges;
        this.message = message;
        this.showMessage = showMessage;
    }

    // Item position: always recreate pages on data change
    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE.
        return -2;
    }

    // Saved state: none
    @Override
    public Parcelable saveState() {
        // Returning null here, together with the empty restoreState, means no fragment state kept
        // by this adapter survives recreation.
        return null;
    }

    // Page fragment for the given position
    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        PaymentInfo cats = subCategories.get(position);
        Bundle b = new Bundle();
        String getCatName = "ALL";
        Log.v("Calling", "Product Fragment" + cats.getCatId());
        // Only the "first_cat_name" argument becomes "ALL". getPageTitle still shows this
        // subcategory's own description as the tab title.
        if (cats.getCatId().equals("0")) {

            b.putString("first_cat_id", firstCatId);
            getCatName = "ALL";
        } else {
            b.putString("first_cat_id", cats.getCatId());
            getCatName = cats.getDescription();
        }

        b.putString("first_cat_name", getCatName);
        // Depth must be an integer string; otherwise Integer.parseInt throws NumberFormatException
        // while the page is built.
        b.putInt("cat_level", Integer.parseInt(cats.getDepth()));
        b.putString("store_id", storeId);
        b.putString("store_name", storeName);
        b.putString("minamount", minAmount);
        b.putString("freeamount", freeAmount);
        b.putString("delivery_charges", deliveryCharges);
        b.putString("message", message);
        b.putString("show_message", showMessage);

        // Logs the time just before the fragment is created; it does not affect the page.
        SimpleDateFormat s = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm:ss.SSS");
        String format = s.format(Calendar.getInstance().getTime());
        Log.d("-----", "DynamicSecCatTabPageAdapter ---> Full date & time before redirecting to DynamicProductFragment:" + format);
        android.support.v4.app.Fragment fragment = new ProductFragment();
        fragment.setArguments(b);
        return fragment;
    }

    // State restore: ignored
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    // Page count
    @Override
    public int getCount() {
        return subCategories.size();
    }

    // Page title
    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the description for every page, including the id "0" page.
        return subCategories.get(position).getDescription();
    }

    // Finish update, swallowing a NullPointerException from the base class
    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }
}
