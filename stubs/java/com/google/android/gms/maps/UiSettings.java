package com.google.android.gms.maps;

/** Stand-in for Google Maps' UiSettings (play-services-maps): the map's on-screen controls. */
public final class UiSettings {
    /**
     * Ignored in this stub; the real UiSettings shows or hides the zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
