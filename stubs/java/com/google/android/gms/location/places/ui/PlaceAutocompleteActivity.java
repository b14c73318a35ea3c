/*
 * Asks the user to type a place and, unless the device's Geocoder finds them, its latitude and
 * longitude. MPAndroidChart aside, Google's own screen picks from the Places API's suggestions
 * instead and can end in PlaceAutocomplete.RESULT_ERROR. This stub ends only in RESULT_OK, or in
 * RESULT_CANCELED from Cancel or back, so a caller's error branch is never reached with it.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the Places API's autocomplete screen: the user types the place, and its latitude
 * and longitude unless the device's Geocoder finds them. OK returns the place as the place's name
 * and address (the Geocoder's address line when it found one); Cancel returns RESULT_CANCELED.
 * The screen is built in code, so it needs no resources.
 */
public class PlaceAutocompleteActivity extends Activity {
    EditText placeInput;
    EditText latitudeInput;
    EditText longitudeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        placeInput = addInput(layout, "Search a place", InputType.TYPE_CLASS_TEXT);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        latitudeInput = addInput(layout, "Latitude", number);
        longitudeInput = addInput(layout, "Longitude", number);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick();
            }
        });
        layout.addView(ok);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }

    private EditText addInput(LinearLayout layout, String hint, int inputType) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setInputType(inputType);
        input.setSingleLine(true);
        layout.addView(input);
        return input;
    }

    /** Returns the typed place, or marks what is missing and stays. */
    void pick() {
        String place = placeInput.getText().toString().trim();
        if (place.isEmpty()) {
            placeInput.setError("Type a place");
            return;
        }
        String address = place;
        Double latitude = parse(latitudeInput);
        Double longitude = parse(longitudeInput);
        if ((latitude == null || longitude == null) && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(this).getFromLocationName(place, 1);
                if (found != null && !found.isEmpty() && found.get(0).hasLatitude() && found.get(0).hasLongitude()) {
                    latitude = found.get(0).getLatitude();
                    longitude = found.get(0).getLongitude();
                    if (found.get(0).getMaxAddressLineIndex() >= 0) {
                        address = found.get(0).getAddressLine(0);
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                // No lookup here: the user types the coordinates.
            }
        }
        if (latitude == null || latitude < -90 || latitude > 90) {
            latitudeInput.setError("Type the latitude");
            return;
        }
        if (longitude == null || longitude < -180 || longitude > 180) {
            longitudeInput.setError("Type the longitude");
            return;
        }
        Intent data = new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_NAME, place)
                .putExtra(PlaceAutocomplete.EXTRA_ADDRESS, address)
                .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, latitude.doubleValue())
                .putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, longitude.doubleValue());
        setResult(RESULT_OK, data);
        finish();
    }

    private static Double parse(EditText input) {
        try {
            return Double.valueOf(input.getText().toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
