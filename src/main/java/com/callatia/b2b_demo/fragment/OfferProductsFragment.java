/*
 * Displays the offer-products layout without loading data or holding state; newInstance only
 * constructs the fragment, and onCreateView inflates the layout and logs that its view was
 * created.
 */
package com.callatia.b2b_demo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callatia.s244_myfamilymart.R;

public class OfferProductsFragment extends Fragment {

    public static OfferProductsFragment newInstance(Context mContext) {
        OfferProductsFragment offerProductsFragment = new OfferProductsFragment();
        return offerProductsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the layout's root to be a ViewGroup, or this line throws a
        // ClassCastException.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_offer_products, null);
        Log.d("View Created", "Create");
        return view;
    }
}
