package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' LatLng (play-services-maps): a latitude and longitude in degrees.
 * toString gives "lat/lng: (latitude,longitude)" as the real class does; the app parses that text.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Kept as given in this stub; the real LatLng clamps latitude to ±90 and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
