package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Places API's autocomplete (play-services-places, not served here; its
 * suggestions come from Google's servers). The intent it builds opens PlaceAutocompleteActivity,
 * where the user types the place (and its coordinates where the device cannot look them up); the
 * result intent carries that place back to onActivityResult.
 */
public class PlaceAutocomplete {
    public static final int MODE_OVERLAY = 2;
    /** Result code of an autocomplete that ended in an error. */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    static final String EXTRA_NAME = "place_name";
    static final String EXTRA_ADDRESS = "place_address";
    static final String EXTRA_LATITUDE = "place_latitude";
    static final String EXTRA_LONGITUDE = "place_longitude";
    static final String EXTRA_STATUS_CODE = "status_code";
    static final String EXTRA_STATUS_MESSAGE = "status_message";

    /** Builds the intent that opens the autocomplete screen. */
    public static class IntentBuilder {
        /**
         * The mode is ignored here: overlay and full screen open the same screen.
         */
        public IntentBuilder(int mode) {
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Never throws the declared exceptions, since no Google Play services are needed here.
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }

    /** The place picked, from the result intent of a RESULT_OK autocomplete. */
    public static Place getPlace(Context context, Intent intent) {
        final String name = intent.getStringExtra(EXTRA_NAME);
        final String address = intent.getStringExtra(EXTRA_ADDRESS);
        final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0),
                intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place() {
            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    /** The status of the autocomplete, from its result intent. */
    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, 0), intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }
}
