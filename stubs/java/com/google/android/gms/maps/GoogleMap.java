package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for Google Maps' GoogleMap (play-services-maps, not served here; drawing the map needs
 * Google Play services): it keeps the camera the code moves and draws no tiles. The marker whose
 * info window is opened gets that window in the map's view, built
 * by the code's InfoWindowAdapter as the real map does; a tap on it calls the code's
 * OnInfoWindowClickListener.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final ViewGroup view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;

    GoogleMap(ViewGroup view) {
        this.view = view;
    }

    /**
     * Ignored in this stub; the real map switches the kind of tiles drawn.
     */
    public void setMapType(int type) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    /**
     * Always true in this stub; the real one reports whether indoor maps could be enabled.
     */
    public boolean setIndoorEnabled(boolean enabled) {
        return true;
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(this, options);
    }

    /**
     * The circle is kept but never drawn, unlike on the real map.
     */
    public Circle addCircle(CircleOptions options) {
        return new Circle(options);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Marker.showInfoWindow: the marker's window replaces the one shown, if any. */
    public void showInfoWindow(final Marker marker) {
        infoWindowMarker = marker;
        if (view == null) {
            return;
        }
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            TextView text = new TextView(view.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        view.removeAllViews();
        view.addView(window);
    }

    /** Marker.remove: the marker leaves the map, and its window with it. */
    public void removeMarker(Marker marker) {
        if (marker == infoWindowMarker) {
            infoWindowMarker = null;
            if (view != null) {
                view.removeAllViews();
            }
        }
    }
}
