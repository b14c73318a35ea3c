package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Circle (play-services-maps): a circle on the stand-in map. */
public final class Circle {
    private final LatLng center;
    private final double radius;

    public Circle(CircleOptions options) {
        this.center = options.center;
        this.radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }
}
