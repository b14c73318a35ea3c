/*
 * Lets the user set a delivery location from the device position, pick one on a map, or skip. The
 * same lookup runs in onCreate, on the "use current location" button and on the refresh menu item.
 * It reads the provider state, then takes the network provider's last known fix. It falls back to
 * GPS only when that fix is null, then reverse-geocodes through resolveAddress into the
 * AppController static fields. Only the button path saves the area parts to AddressStore and posts
 * the coordinates to the serving-locality endpoint, whose reply decides when MainActivity opens.
 * Every lookup registers this activity for location updates; onDestroy removes them.
 */
package com.callatia.b2b_demo.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.app.ActivityCompat;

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
import com.callatia.b2b_demo.Util.AddressStore;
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

/**
 * Serves as its own location listener, so every requestLocationUpdates call below delivers to
 * onLocationChanged. It is also the click handler for the two buttons and the skip text.
 */
public class ChooseDeliveryLocationActivity extends AppCompatActivity implements LocationListener, View.OnClickListener {


    Button useCurrentLocationButton, pickDifferentLocationButton;
    LinearLayout locationLayout;
    MenuItem refreshMenuItem, searchMenuItem;
    /**
     * Both provider flags are re-read at the start of each lookup, so a change made in system
     * settings is seen on the next press. locationAvailable becomes true once at least one
     * provider is enabled.
     */
    boolean gpsEnabled = false, networkEnabled = false, locationAvailable = false;
    /**
     * latitude and longitude are copied from lastLocation before resolveAddress runs, because
     * resolveAddress reads these fields rather than taking parameters. Both stay 0.0 until a first
     * fix arrives.
     */
    double latitude;
    double longitude;
    /**
     * Holds the newest fix, from getLastKnownLocation or from onLocationChanged. Null means no fix
     * yet, and in onClick that stops the save and the server request.
     */
    Location lastLocation;
    private Context context;
    private TextView currentLocationText, skipText;
    private Toolbar toolbar;

    /**
     * These are filled from AppController after geocoding and handed to addressStore.save in the
     * button path only.
     */
    String locality = "", subLocality = "", postalCode = "", adminArea = "";
    /**
     * Forwarded as the "login" extra to every screen this activity opens. It is "" when there are
     * no extras or the extra is null.
     */
    String loginId = "";
    AddressStore addressStore;
    protected LocationManager locationManager;

    /**
     * Posts to the given URL with auth headers and reads "message" and "status" from the JSON
     * reply. A status containing "1" opens MainActivity directly. A status containing "0" first
     * shows the message and opens MainActivity from the dialog's OK. Any other status does
     * nothing, and a missing key ends in the JSONException catch with the screen unchanged.
     */
    public void sendLocationRequest(String url) {
        Log.d("TAG LO", url);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject json = new JSONObject(response.toString());
                                String message = json.getString("message");
                                String status = json.getString("status");
                                // This is a substring test checked before the "0" branch. For
                                // example, a status of "10" contains "1" and opens MainActivity
                                // without showing the message.
                                if(json.getString("status").contains("1")) {
                                    Intent intent = new Intent(ChooseDeliveryLocationActivity.this, MainActivity.class);
                                    intent.putExtra("login", loginId);
                                    // finish only schedules the close, so startActivity on the
                                    // next line still runs, and Back from MainActivity does not
                                    // return here.
                                    finish();
                                    startActivity(intent);
                                } else if(status.contains("0")) {
                                    showMessageDialog(message);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    Log.d("VolleyTAG", "Error: " + error.getMessage());

                                    // Each Volley error type maps to a string resource.
                                    // AuthFailureError shows nothing, ParseError reuses the
                                    // server-error text, and TimeoutError reuses the no-connection
                                    // text.
                                    if (error instanceof NetworkError) {
                                        String message = getString(R.string.NetworkError);
                                        AppUtils.showMessage("Error", message, getApplicationContext());

                                    } else if (error instanceof ServerError) {
                                        String message = getString(R.string.ServerError);
                                        AppUtils.showMessage("Error", message, getApplicationContext());

                                    } else if (error instanceof AuthFailureError) {
                                        // no message is shown for this error

                                    } else if (error instanceof ParseError) {
                                        String message = getString(R.string.ServerError);
                                        AppUtils.showMessage("Error", message, getApplicationContext());

                                    } else if (error instanceof NoConnectionError) {
                                        String message = getString(R.string.NoConnectionError);
                                        AppUtils.showMessage("Error", message, getApplicationContext());

                                    } else if (error instanceof TimeoutError) {
                                        String message = getString(R.string.NoConnectionError);
                                        AppUtils.showMessage("Error", message, getApplicationContext());
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        }
                ){
                    @Override
                    public Map<String, String> getHeaders() {
                        return AppUtils.getAuthHeaders();
                    }
                };
                // Allows a 50000 ms timeout and one retry. With a backoff multiplier of 1.0,
                // Volley grows the retry's timeout to 50000 + 50000 = 100000 ms.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
                stringRequest.setShouldCache(true);
                AppController.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * OK is the only button and always continues to MainActivity with loginId, so a "0" status
     * informs the user but does not keep them on this screen.
     */
    public void showMessageDialog(String text) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ChooseDeliveryLocationActivity.this);
        builder.setMessage(text);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(ChooseDeliveryLocationActivity.this, MainActivity.class);
                intent.putExtra("login", loginId);
                finish();
                startActivity(intent);

            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }


    public String resolveAddress() {

        String addressLine1 = new String();
        String sublow = new String();
        sublow = "";
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
        try {

            // The reset on the next line runs only when this call returns. On an IOException,
            // every AppController field keeps the value from an earlier lookup.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            AppController.addressLine = new String();

            if (addresses.size() > 0) {
                for (int i = 0; i < addresses.get(0).getMaxAddressLineIndex(); i++)

                    addressLine1 += addresses.get(0).getAddressLine(i) + ", ";
            }
            // An empty result list makes get(0) throw IndexOutOfBoundsException. That exception is
            // not caught here and passes to the caller.
            sublow = addresses.get(0).getCountryName();
            Log.e("Current Country_name", "--------->" + sublow);
            AppController.postalCode = addresses.get(0).getPostalCode();
            AppController.subLocality = addresses.get(0).getSubLocality();
            AppController.locality = addresses.get(0).getLocality();
            AppController.adminArea  = addresses.get(0).getAdminArea();

            // currentAddress and addressLine both get the full address text. onResume and the
            // location views show currentAddress.
            AppController.currentAddress = addressLine1 + addresses.get(0).getAddressLine(0);
            AppController.addressLine = addressLine1 + addresses.get(0).getAddressLine(0);
            // The coordinates are stored next to the address so other screens read a matching
            // pair.
            AppController.latitude = latitude;
            AppController.longitude = longitude;
            Log.e("Current Addresses", AppController.addressLine +" "+ AppController.latitude +" "+AppController.longitude);

        } catch (IOException e) {
            // On an IOException the method returns "" ("" + ""), since neither local was filled.
            e.printStackTrace();
        }
        return addressLine1 + sublow;
    }

    /**
     * Offers the system location settings screen. Cancel leaves the text as "address unknown" and
     * opens PickLocationActivity to pick the area by state, city and locality instead.
     * FLAG_ACTIVITY_NEW_TASK is set because the intent is started through the stored context
     * field.
     */
    public void showEnableLocationDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Enable Location");
        builder.setMessage("Enable location to automatically find the delivery area!");
        // Leaving for Settings does not rerun the lookup. On return, onResume only redraws
        // whatever AppController.currentAddress already holds.
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                currentLocationText.setText(R.string.addressUnknown);
                startActivity(new Intent(context, PickLocationActivity.class));
            }
        });
        builder.show();
    }

    /**
     * Refreshes the field from lastLocation when one exists. Otherwise it returns the previous
     * value, which is 0.0 before any fix. onLocationChanged calls it for this side effect.
     */
    public double getLatitude() {
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();

        }
        return latitude;
    }

    public double getLongitude() {
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
        }
        return longitude;
    }

    @Override
    public void onClick(View view) {

        // The three tests are independent ifs; a given view matches at most one of them.
        if (view == pickDifferentLocationButton) {
            Intent intent = new Intent(this, MapActivity.class);
            intent.putExtra("login", loginId);
            finish();
            startActivity(intent);
        }
        if (view == useCurrentLocationButton) {


            try {
                locationManager = (LocationManager) context
                        .getSystemService(LOCATION_SERVICE);
                gpsEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
                networkEnabled = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (!gpsEnabled && !networkEnabled) {
                    showEnableLocationDialog();

                } else {
                    this.locationAvailable = true;

                    if (networkEnabled) {
                        // requestPermissions only shows the prompt and returns at once. Without a
                        // grant, the requestLocationUpdates call below throws SecurityException
                        // into the outer catch, so the user has to press again after granting.
                        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(((Activity) context), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);

                        }
                        // Asks for updates at most every 60000 ms or every 10 m moved. They arrive
                        // in onLocationChanged and keep running until onDestroy removes them.
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                60000,
                                10, this);
                        if (locationManager != null) {

                            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                                // Address parts land in AppController; they are read back below,
                                // after the GPS branch.
                                resolveAddress();

                            }
                        }
                    }
                    // GPS is consulted only when the network provider gave no cached fix, so a
                    // network fix takes precedence even when GPS is on.
                    if (gpsEnabled && lastLocation == null) {
                        askForLocationPermission();
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                60000,
                                10, this);
                        if (locationManager != null) {

                            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                                resolveAddress();
                            }
                        }
                    }
                    // Nothing is saved or sent until a fix is available.
                    if (lastLocation == null) {
                        currentLocationText.setText(R.string.addressUnknown);
                        return;
                    }
                    // These are the values from the last successful geocode. If this lookup's
                    // geocoding hit an IOException, they come from an earlier lookup.
                    currentLocationText.setText(AppController.currentAddress);
                    postalCode = AppController.postalCode;
                    subLocality = AppController.subLocality;
                    locality = AppController.locality;
                    adminArea = AppController.adminArea;
                    // Saved in the order postal code, sub-locality, locality, admin area.
                    addressStore.save(postalCode,subLocality,locality,adminArea);
                    AppController.addressLine = AppController.currentAddress ;
                    // Builds the domain plus the path with cust_lat and cust_long query
                    // parameters; for example, latitude 12.5 gives cust_lat=12.5. The AppConstants
                    // suffix is then appended to the encoded URL as raw text.
                    Uri builtUri = Uri.parse(getString(R.string.domain_name) + getString(R.string.checkservinglocality)).buildUpon() //appended datas to url
                            .appendQueryParameter("cust_lat", String.valueOf(latitude))
                            .appendQueryParameter("cust_long", String.valueOf(longitude))
                            .build();

                    sendLocationRequest(builtUri.toString() + AppConstants.buildParams(AppConstants.URL_SUFFIX_KEY,AppConstants.URL_SUFFIX_VALUE));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Skipping opens MainActivity without saving a location or contacting the server.
        if (view == skipText) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("login", loginId);
            finish();
            startActivity(intent);
        }
    }

    /**
     * Binds the views, reads loginId, then runs the same provider lookup as the button. It only
     * displays the address: nothing is saved and no request is sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosedelivery_location);
        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        useCurrentLocationButton = (Button) findViewById(R.id.btn_usecurrentlocation);
        pickDifferentLocationButton = (Button) findViewById(R.id.btn_pickdifferentlocation);
        currentLocationText = (TextView) findViewById(R.id.tv_currentlocation);
        skipText = (TextView) findViewById(R.id.txtskip);

        useCurrentLocationButton.setOnClickListener(this);
        pickDifferentLocationButton.setOnClickListener(this);
        skipText.setOnClickListener(this);
        locationLayout = (LinearLayout) findViewById(R.id.linear_location);

        locationLayout.setVisibility(View.GONE);
        addressStore = new AddressStore(getApplicationContext());
        locationLayout.setVisibility(View.VISIBLE);
        Bundle bundle = getIntent().getExtras();

        // Without extras loginId keeps its "" initializer; a null "login" extra is also replaced
        // by "".
        if (bundle != null) {
            loginId = bundle.getString("login");

            if (loginId == null) {
                loginId = "";
            }
        }
        try {
            locationManager = (LocationManager) context
                    .getSystemService(LOCATION_SERVICE);
            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off, only the settings dialog is shown and the text is left as
            // laid out until onResume sets it.
            if (!gpsEnabled && !networkEnabled) {
                showEnableLocationDialog();

            } else {
                this.locationAvailable = true;

                if (networkEnabled) {
                    if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(((Activity) context), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);

                    }
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            60000,
                            10, this);
                    if (locationManager != null) {

                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                            resolveAddress();

                        }
                    }
                }
                if (gpsEnabled && lastLocation == null) {
                    askForLocationPermission();
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            60000,
                            10, this);
                    if (locationManager != null) {

                        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                            resolveAddress();
                        }
                    }
                }
                // This shows whatever AppController holds, even when no fix was found this time,
                // so it can be an address from an earlier lookup.
                currentLocationText.setText(AppController.currentAddress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Refresh is shown and search hidden on this screen; onOptionsItemSelected handles only
        // refresh.
        refreshMenuItem = menu.findItem(R.id.action_refresh);
        refreshMenuItem.setVisible(true);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setVisible(false);
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the fix, refreshes latitude and longitude through the getters, and re-geocodes.
        // The text view is not touched here. It shows the new address only through onResume or the
        // refresh item's delayed runnable.
        this.lastLocation = location;
        getLatitude();
        getLongitude();
        resolveAddress();
    }

    /**
     * Refresh repeats the provider lookup, then waits before showing the address. Like onCreate,
     * it neither saves nor contacts the server.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_refresh) {
            try {
                locationManager = (LocationManager) context
                        .getSystemService(LOCATION_SERVICE);
                gpsEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
                networkEnabled = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (!gpsEnabled && !networkEnabled) {
                    showEnableLocationDialog();

                } else {
                    this.locationAvailable = true;

                    if (networkEnabled) {
                        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(((Activity) context), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);

                        }
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                60000,
                                10, this);
                        if (locationManager != null) {

                            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                                resolveAddress();

                            }
                        }
                    }
                    if (gpsEnabled && lastLocation == null) {
                        askForLocationPermission();
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                60000,
                                10, this);
                        if (locationManager != null) {

                            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                                resolveAddress();
                            }
                        }
                    }
                    // Start Progress Bar
                    final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Detecting...",
                            true);
                    progressDialog.show();
                    Handler handler = new Handler();
                    // The 8000 ms delay gives update callbacks time to fill
                    // AppController.currentAddress before it is shown and the progress dialog is
                    // closed.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            currentLocationText.setText(AppController.currentAddress);
                            progressDialog.dismiss();
                        }
                    }, 8000);
                    // End progress bar
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Provider changes are not acted on here; the next lookup re-reads the provider state itself.
     */
    @Override
    public void   onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Throws if currentAddress is still null; a non-empty value from an earlier lookup is shown as
        // is.
        if (AppController.currentAddress.isEmpty()) {
            currentLocationText.setText(R.string.addressUnknown);
        } else {
            currentLocationText.setText(AppController.currentAddress);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /** Asks for the location permission when neither fine nor coarse location is granted yet. */
    private void askForLocationPermission() {
        // Uses request code 1 and asks only for fine location, the same request the network branch
        // makes inline.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(((Activity) context), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    protected void onDestroy() {
        if (locationManager != null) {
            // Removes every update registration made by any lookup, since all of them used this
            // listener. Without it, callbacks would keep reaching this destroyed activity.
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }
}
