package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services' LocationServices (play-services-location, which needs Google
 * Play services on the device): the API a GoogleApiClient is built with; the location it stands
 * for is the device's, from Android's LocationManager.
 */
public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    private LocationServices() {
    }
}
