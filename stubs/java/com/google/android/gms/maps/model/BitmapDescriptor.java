package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' BitmapDescriptor (play-services-maps): a marker's icon, here its hue. */
public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
