/*
 * Lets the user pick a delivery location on a Google map that shows the store and its delivery
 * radius, then hands the chosen address to MainActivity. onCreate requests the map asynchronously
 * and builds a location-services client. onMapReady stores the map, draws the store marker and
 * radius circle through setupMap, then connects the client, whose onConnected centres the camera
 * on the store. Tapping the landmark field opens Places autocomplete; onActivityResult geocodes
 * the pick into the shared addresses field and drops a marker. Tapping that marker's info window
 * copies the address into AppController statics and POSTs the coordinates, and the server's status
 * decides whether MainActivity opens at once or after a message dialog.
 */
package com.callatia.b2b_demo.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.s244_myfamilymart.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends Activity
        implements OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback {

    /**
     * Built in onCreate but connected only from onMapReady, because onConnected moves the map
     * camera and needs the map to exist.
     */
    GoogleApiClient apiClient;
    /**
     * Drawn in setupMap; its centre is the store position, the reference point for the distance
     * computed in onLocationChanged and onClick.
     */
    Circle radiusCircle;
    Marker lastMarker;
    /**
     * Latest user position: the device fix in onLocationChanged or the autocomplete place in
     * onActivityResult.
     */
    LatLng currentLatLng;
    Button submitButton;
    EditText landmarkEditText;
    private Context context;
    private GoogleMap map;
    /**
     * Parsed from AppConstants in setupMap; they keep their prior value, 0.0 on first run, when
     * parsing fails.
     */
    double storeLatitude;
    double storeLongitude;
    /**
     * Starts as the store marker's options and is replaced by the picked-location options in
     * onActivityResult; onClick reads its position.
     */
    MarkerOptions markerOptions;
    /**
     * Geocoder result for the last autocomplete pick, holding at most one entry; null until then
     * or after a geocoder IOException. onLocationChanged uses its own local list and leaves this
     * field alone.
     */
    List<Address> addresses;
    /**
     * Forwarded to MainActivity as the "login" extra; stays empty when the launching intent
     * carries none.
     */
    String loginId = "";
    /**
     * The marker most recently added: first the store marker, then the picked or current-location
     * marker.
     */
    Marker marker;

    /**
     * Asks the layout's MapFragment for its map asynchronously; onMapReady receives it. The null
     * check skips the request once a map has been delivered.
     */
    private void initMap() {
        if (map == null) {
            MapFragment mapFragment = (MapFragment) getFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Requires map to be non-null, so it is called from onMapReady. A store coordinate that fails
     * to parse shows a toast, but setup continues with the previous values. The circle radius is
     * RADIUS_KM times 1000, e.g. "2.5" gives 2500 metres.
     */
    public void setupMap() {
        try {
            storeLatitude = Double.parseDouble(AppConstants.STORE_LATITUDE);
            storeLongitude = Double.parseDouble(AppConstants.STORE_LONGITUDE);

        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "Could not get Store Location,Please try Again", Toast.LENGTH_LONG).show();
        }
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setTrafficEnabled(true);
        map.setIndoorEnabled(true);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        // In BitmapDescriptorFactory's hue scale, 240 colours the store pin blue.
        markerOptions = new MarkerOptions().position(new LatLng(storeLatitude,
                storeLongitude))
                .title(AppConstants.MARKER_TITLE)
                .icon(BitmapDescriptorFactory.defaultMarker(240.0F));
        marker = map.addMarker(markerOptions);
        marker.setSnippet("Delivers within " + AppConstants.RADIUS_KM + " Km radius");
        marker.showInfoWindow();

        // Delivery radius around the store
        radiusCircle = map.addCircle(new CircleOptions()
                .center(new LatLng(storeLatitude, storeLongitude))
                .radius((double) (Float.parseFloat(AppConstants.RADIUS_KM) * 1000.0F))
                .strokeColor(Color.argb(50, 70, 70, 70)).strokeWidth(2.0F)
                .fillColor(Color.argb(100, 150, 150, 150)));

        // Only the picked-location marker, whose title is set in onActivityResult, proceeds; taps
        // on other windows do nothing. Its snippet must not contain "null" or "Unnamed", and the
        // address is then read from the addresses field, not from the snippet.
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker arg0) {
                if (arg0.getTitle().toString().contains("Your Picked Location")) {
                    if (!arg0.getSnippet().toString().contains("null") && !arg0.getSnippet().toString().contains("Unnamed")) {
                        // These AppController statics are written before the server check, so they
                        // change even when the reply reports the locality as not served.
                        AppController.addressLine = addresses.get(0).getAddressLine(0);
                        AppController.subLocality = addresses.get(0).getSubLocality();
                        AppController.latitude = addresses.get(0).getLatitude();
                        AppController.longitude = addresses.get(0).getLongitude();
                        // Coordinates go in as cust_lat and cust_long query parameters, e.g.
                        // ?cust_lat=12.97&cust_long=77.59, and the buildParams suffix is appended
                        // as a plain string after the built URI.
                        Uri.Builder builder = Uri.parse(getString(R.string.domain_name) + getString(R.string.checkservinglocality)).buildUpon()
                                .appendQueryParameter("cust_lat", String.valueOf(AppController.latitude))
                                .appendQueryParameter("cust_long", String.valueOf(AppController.longitude));
                        String url = builder.build().toString();
                        url += AppConstants.buildParams(AppConstants.URL_SUFFIX_KEY, AppConstants.URL_SUFFIX_VALUE);
                        postRequest(url);
                    } else
                        Toast.makeText(getBaseContext(), "Address not complete , Please pick another location", Toast.LENGTH_LONG).show();

                }
            }
        });


        // Returning null from getInfoWindow keeps the default frame and makes the map call
        // getInfoContents. Its stacked TextViews show a bold centred title and a blue snippet that
        // can span lines, as the current-location snippet does with its newline.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Uses the activity context saved in onCreate.
                LinearLayout info = new LinearLayout(context);
                info.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(context);
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());
                TextView snippet = new TextView(context);
                snippet.setTextColor(Color.BLUE);
                snippet.setText(marker.getSnippet());
                info.addView(title);
                info.addView(snippet);
                return info;
            }
        });
    }

    @Override
    public void onConnectionSuspended(int arg0) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Drops the marker tracked in lastMarker before a new one is added.
        if (lastMarker != null)
            lastMarker.remove();
        currentLatLng = new LatLng(location.getLatitude(),
                location.getLongitude());
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);

        // Local list that shadows the addresses field, so the submit and info-window paths never
        // see this result.
        List<Address> addresses = null;
        // maxResults 1 means the list holds at most one address, so only index 0 is read; an
        // IOException leaves it null.
        try {
            addresses = geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
        } catch (IOException e) {
            e.printStackTrace();

        }
        // distanceBetween writes metres into res[0] and the initial bearing into res[1]; e.g.
        // 3456.7 m from the circle centre becomes "3.46Km" in the snippet.
        float[] res = new float[2];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                radiusCircle.getCenter().latitude,
                radiusCircle.getCenter().longitude, res);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(currentLatLng);
        markerOptions.title("Your Current Location");
        markerOptions.snippet(addresses.get(0).getAddressLine(0) + "\n" + String.format("%.2fKm", res[0] / 1000.0F));
        marker = map.addMarker(markerOptions);
        marker.showInfoWindow();
        // Recentres on the new fix at zoom 10.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 10.0F));
    }

    /**
     * Centres on the store at zoom 10 once location services connect; map is already set because
     * connect() is called only from onMapReady.
     */
    @Override
    public void onConnected(Bundle arg0) {

        map.moveCamera(CameraUpdateFactory
                .newLatLngZoom(new LatLng(storeLatitude, storeLongitude), 10.0F));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * map must be assigned before setupMap runs, and connect() comes last so that onConnected
     * finds a ready map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        setupMap();
        if (map == null) {
            Toast.makeText(getApplicationContext(),
                    "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                    .show();
        }
        apiClient.connect();
    }

    /**
     * POSTs with all parameters already in the URL and no body override; headers come from
     * getHeaders below. The JSON reply's "status" and "message" fields pick the next step.
     */
    public void postRequest(String url) {
        Log.d("TAG LO", url);
        StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject resp = new JSONObject(
                                        (response.toString()));
                                String message = resp.getString("message");
                                String flag = resp.getString("status");
                                // Uses contains, so any status holding a "1", e.g. "1" or "10",
                                // counts as served and opens MainActivity with the login id.
                                // Otherwise a status holding "0" shows the server message, and
                                // anything else does nothing.
                                if (resp.getString("status").contains("1")) {
                                    Intent intent = new Intent(MapActivity.this, MainActivity.class);
                                    intent.putExtra("login", loginId);
                                    // finish() only schedules closing, so startActivity still
                                    // runs.
                                    finish();
                                    startActivity(intent);
                                } else if (flag.contains("0")) {
                                    showMessageDialog(message);
                                }
                            } catch (JSONException e) {
                                // A malformed reply, or one missing either field, since getString
                                // throws then, is only logged and the user stays on the map.
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Maps each Volley error type to a string resource: parse failures reuse the
                // server message and timeouts the no-connection message, while auth failures show
                // nothing. Any exception raised while showing is swallowed.
                String message = null;
                try {
                    Log.d("VolleyTAG", "Error: " + error.getMessage());
                    if (error instanceof NetworkError) {
                        message = getString(R.string.NetworkError);
                        AppUtils.showMessage("Error", message, getApplicationContext());
                    } else if (error instanceof ServerError) {
                        message = getString(R.string.ServerError);
                        AppUtils.showMessage("Error", message, getApplicationContext());
                    } else if (error instanceof AuthFailureError) {

                    } else if (error instanceof ParseError) {
                        message = getString(R.string.ServerError);
                        AppUtils.showMessage("Error", message, getApplicationContext());
                    } else if (error instanceof NoConnectionError) {
                        message = getString(R.string.NoConnectionError);
                        AppUtils.showMessage("Error", message, getApplicationContext());
                    } else if (error instanceof TimeoutError) {
                        message = getString(R.string.NoConnectionError);
                        AppUtils.showMessage("Error", message, getApplicationContext());

                    }
                } catch (Exception e) {
                }
            }
        }) {
            // Request headers come from AppUtils.getAuthHeaders().
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getAuthHeaders();
            }
        };
        // With multiplier 1, Volley adds the current timeout to itself before the retry, so the
        // first attempt waits 50 s and the single retry 100 s.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                // Request Time Out Miliseconds
                50000,
                // Maximum Retries
                1,
                //Back off multiplier
                1f));
        postRequest.setShouldCache(true);
        AppController.getInstance().addToRequestQueue(postRequest);

    }

    /**
     * Registers this activity for connection and failure callbacks with the LocationServices API;
     * connect() is left to onMapReady.
     */
    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this).addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this).addApi(LocationServices.API).build();
    }

    /**
     * Shown when the server reports status "0"; its only button sends the user to MainActivity
     * with the login id, as success does.
     */
    public void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(MapActivity.this, MainActivity.class);
                        intent.putExtra("login", loginId);
                        finish();
                        startActivity(intent);

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Handles the autocomplete launched with request code 1 from the landmark field; cancelled
     * results and null data are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode != RESULT_CANCELED) && (data != null)) {
            if (requestCode == 1) {
                try {
                    if (resultCode == RESULT_OK) {
                        // The new marker's title is the one the info-window listener looks for,
                        // which makes its window tappable.
                        currentLatLng = PlaceAutocomplete.getPlace(this,
                                data).getLatLng();
                        if (marker != null)
                            marker.remove();
                        markerOptions = new MarkerOptions().position(new LatLng(currentLatLng.latitude,
                                currentLatLng.longitude)).title("Your Picked Location(Tap to Proceed)");
                        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
                        // The result lands in the addresses field so the info-window tap and the
                        // submit button can read it.
                        try {
                            addresses = geocoder.getFromLocation(currentLatLng.latitude,
                                    currentLatLng.longitude, 1);
                        } catch (IOException e) {
                            addresses = null;
                            e.printStackTrace();

                        }
                        markerOptions.snippet(addresses.get(0).getAddressLine(0));
                        marker = map.addMarker(markerOptions);
                        marker.showInfoWindow();
                        // Keeps the current zoom while recentring on the pick.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, map.getCameraPosition().zoom));
                    } else if (resultCode ==
                            PlaceAutocomplete.RESULT_ERROR) {
                        // Autocomplete errors are only logged.
                        Log.i("TAG", PlaceAutocomplete.getStatus(this, data).getStatusMessage());

                    }
                } catch (Exception e) {
                    // Any failure in this block, such as an empty or missing geocoder result,
                    // shows a retry toast.
                    Toast.makeText(getBaseContext(), "Could not Locate the Address,Please try again", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Closes the map without opening another screen.
        this.finish();

    }

    /**
     * The submit path proceeds only when the marker snippet lacks "null" and "Unnamed". If no
     * geocoding has filled addresses, the snippet text itself becomes addressLine.
     */
    @Override
    public void onClick(View v) {
        // Unlike the info-window path, this opens MainActivity with no server check and no login
        // extra.
        if (v == submitButton) {
            float[] res = new float[2];
            Location.distanceBetween(markerOptions.getPosition().latitude, markerOptions.getPosition().longitude,
                    radiusCircle.getCenter().latitude,
                    radiusCircle.getCenter().longitude, res);
            if ((!(marker.getSnippet().toString().contains("null")) && !(marker.getSnippet()
                    .toString().contains("Unnamed")))) {
                // When addresses is null only addressLine is set, and subLocality keeps whatever
                // value it already had.
                if (addresses == null) {
                    AppController.addressLine = marker.getSnippet().toString();
                } else {
                        AppController.addressLine = addresses.get(0).getAddressLine(0);
                    AppController.subLocality = addresses.get(0).getSubLocality();
                }

                Intent intent = new Intent(this, MainActivity.class);
                this.finish();
                startActivity(intent);
            } else
                Toast.makeText(getBaseContext(), "Address not complete , Please pick another location", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Order matters: context must be set before the map callback builds info windows or geocodes,
     * and buildApiClient must run before onMapReady calls connect().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);
        landmarkEditText = (EditText) findViewById(R.id.et_landmark);
        submitButton = (Button) findViewById(R.id.btnsubmit);
        // Starts invisible, so submit taps reach onClick only after the button is made visible.
        submitButton.setVisibility(View.INVISIBLE);
        context = this;
        submitButton.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        // A missing or null "login" extra leaves loginId empty.
        if (bundle != null) {
            loginId = bundle.getString("login");
            if (loginId == null)
                loginId = "";
        }
        try {
            // Exceptions from the map lookup are logged so the screen still opens.
            initMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Opens Places autocomplete as an overlay with request code 1, which onActivityResult
        // matches; Play services exceptions are ignored, so the tap then does nothing.
        landmarkEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.d("TAG", "on click");
                Intent intent;
                try {
                    intent = new PlaceAutocomplete.IntentBuilder(
                                    PlaceAutocomplete.MODE_OVERLAY)
                            .build(MapActivity.this);
                    startActivityForResult(intent, 1);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                }
            }
        });
        buildApiClient();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the map again only while none has been delivered.
        initMap();
    }

}
