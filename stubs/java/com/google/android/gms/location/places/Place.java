package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Places API's Place (play-services-places, not served here; its data comes
 * from Google's servers): a place picked in the autocomplete stand-in, with the members the app
 * reads.
 */
public interface Place {
    CharSequence getAddress();

    CharSequence getName();

    LatLng getLatLng();
}
