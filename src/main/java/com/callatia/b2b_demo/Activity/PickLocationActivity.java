/*
 * Lets the user choose a state, a city and a locality, stores the choice, and asks the server
 * whether that locality is served. Selections cascade: onCreate starts loadStates, picking a state
 * runs loadCities with its code, and picking a city runs loadLocalities. Each load method reads a
 * cached Volley response if one exists, or else queues a request whose parsed JSON array goes to
 * the matching show method. The show methods rebuild the name lists behind the spinners and the
 * locality suggestions, with a placeholder at position 0 of both spinners so a list index is
 * always the spinner position minus one. Pressing submit saves the location and passes it to
 * checkServingLocality, whose answer opens one of two dialogs that both lead to MainActivity.
 */
package com.callatia.b2b_demo.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.callatia.b2b_demo.Util.AddressStore;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.Reference;
import com.callatia.b2b_demo.model.Credentials2;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener of the submit button only, and onClick ignores any other view.
 */
public class PickLocationActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Spinner position of the state whose name equals the state field, found while filling the
     * list. 0 means the placeholder. It is written in showStates and read later by the posted
     * setSelection call.
     */
    int statePosition = 0;
    /**
     * Same as statePosition for the city spinner, written and read in showCities.
     */
    int cityPosition = 0;
    int selectedPosition = -1;
    /**
     * state and city are matched against loaded names to preselect a spinner entry and are
     * overwritten from the spinners on submit.
     */
    String landmark = "", addressLine = "", locality = "", city = "", state = "", addAddressTitle = "Add Address", emptyValue = "-";
    /**
     * One entry per state in server order, with the name stored through setPassword and the code
     * through setUsername. Entry i sits at spinner position i + 1, behind the placeholder.
     */
    ArrayList<Credentials2> stateList;
    /**
     * Entry i holds the name and code of the city at city spinner position i + 1.
     */
    ArrayList<Reference> cityList;
    /**
     * Same order as localityNames, with no placeholder, so suggestion i and entry i match.
     */
    ArrayList<Reference> localityList;
    private ArrayAdapter<String> localityAdapter;
    /**
     * The name lists are replaced, not cleared, on each show call and handed to a new adapter, so
     * they stay null until the first load succeeds.
     */
    public ArrayList<String> stateNames;
    public ArrayList<String> cityNames;
    public ArrayList<String> localityNames;
    String errorMessage = null;
    /**
     * Created in onCreate and written only on submit.
     */
    AddressStore locationPrefs;

    Spinner citySpinner;
    Spinner stateSpinner;
    AutoCompleteTextView localityInput;
    Button submitButton;

    /**
     * The three object lists start empty, so they are never null even before any load completes.
     */
    public PickLocationActivity() {
        stateList = new ArrayList<>();
        cityList = new ArrayList<>();
        localityList = new ArrayList<>();
    }

    /**
     * Fills the state spinner. With a cache entry for the URL this happens before the method
     * returns. Otherwise a POST is queued and its body is handled later on the main thread by the
     * Volley listener.
     */
    public void loadStates(String pincode) {




        String url = getString(R.string.domain_name) + getString(R.string.State_List);

        String cacheKey = url;
        // A cached body that is not valid JSON is only logged, and the spinner keeps whatever
        // adapter it had (none on the first load).
        Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(cacheKey);
        if (entry != null) {
            // fetch the data from cache
            try {
                String cachedResponse = new String(entry.data, "UTF-8");
                JSONArray data = new JSONArray(cachedResponse.toString());
                showStates(data);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // making fresh volley request and getting json

            StringRequest jsonReq = new StringRequest(
                    Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null) {

                                // data stays null when the body is not a JSON array, which skips
                                // showStates and leaves the spinner unchanged.
                                JSONArray data = null;
                                try {
                                    data = new JSONArray(response.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (data != null) {
                                    showStates(data);
                                }

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            try {
                                Log.d("VolleyTAG", "Error: " + error.getMessage());

                                // Error types map to messages as follows. Auth failures and any
                                // unlisted type return without a message. Parse errors reuse the
                                // server-error text, and timeouts reuse the no-connection text.
                                String message;
                                if (error instanceof NetworkError) {
                                    message = getString(R.string.NetworkError);
                                } else if (error instanceof ServerError) {
                                    message = getString(R.string.ServerError);
                                } else if (error instanceof AuthFailureError) {
                                    return;
                                } else if (error instanceof ParseError) {
                                    message = getString(R.string.ServerError);
                                } else if (error instanceof NoConnectionError) {
                                    message = getString(R.string.NoConnectionError);
                                } else if (error instanceof TimeoutError) {
                                    message = getString(R.string.NoConnectionError);
                                } else {
                                    return;
                                }
                                // Any exception while building or showing the message is
                                // swallowed, so a failure here stays silent.
                                AppUtils.showMessage("Error", message, getApplicationContext());
                            } catch (Exception e) {
                            }
                        }

                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    // Every request sent from this class carries the headers from
                    // AppUtils.getAuthHeaders.
                    return AppUtils.getAuthHeaders();
                }
            };

            // 50 second timeout with a single retry
            int socketTimeout = 50000;
            // With one retry and a multiplier of 1.0, the first attempt may take 50000 ms. The
            // retry's timeout grows by 50000 × 1.0, to 100000 ms.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    1, 1.0F);
            jsonReq.setRetryPolicy(policy);

            // Lets Volley store the response. The lookup at the top of this method reads from the
            // same queue's cache.
            jsonReq.setShouldCache(true);
            // Adding request to the queue
            AppController.getInstance().addToRequestQueue(jsonReq);

        }
    }

    /**
     * Rebuilds the state spinner from an array of objects that each have "name" and "code". It
     * also resets the city spinner to its placeholder, so a city list from an earlier state no
     * longer shows.
     */
    public void showStates(JSONArray data) {

        try {
            // Reset first so a previous match never survives. If no name matches, the placeholder
            // is selected.
            statePosition = 0;
            // An empty array leaves the spinners and lists unchanged. The network path passes no
            // array when the answer does not parse.
            if (data.length() > 0) {
                stateList = new ArrayList<>();
                stateNames = new ArrayList<>();
                stateNames.add("Select State");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.getJSONObject(i);
                    Credentials2 state = new Credentials2();
                    state.setPassword(obj.getString("name"));
                    state.setUsername(obj.getString("code"));
                    Log.d("state", obj.getString("name"));
                    stateList.add(state);
                    stateNames.add(obj.getString("name"));
                    // Position is i + 1 because of the placeholder. For example, a match on the
                    // third object (i = 2) selects spinner position 3.
                    if (this.state.equals(obj.getString("name"))) {
                        statePosition = i + 1;
                    }
                }
                ArrayAdapter stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, stateNames);
                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                stateSpinner.setAdapter(stateAdapter);

                // The city spinner is enabled here even though it only holds "Select City" until a
                // state is chosen.
                cityNames = new ArrayList<>();
                cityNames.add("Select City");
                ArrayAdapter cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, cityNames);
                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                citySpinner.setAdapter(cityAdapter);
                citySpinner.setEnabled(true);
                // The selection is posted so it runs after the new adapter is in place. A positive
                // position then reaches the state listener in onCreate, which loads that state's
                // cities.
                stateSpinner.post(new Runnable() {
                    @Override
                    public void run() {
                        stateSpinner.setSelection(statePosition);
                    }
                });
            }


        } catch (JSONException e) {
            // A missing "name" or "code" key throws here, after the lists were partly replaced and
            // before any adapter is set.
            e.printStackTrace();
        }


    }

    /**
     * The state code is appended directly to the URL, and the request is a GET. Caching and error
     * handling follow loadStates.
     */
    public void loadCities(String stateCode) {
        String url = getString(R.string.domain_name) + getString(R.string.Get_All_city) + stateCode;

        String cacheKey = url;
        Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(cacheKey);
        // A cache hit calls showCities synchronously, from inside the state spinner's selection
        // callback.
        if (entry != null) {
            // fetch the data from cache
            try {
                String cachedResponse = new String(entry.data, "UTF-8");
                JSONArray data = new JSONArray(cachedResponse.toString());
                showCities(data);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // making fresh volley request and getting json

            StringRequest jsonReq = new StringRequest(
                    Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null) {

                                // A body that does not parse as a JSON array is logged and leaves
                                // the city spinner unchanged.
                                JSONArray data = null;
                                try {
                                    data = new JSONArray(response.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (data != null) {
                                    showCities(data);
                                }

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            try {
                                Log.d("VolleyTAG", "Error: " + error.getMessage());

                                // Same mapping as in loadStates: no message for auth failures or
                                // unlisted types.
                                String message;
                                if (error instanceof NetworkError) {
                                    message = getString(R.string.NetworkError);
                                } else if (error instanceof ServerError) {
                                    message = getString(R.string.ServerError);
                                } else if (error instanceof AuthFailureError) {
                                    return;
                                } else if (error instanceof ParseError) {
                                    message = getString(R.string.ServerError);
                                } else if (error instanceof NoConnectionError) {
                                    message = getString(R.string.NoConnectionError);
                                } else if (error instanceof TimeoutError) {
                                    message = getString(R.string.NoConnectionError);
                                } else {
                                    return;
                                }
                                AppUtils.showMessage("Error", message, getApplicationContext());
                            } catch (Exception e) {
                            }
                        }

                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    return AppUtils.getAuthHeaders();
                }
            };

            // 50 second timeout with a single retry
            int socketTimeout = 50000;
            // Same timing as the other requests: up to 50000 ms, then one retry of up to 100000
            // ms.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    1, 1.0F);
            jsonReq.setRetryPolicy(policy);

            // Enables caching of the city response so the lookup at the top can find it.
            jsonReq.setShouldCache(true);
            // Adding request to the queue
            AppController.getInstance().addToRequestQueue(jsonReq);

        }
    }

    /**
     * Expects an array whose first object holds a "cities" array of name/code objects. An empty
     * outer array leaves everything as it was.
     */
    public void showCities(JSONArray data) {
        try {
            cityPosition = 0;
            Log.d("City", data.toString());
            if (data.length() > 0) {
                cityList = new ArrayList<>();
                cityNames = new ArrayList<>();
                cityNames.add("Select City");

                // Only element 0 is read. For example, [{"cities":[{"name":"A","code":"a1"}]}]
                // gives cityNames ["Select City", "A"] and one cityList entry.
                JSONArray cityData = data.getJSONObject(0).getJSONArray("cities");

                for (int i = 0; i < cityData.length(); i++) {
                    JSONObject obj = cityData.getJSONObject(i);
                    Reference city = new Reference();
                    city.setName(obj.getString("name"));
                    city.setCode(obj.getString("code"));
                    Log.d("city", obj.getString("name"));
                    cityList.add(city);
                    cityNames.add(obj.getString("name"));
                    // The length check keeps an empty city field from matching a city with an
                    // empty name.
                    if (this.city.length() > 0 && this.city.equals(obj.getString("name"))) {
                        cityPosition = i + 1;
                    }
                }
                ArrayAdapter cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, cityNames);
                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                citySpinner.setAdapter(cityAdapter);
                citySpinner.setEnabled(true);
                // With an empty "cities" array only the placeholder remains (size 1). After the
                // message the spinner is disabled again, so no city can be picked for that state.
                if (cityNames.size() <= 1) {
                    AppUtils.showMessage("State", "Sorry,Service not available in this state." +
                            "Please select another state.", getApplicationContext());
                    citySpinner.setEnabled(false);
                }
                // Posted like the state selection. A positive cityPosition reaches the city
                // listener, which loads localities.
                citySpinner.post(new Runnable() {
                    @Override
                    public void run() {
                        citySpinner.setSelection(cityPosition);
                    }
                });
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the city code to the URL and POSTs it. A cache hit fills the suggestions at once.
     */
    public void loadLocalities(String cityCode) {
        String url = getString(R.string.domain_name) + getString(R.string.Get_Locality) + cityCode;

        String cacheKey = url;
        Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(cacheKey);
        if (entry != null) {
            // fetch the data from cache
            try {
                String cachedResponse = new String(entry.data, "UTF-8");
                JSONArray data = new JSONArray(cachedResponse.toString());
                showLocalities(data);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // making fresh volley request and getting json

            StringRequest jsonReq = new StringRequest(
                    Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null) {

                                // An unparsable body leaves the locality field as it was, disabled
                                // if no list was ever loaded.
                                JSONArray data = null;
                                try {
                                    data = new JSONArray(response.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (data != null) {
                                    showLocalities(data);
                                }

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            try {
                                Log.d("VolleyTAG", "Error: " + error.getMessage());

                                // Same error mapping as the other requests.
                                String message;
                                if (error instanceof NetworkError) {
                                    message = getString(R.string.NetworkError);
                                } else if (error instanceof ServerError) {
                                    message = getString(R.string.ServerError);
                                } else if (error instanceof AuthFailureError) {
                                    return;
                                } else if (error instanceof ParseError) {
                                    message = getString(R.string.ServerError);
                                } else if (error instanceof NoConnectionError) {
                                    message = getString(R.string.NoConnectionError);
                                } else if (error instanceof TimeoutError) {
                                    message = getString(R.string.NoConnectionError);
                                } else {
                                    return;
                                }
                                AppUtils.showMessage("Error", message, getApplicationContext());
                            } catch (Exception e) {
                            }
                        }

                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    return AppUtils.getAuthHeaders();
                }
            };

            // 50 second timeout with a single retry
            int socketTimeout = 50000;
            // One retry, with the timeout growing from 50000 ms to 100000 ms.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    1, 1.0F);
            jsonReq.setRetryPolicy(policy);

            // Enables caching so the cache lookup above can serve this city's localities later.
            jsonReq.setShouldCache(true);
            // Adding request to the queue
            AppController.getInstance().addToRequestQueue(jsonReq);

        }
    }

    /**
     * Loads locality names as suggestions for the free-text field. There is no placeholder, so
     * suggestion i matches localityList entry i.
     */
    public void showLocalities(JSONArray data) {
        try {
            // An empty array keeps the previous city's suggestions and enabled state.
            if (data.length() > 0) {
                localityList = new ArrayList<>();
                localityNames = new ArrayList<>();

                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.getJSONObject(i);
                    Reference locality = new Reference();
                    locality.setName(obj.getString("name"));
                    locality.setCode(obj.getString("code"));
                    Log.d("state", obj.getString("name"));
                    localityList.add(locality);
                    localityNames.add(obj.getString("name"));
                }
                // Built on the application context with the app's own row layout, replacing any
                // earlier adapter.
                localityAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.autocomplete_textview, localityNames);
                localityInput.setAdapter(localityAdapter);
                // Suggestions appear once a single character has been typed.
                localityInput.setThreshold(1);
                localityInput.setDropDownVerticalOffset(0);
                // The field is enabled only after a non-empty list arrives, so without localities
                // the user cannot type one.
                localityInput.setEnabled(true);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Sends the already complete URL built in onClick. Unlike the load methods, it does not look
     * in the cache first, so the server is asked on every submit.
     */
    public void checkServingLocality(String url) {
        Log.d("TAG LO", url);
        StringRequest jsonReq = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            JSONObject data = null;
                            try {
                                data = new JSONObject(response.toString());
                                // message is read before status, so a reply without "message"
                                // throws and no dialog opens even when status is 1.
                                String message = data.getString("message");
                                String status = data.getString("status");
                                // Matching uses contains, and "1" is tested first. "1" opens the
                                // success dialog, "0" opens the error dialog with the server's
                                // message, and any other status opens nothing.
                                if (data.getString("status").contains("1")) {
                                    showAddressAddedDialog();
                                } else if (status.contains("0")) {
                                    showErrorDialog(message);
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

                            // Same error mapping as the load methods.
                            String message;
                            if (error instanceof NetworkError) {
                                message = getString(R.string.NetworkError);
                            } else if (error instanceof ServerError) {
                                message = getString(R.string.ServerError);
                            } else if (error instanceof AuthFailureError) {
                                return;
                            } else if (error instanceof ParseError) {
                                message = getString(R.string.ServerError);
                            } else if (error instanceof NoConnectionError) {
                                message = getString(R.string.NoConnectionError);
                            } else if (error instanceof TimeoutError) {
                                message = getString(R.string.NoConnectionError);
                            } else {
                                return;
                            }
                            AppUtils.showMessage("Error", message, getApplicationContext());
                        } catch (Exception e) {
                        }
                    }

                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getAuthHeaders();
            }
        };

        // 50 second timeout with a single retry
        int socketTimeout = 50000;
        // The serving check gets the same timing: 50000 ms, then one retry of up to 100000 ms.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1, 1.0F);
        jsonReq.setRetryPolicy(policy);

        jsonReq.setShouldCache(true);
        // Adding request to the queue
        AppController.getInstance().addToRequestQueue(jsonReq);

    }

    /**
     * Shows the server's message. Ok leaves this screen for MainActivity.
     */
    public void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // Only Ok navigates. Closing the dialog another way, such as with the back key, leaves
        // this screen open.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(PickLocationActivity.this, com.callatia.b2b_demo.Activity.MainActivity.class);
                // finish only marks this activity to close, so the startActivity call after it
                // still opens MainActivity.
                finish();
                startActivity(i);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Titled with the AddressAdd string and has no message. Ok behaves as in showErrorDialog.
     */
    public void showAddressAddedDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.AddressAdd);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent i = new Intent(PickLocationActivity.this, com.callatia.b2b_demo.Activity.MainActivity.class);
                finish();
                startActivity(i);


            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Validates the two spinners, saves the location, then asks the server whether the locality is
     * served.
     */
    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            // Position 0 is the placeholder, and -1 a spinner whose list has not loaded yet.
            if (stateSpinner.getSelectedItemPosition() <= 0 || citySpinner.getSelectedItemPosition() <= 0) {
                AppUtils.showMessage("Location", "Please select state and city.", getApplicationContext());
                return;
            }
            // The selected items are the name strings from the adapters, not the codes.
            state = stateSpinner.getSelectedItem().toString();
            city = citySpinner.getSelectedItem().toString();
            // Locality is whatever text is in the field. It need not be one of the suggestions and
            // may be empty.
            locality = localityInput.getText().toString();
            // The location is saved before the server answers, so it is stored whether or not the
            // locality is served.
            locationPrefs.saveLocation(locality, city, state);
            AppController.addressLine = "";
            Log.d("TAG", locationPrefs.getLocality() + locationPrefs.getCity());
            // appendQueryParameter percent-encodes values, so a city of "New Delhi" is sent as
            // city=New%20Delhi.
            Uri uri =
                    Uri.parse(getString(R.string.domain_name) + getString(R.string.checkservinglocality))
                            .buildUpon()
                            .appendQueryParameter("city", city)
                            .appendQueryParameter("locality", locality)
                            .build();
            String extraParams = AppConstants.buildParams(AppConstants.URL_SUFFIX_KEY, AppConstants.URL_SUFFIX_VALUE);
            // The AppConstants suffix is appended as plain text after the encoded query.
            String urlWithParams = uri.toString() + extraParams;
            checkServingLocality(urlWithParams);
        }
    }

    /**
     * Wires the views, starts the state load, and installs the listeners that drive the city and
     * locality loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pick_location);
        citySpinner = (Spinner) findViewById(R.id.etcity);
        stateSpinner = (Spinner) findViewById(R.id.etstate);
        localityInput = (AutoCompleteTextView) findViewById(R.id.etlocality);
        submitButton = (Button) findViewById(R.id.btnsubmit);
        submitButton.setOnClickListener(this);
        // City and locality stay disabled until their data loads.
        citySpinner.setEnabled(false);

        localityInput.setEnabled(false);
        locationPrefs = new AddressStore(getApplicationContext());
        // Called only after the views are found, because a cache hit runs showStates at once and
        // uses both spinners.
        loadStates("");
        stateSpinner.setPrompt("Select State");
        citySpinner.setPrompt("Select City");
        // A positive position loads cities for the chosen state. This includes positions set by
        // showStates' posted setSelection.
        stateSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    AppUtils.hideKeyboard(view, getApplicationContext());
                    // The placeholder keeps the primary text color, while any real choice shows in
                    // the accent color.
                    if (position==0){
                        ((TextView) parent.getChildAt(0)).setTextColor(getApplicationContext().getResources().getColor(R.color.primary_text));
                    }else {
                        ((TextView) parent.getChildAt(0)).setTextColor(getApplicationContext().getResources().getColor(R.color.colorAccent));
                    }
                    // stateList has no placeholder. For example, spinner position 3 reads
                    // stateList.get(2), whose getUsername value is the code sent to loadCities.
                    if (position > 0) {
                        Credentials2 state = stateList.get(position - 1);
                        loadCities(state.getUsername());
                    }
                } catch (NullPointerException e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Mirrors the state listener: a positive position loads localities for the chosen city.
        citySpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    AppUtils.hideKeyboard(view, getApplicationContext());
                    if (position==0){
                        ((TextView) parent.getChildAt(0)).setTextColor(getApplicationContext().getResources().getColor(R.color.primary_text));
                    }else {
                        ((TextView) parent.getChildAt(0)).setTextColor(getApplicationContext().getResources().getColor(R.color.colorAccent));
                    }
                    // Position 1 reads cityList.get(0), and its code is appended to the locality
                    // URL.
                    if (position > 0) {
                        Reference city = cityList.get(position - 1);
                        loadLocalities(city.getCode());
                    }
                } catch (NullPointerException e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
