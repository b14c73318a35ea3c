package com.callatia.b2b_demo.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The delivery location the user chose, kept in the "location" preferences.
 */
public class AddressStore {
    private final SharedPreferences pref;

    public AddressStore(Context context) {
        pref = context.getSharedPreferences("location", Context.MODE_PRIVATE);
    }

    public String getCity() {
        return pref.getString("city", "");
    }
}
