package com.google.android.gms.maps;

/** Stand-in for Google Maps' UiSettings (play-services-maps): the map's on-screen controls. */
public final class UiSettings {
    boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
