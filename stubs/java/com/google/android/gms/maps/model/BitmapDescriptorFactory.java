package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps). */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** The default marker pin in the given hue (0 to 360 degrees). */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
