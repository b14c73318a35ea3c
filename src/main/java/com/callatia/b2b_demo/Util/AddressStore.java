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

    /** A location picked by name: its locality, city and state. */
    public void saveLocation(String locality, String city, String state) {
        // The stored "pincode" is left as it was, so a pincode from an earlier save keeps its old
        // value.
        pref.edit().putString("locality", locality).putString("city", city).putString("state", state).apply();
    }

    /** A location from the device's fix, as the geocoder names it: the city is its locality. */
    public void save(String pincode, String subLocality, String locality, String adminArea) {
        // In both save paths, "locality" holds the finer name and "city" the coarser one.
        pref.edit().putString("pincode", pincode).putString("locality", subLocality)
                .putString("city", locality).putString("state", adminArea).apply();
    }

    public String getLocality() {
        // Returns "" when no location has been saved.
        return pref.getString("locality", "");
    }

    public String getCity() {
        return pref.getString("city", "");
    }
}
