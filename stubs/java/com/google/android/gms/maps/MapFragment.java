package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Maps' MapFragment (play-services-maps, not served here; the map is a
 * renderer that needs Google Play services): a plain view that draws no tiles and shows the info
 * window of the marker the code opens. Its map is handed to the callback on the main thread, as
 * the real getMapAsync does.
 */
public class MapFragment extends Fragment {
    private FrameLayout view;
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new FrameLayout(getActivity());
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map == null) {
                    map = new GoogleMap(view);
                }
                callback.onMapReady(map);
            }
        });
    }
}
