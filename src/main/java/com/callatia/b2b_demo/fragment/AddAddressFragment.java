/*
 * Lets a customer enter a delivery address and sends it to the server, either as a new address or
 * as an update to an existing one; the mode comes from the title in the fragment arguments. The
 * lifecycle order matters: onCreate copies the arguments into fields, onCreateView binds the views
 * and sets the button text, and onActivityCreated prefills the form and starts a cascade of
 * lookups. That cascade loads the states, then the cities of the chosen state, then the localities
 * of the chosen city, each read from the Volley cache when an entry exists and fetched otherwise.
 * Each spinner has a placeholder at position 0, so a spinner position is one more than the index
 * into states or cities. Both the submit button and the keyboard Done action on the pincode field
 * read the form, run validateInput, and build a query-string URL for the add or update request.
 */
package com.callatia.b2b_demo.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.AccountInfo;
import com.callatia.b2b_demo.model.Reference;
import com.callatia.b2b_demo.model.Credentials2;
import com.callatia.b2b_demo.model.Reference;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the submit button, wired in onCreateView, sends its taps to
 * onClick on this same instance.
 */
public class AddAddressFragment extends android.support.v4.app.Fragment implements View.OnClickListener  {
    int pendingIndex = -1;
    /**
     * These defaults apply when the fragment has no arguments. A title of "Add Address" puts the
     * form in add mode, and addressId "-" is what Address_ID carries if an update is sent without
     * an id argument. stateName and cityName hold names from the arguments until a submission
     * overwrites them with the chosen state's code and the chosen city's name.
     */
    String customerName = "",flatNo = "",localityText = "",cityName = "",stateName = "",title = "Add Address",addressId = "-",placeName = "",pincode = "", fromType = "", addressType = "";
    /**
     * statePosition and cityPosition hold spinner positions, where 0 is the placeholder.
     * populateStates and populateCities set them to the entry to preselect. The submit paths set
     * them from the spinners and then decrement them into list indexes. localityIndex stays -1
     * until validateInput finds a matching locality.
     */
    int statePosition = 0,cityPosition = 0,localityIndex = -1;
    String address;
    /**
     * states, cities and localities hold the parsed server entries. states and cities line up with
     * stateNames and cityNames shifted by one, because those name lists start with a placeholder.
     * localities lines up with localityNames index for index.
     */
    ArrayList<Credentials2> states = new ArrayList<>();
    ArrayList<Reference> cities = new ArrayList<>();
    ArrayList<Reference> localities = new ArrayList<>();
    private String bundleParam1;
    private String bundleParam2;
    EditText placeField;
    Button submitButton;
    EditText nameField,emailField,houseField,addressField,pincodeField;
    TextInputLayout nameLayout,emailLayout,addressLayout;
    TextInputLayout houseLayout,stateLayout,cityLayout,localityLayout;
    AutoCompleteTextView localityField;
    Spinner stateSpinner,citySpinner;
    String email;
    private Context activityContext;
    TextView toolbarTitle;
    private ArrayAdapter<String> localityAdapter;
    public ArrayList<String> localityNames,stateNames,cityNames;
    /**
     * latitude and longitude stay null until setLatLng runs after a place pick, and both submit
     * paths send them unchanged as the Latitude and Longitude query parameters.
     */
    private String latLngText = null,latitude = null,longitude = null;
    private String[] latLngParts = null;
    SessionManager customerSession;

    /**
     * Receives the parsed latitude and longitude from setLatLng; no other field of it is set in
     * this class.
     */
    AccountInfo addressDraft = new AccountInfo();

    /**
     * Inflates the form, binds the views, and starts with the city spinner and the locality field
     * disabled; populateStates, populateCities and populateLocalities enable them once data has
     * arrived. This runs after onCreate, so title already reflects the arguments when the button
     * text is chosen.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_add_new_address, viewGroup, false);
        activityContext = getActivity();
        // The title view is looked up in the host activity's layout, not in the inflated form, so
        // it exists only while attached to an activity whose layout has toolbar_title.
        toolbarTitle = (TextView) getActivity().findViewById(R.id.toolbar_title);
        nameField = (EditText) view.findViewById(R.id.etname);
        nameField.requestFocus();
        emailField = (EditText) view.findViewById(R.id.etemail);
        houseField = (EditText) view.findViewById(R.id.ethouse);
        pincodeField = (EditText) view.findViewById(R.id.etpincode);
        citySpinner = (Spinner) view.findViewById(R.id.etcity);
        stateSpinner = (Spinner) view.findViewById(R.id.etstate);
        addressField = (EditText) view.findViewById(R.id.etaddress);
        localityField = (AutoCompleteTextView) view.findViewById(R.id.etlocality);
        submitButton = (Button) view.findViewById(R.id.btnsubmit);
        nameLayout = (TextInputLayout) view.findViewById(R.id.float_label_addname);
        emailLayout = (TextInputLayout) view.findViewById(R.id.float_label_addemaild);
        houseLayout = (TextInputLayout) view.findViewById(R.id.float_label_addhouse);
        addressLayout = (TextInputLayout) view.findViewById(R.id.float_label_addaddress);
        stateLayout = (TextInputLayout) view.findViewById(R.id.float_label_addstate);
        cityLayout = (TextInputLayout) view.findViewById(R.id.float_label_addcity);
        localityLayout= (TextInputLayout) view.findViewById(R.id.float_label_addlocality);
        // City and locality depend on earlier picks, so they stay disabled until their lists
        // arrive.
        citySpinner.setEnabled(false);
        localityField.setEnabled(false);
        submitButton.setOnClickListener(this);
        // The session object supplies the Cust_No value that both submit paths put first in the
        // add or update query string.
        customerSession = new SessionManager(getActivity());
        // From here on the mode is carried by the button text. Both submit paths test that text
        // for "Save Address" to choose the add or update endpoint, so changing these labels
        // changes which request is sent.
        if(title.contains("Add Address")) {
            submitButton.setText("Save Address");
            toolbarTitle.setText("Add Address");
        } else {
            submitButton.setText("Edit Address");
            toolbarTitle.setText("Edit Address");
        }
        // The keyboard Done action on the pincode field submits the form exactly as onClick does,
        // so the two blocks must be changed together.
        pincodeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideKeyboard(v, getActivity());
                    // Copies every field into the shared fields that validateInput reads;
                    // validation never reads the views directly.
                    customerName = nameField.getText().toString();
                    email = emailField.getText().toString();
                    flatNo = houseField.getText().toString();
                    address = addressField.getText().toString();
                    // Spinner positions include the placeholder at 0, so a real pick is 1 or more.
                    // getSelectedItemPosition returns -1 when nothing is selected, which
                    // validateInput also rejects.
                    statePosition = stateSpinner.getSelectedItemPosition();
                    cityPosition = citySpinner.getSelectedItemPosition();
                    localityText = localityField.getText().toString();
                    pincode = pincodeField.getText().toString();
                    if (validateInput()) {
                        AppUtils.hideKeyboard(v, getActivity());
                        try {
                            // Converts spinner positions into list indexes by dropping the
                            // placeholder. For example, picking the second state gives position 2,
                            // index 1, and states.get(1). This runs only after validation has
                            // confirmed that both positions are at least 1.
                            statePosition--;
                            cityPosition--;
                            // populateStates stored each state's "code" through setUsername, so
                            // State_Code carries the code, not the displayed name.
                            stateName = states.get(statePosition).getUsername();
                            // getName holds the city's "name" from the response, not its
                            // "code", so City_Code is sent as the city name.
                            cityName = cities.get(cityPosition).getName();
                            if (submitButton.getText().toString().contains("Save Address")) {
                                // Builds the add request: every value travels as an encoded query
                                // parameter on the endpoint URL. Locality carries the code of the
                                // locality that validateInput matched through localityIndex.
                                Uri builtUri = Uri.parse(getString(R.string.domain_name) + getString(R.string.Add_Address))
                                        .buildUpon().appendQueryParameter("Cust_No", customerSession.getCustomerNo())
                                        .appendQueryParameter("Name", customerName)
                                        .appendQueryParameter("Email_ID", email)
                                        .appendQueryParameter("Flat", flatNo)
                                        .appendQueryParameter("Locality", localities.get(localityIndex).getCode())
                                        .appendQueryParameter("Address", address)
                                        .appendQueryParameter("State_Code", stateName)
                                        .appendQueryParameter("City_Code", cityName)
                                        .appendQueryParameter("Latitude", latitude)
                                        .appendQueryParameter("Longitude", longitude)
                                        .appendQueryParameter("pincode", pincode)
                                        .build();
                                submitNewAddress(builtUri.toString());
                            } else {
                                // The update request uses the same parameters plus Address_ID
                                // first, which comes from the "address_id" argument or the default
                                // "-".
                                Uri builtUri = Uri.parse(getString(R.string.domain_name) + getString(R.string.Update_Address))
                                        .buildUpon().appendQueryParameter("Address_ID", addressId)
                                        .appendQueryParameter("Cust_No", customerSession.getCustomerNo())
                                        .appendQueryParameter("Name", customerName)
                                        .appendQueryParameter("Email_ID", email)
                                        .appendQueryParameter("Flat", flatNo)
                                        .appendQueryParameter("Locality", localities.get(localityIndex).getCode())
                                        .appendQueryParameter("Address", address)
                                        .appendQueryParameter("State_Code", stateName)
                                        .appendQueryParameter("City_Code", cityName)
                                        .appendQueryParameter("Latitude", latitude)
                                        .appendQueryParameter("Longitude", longitude)
                                        .appendQueryParameter("pincode", pincode)
                                        .build();
                                submitAddressUpdate(builtUri.toString());
                            }
                        } catch (UnknownError e) {
                            e.printStackTrace();
                        }
                    }
                    handled = false;
                }
                // Returning false leaves the Done action unconsumed, so the editor's default
                // handling still runs after this listener.
                return handled;
            }
        });
        // Needed for onCreateOptionsMenu to be called, which is where the search item is hidden.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Handles the result of a place picker started with request code 1. On RESULT_OK the place's
     * LatLng text goes through setLatLng to fill latitude and longitude. A result code of 2 only
     * logs the status message and leaves the coordinates as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == getActivity().RESULT_OK) {
                com.google.android.gms.location.places.Place place = com.google.android.gms.location.places.ui.PlaceAutocomplete.getPlace(getActivity(), data);
                // LatLng.toString gives text of the form "lat/lng: (a,b)", which is the format
                // setLatLng takes apart.
                latLngText = place.getLatLng().toString();
                Log.i("TAG", "Place: " + place.getName());
                placeName = place.getName().toString();
                placeField.setText(place.getName());
                setLatLng(latLngText);
            } else if (resultCode == 2) {
                // Todo : Handle the error.
                Log.i("TAG", com.google.android.gms.location.places.ui.PlaceAutocomplete.getStatus(getActivity(), data).getStatusMessage());
            }
        }
    }

    /**
     * Copies the arguments into fields before any view exists. Bundle.getString with a default
     * returns that default for a missing key, so every field read with a default here is non-null
     * whenever arguments are present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.bundleParam1 = getArguments().getString("param1");
            this.bundleParam2 = getArguments().getString("param2");
            this.customerName = getArguments().getString("Name", "").toString();
            this.flatNo = getArguments().getString("flat", "").toString();
            this.localityText = getArguments().getString("locality", "").toString();
            this.pincode = getArguments().getString("pincode", "").toString();
            this.cityName = getArguments().getString("city", "").toString();
            this.stateName = getArguments().getString("state", "").toString();
            // A title that does not contain "Add Address" switches the whole fragment into edit
            // mode: onCreateView labels the button "Edit Address" and onActivityCreated prefills
            // the text fields.
            this.title = getArguments().getString("title", "Add Address").toString();
            this.addressId = getArguments().getString("address_id", "-").toString();
            this.email = getArguments().getString("email", "").toString();
            this.address = getArguments().getString("address", "").toString();
            // fromType and addressType decide where the add-success dialog goes. With
            // "pick_address" it returns to the address picker and passes addrtype along.
            this.fromType = getArguments().getString("type", "");
            this.addressType= getArguments().getString("addrtype", "");
        }
    }

    /**
     * Hides the shared search action while the form is shown. This depends on
     * setHasOptionsMenu(true) in onCreateView and on the menu containing action_search.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menu.findItem(R.id.action_search).setVisible(false);
    }

    /**
     * Parses the state list, an array of objects with "name" and "code", and fills the state
     * spinner with a "Select State" placeholder followed by the names. If stateName, taken from
     * the arguments in edit mode, equals a name, statePosition becomes that entry's spinner
     * position; a match at array index 2 gives position 3. An empty array changes nothing except
     * resetting statePosition to 0.
     */
    public void populateStates(JSONArray jsonArray) {
        JSONObject jsonObj = null;
        try {
            statePosition = 0;
            if (jsonArray.length() > 0) {
                states = new ArrayList<>();
                stateNames = new ArrayList<>();
                stateNames.add("Select State");
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObj = jsonArray.getJSONObject(i);
                    // Credentials2 serves as a pair holder here: the display name goes into the
                    // password field and the code into the username field, and later reads use
                    // getUsername to get the code.
                    Credentials2 creds = new Credentials2();
                    creds.setPassword(jsonObj.getString("name"));
                    creds.setUsername(jsonObj.getString("code"));
                    Log.d("state", jsonObj.getString("name"));
                    states.add(creds);
                    stateNames.add(jsonObj.getString("name"));
                    // With duplicate names the last match wins, because the loop keeps overwriting
                    // statePosition.
                    if (stateName.equals(jsonObj.getString("name"))) {
                        statePosition = i + 1;
                    }
                }
                ArrayAdapter arrayAdapter;
                arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, stateNames);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                stateSpinner.setAdapter(arrayAdapter);
                // Resets the city spinner to just its placeholder, so a city list from an earlier
                // state does not stay visible while the new state's cities load.
                cityNames = new ArrayList<>();
                cityNames.add("Select City");
                ArrayAdapter cityAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, cityNames);
                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                citySpinner.setAdapter(cityAdapter);
                citySpinner.setEnabled(true);
                // The selection is applied from a posted Runnable, so it runs after this method
                // and the adapter change have finished, and it reads statePosition at that later
                // moment. Selecting a real state there fires the state listener, which fetches
                // that state's cities.
                stateSpinner.post(new Runnable() {
                    @Override
                    public void run() {
                        stateSpinner.setSelection(statePosition);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects text such as "lat/lng: (12.97,77.59)". Removing the parentheses gives "lat/lng:
     * 12.97,77.59", and splitting on the comma gives "lat/lng: 12.97" and "77.59". Removing the
     * "lat/lng:" prefix then leaves " 12.97", leading space included. The parameter shadows the
     * latLngText field, so only the local copy is changed. Text without a comma makes
     * latLngParts[1] throw ArrayIndexOutOfBoundsException.
     */
    public void setLatLng(String latLngText){
        Log.d("LATLONG",latLngText);
        latLngText = latLngText.replace("(","").replace(")","");
        Log.d("LATLONG",latLngText);
        latLngParts = latLngText.split(",");
        latitude = latLngParts[0];
        longitude = latLngParts[1];
        latitude = latitude.replace("lat/lng:", "");
        Log.d("LATITUDE: ",latitude);
        Log.d("LONGITUDE: ",longitude);
        addressDraft.setLatitude(latitude);
        addressDraft.setLongitude(longitude);
    }

    /**
     * Fills the city spinner with a "Select City" placeholder followed by the city names.
     * cityPosition is set to the spinner position of the entry whose name equals cityName, so in
     * edit mode the city from the arguments is preselected. An empty cityName skips the match and
     * leaves position 0. A missing "cities" key throws a JSONException after cities has already
     * been emptied; it is caught and printed, and the spinner keeps its previous adapter.
     */
    public void populateCities(JSONArray jsonArray) {
        JSONObject jsonObjectchild = null;
        // The first element holds the state's "cities" array of name/code objects
        try {
            cityPosition = 0;
            Log.d("City",jsonArray.toString());
            if (jsonArray.length() > 0) {
                cities = new ArrayList<>();
                cityNames = new ArrayList<>();
                cityNames.add("Select City");
                jsonArray = jsonArray.getJSONObject(0).getJSONArray("cities");
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObjectchild = jsonArray.getJSONObject(i);
                    Reference ref = new Reference();
                    ref.setName(jsonObjectchild.getString("name"));
                    ref.setCode(jsonObjectchild.getString("code"));
                    Log.d("city", jsonObjectchild.getString("name"));
                    cities.add(ref);
                    cityNames.add(jsonObjectchild.getString("name"));
                    if (cityName.length() > 0) {
                        if (cityName.equals(jsonObjectchild.getString("name"))) {
                            cityPosition = i + 1;
                        }
                    }
                }
                // The new adapter replaces the placeholder-only one that populateStates installed,
                // keeping cityNames and cities offset by exactly one.
                ArrayAdapter cityAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, cityNames);
                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                citySpinner.setAdapter(cityAdapter);
                citySpinner.setEnabled(true);
                // A list with only the placeholder means the state has no cities. The user is told
                // the service is unavailable and the spinner is disabled again, so no locality
                // lookup can start from it.
                if (cityNames.size() <= 1) {
                    AppUtils.showAlert("State", "Sorry,Service not available in this state.Please select another state.",getActivity());
                    citySpinner.setEnabled(false);
                }
                // As in populateStates, the posted selection fires the city listener when it lands
                // on a real city, and that listener loads the city's localities.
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
     * Checks the shared form fields in a fixed order and stops at the first failure, showing one
     * alert with that check's title and message and returning false. Only on success does it
     * return true, with no alert, after setting localityIndex. Both submit paths rely on that
     * index to look up the locality code.
     */
    public boolean validateInput() {
        String message = "",title = "";
        // A name may contain only ASCII letters, digits and whitespace, and must have at least 3
        // characters. "Al" fails on length, "O'Neil" fails on the apostrophe, and "Al Smith"
        // passes.
        Pattern p = Pattern.compile(new String("^[a-zA-Z0-9\\s]*$"));
        Matcher m = p.matcher(customerName);
        if (customerName.isEmpty() || (customerName.length() < 3) || !m.matches()){
            message = getString(R.string.NameError);
            title = "Name";
        } else if (flatNo.isEmpty()){
            message = "Please enter house/flat no.";
            title = "Flat No.";
        } else if (address.isEmpty() || address.length() <= 4){
            message = "Address at least 5 characters.";
            title = "Address";
        } else if (statePosition <= 0){
            message = "Please select State.";
            title = "State";
        } else if (cityPosition <= 0){
            message = "Please select City.";
            title = "State";
        } else if (localityText.isEmpty()){
            message = "Please select Locality from suggestions.";
            title = "Locality";
        } else if (pincode.isEmpty()){
            message = "Please enter pincode.";
            title = "Pincode";
        } else {
            // Typed text is not enough. It must equal, case-sensitively, the name of an entry in
            // the current localities list, so free text that only resembles a suggestion is
            // refused. When names repeat, the first match wins.
            localityIndex = -1;
            if(localityText.length() > 0){
                for(int i = 0; i < localities.size(); i++) {
                    if(localityText.equals(localities.get(i).getName())){
                        localityIndex = i;
                        break;
                    }
                }
                if(localityIndex == -1){
                    message = "Please select Locality from suggestions.";
                    title = "Locality";
                } else {
                    return true;
                }
            }
        }
        // Every failure branch ends here, and the alert uses the title and message chosen above.
        AppUtils.showAlert(title, message,getActivity());
        return false;
    }

    /**
     * Loads the state list and passes it to populateStates. If the request queue's cache has an
     * entry under this URL, it is parsed at once and the network is skipped. Otherwise a POST with
     * auth headers is queued, and its response or error arrives later on the listeners below. The
     * non-cancelable progress dialog is dismissed on the cache path, on a non-null response, and
     * in the error listener.
     */
    public void fetchStates(String arg) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.PleaseWait));
        dialog.setCancelable(false);
        dialog.show();
        String URL = getString(R.string.domain_name) + getString(R.string.State_List);
        com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        com.android.volley.Cache.Entry entry = cache.get(URL);
        if(entry != null){
            try {
                dialog.dismiss();
                // The cache entry holds the raw response bytes, decoded here as UTF-8 before JSON
                // parsing. A parse failure is only printed, and the dialog has already been
                // dismissed.
                String data = new String(entry.data, "UTF-8");
                JSONArray jsonArray = new JSONArray(data.toString());
                populateStates(jsonArray);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 1 = POST
            com.android.volley.toolbox.StringRequest stateRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,URL, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        dialog.dismiss();
                        JSONArray mainArray = null;
                        try {
                            // A body that is not a JSON array leaves mainArray null, so
                            // populateStates is skipped and the spinner stays without states.
                            mainArray = new JSONArray(response.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (mainArray != null) {
                            populateStates(mainArray);
                        }
                    }
                }
            },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                            // Maps the Volley error class to an alert. Network failures use
                            // NetworkError; server and parse failures use ServerError; timeouts
                            // use NoConnectionError. Auth failures and any other type return
                            // without an alert. Any exception while building the alert is
                            // swallowed; for example, getString throws when the fragment is no
                            // longer attached.
                            try {
                                dialog.dismiss();
                                Log.d("VolleyTAG", "Error: " + volleyError.getMessage());
                                String message = null;
                                String title = "Error";
                                if (volleyError instanceof com.android.volley.NetworkError) {
                                    message = AddAddressFragment.this.getString(R.string.NetworkError);
                                } else if (volleyError instanceof com.android.volley.ServerError) {
                                    message = AddAddressFragment.this.getString(R.string.ServerError);
                                } else if (volleyError instanceof com.android.volley.AuthFailureError) {
                                    return;
                                } else if (volleyError instanceof com.android.volley.ParseError) {
                                    message = AddAddressFragment.this.getString(R.string.ServerError);
                                } else if (volleyError instanceof com.android.volley.NoConnectionError) {
                                    message = AddAddressFragment.this.getString(R.string.NoConnectionError);
                                } else if (volleyError instanceof com.android.volley.TimeoutError) {
                                    message = AddAddressFragment.this.getString(R.string.NoConnectionError);
                                } else {
                                    return;
                                }
                                AppUtils.showAlert(title, message, getActivity());
                            } catch (Exception exp) {
                            }
                        }
                    }
            ) {
                @Override
                public java.util.Map<String, String> getHeaders() {
                    return AppUtils.getAuthHeaders();
                }
            };
            // The timeout is 50 000 ms with one retry, and a backoff multiplier of 1.0 gives the
            // retry the same 50 s. All requests in this fragment use this policy.
            stateRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));
            stateRequest.setShouldCache(true);
            AppController.getInstance().addToRequestQueue(stateRequest);
        }
    }

    /**
     * Fills the locality autocomplete from an array of name/code objects. Unlike the spinners
     * there is no placeholder, so localities and localityNames share indexes. An empty array
     * leaves the previous lists, adapter and enabled state in place.
     */
    public void populateLocalities(JSONArray jsonArray) {
        JSONObject jsonObj = null;
        try {
            if (jsonArray.length() > 0) {
                localities = new ArrayList<>();
                localityNames = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObj = jsonArray.getJSONObject(i);
                    Reference creds = new Reference();
                    creds.setName(jsonObj.getString("name"));
                    creds.setCode(jsonObj.getString("code"));
                    Log.d("state", jsonObj.getString("name"));
                    localities.add(creds);
                    localityNames.add(jsonObj.getString("name"));
                }
                // Suggestions use the app's autocomplete_textview row layout rather than a
                // platform one.
                localityAdapter = new ArrayAdapter(getActivity(), R.layout.autocomplete_textview, localityNames);
                localityField.setAdapter(localityAdapter);
                // A threshold of 1 shows suggestions after the first typed character.
                // validateInput later requires the final text to equal one of these names exactly.
                localityField.setThreshold(1);
                localityField.setDropDownVerticalOffset(0);
                localityField.setEnabled(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after onCreateView, so all views exist. In edit mode it prefills the text fields from
     * the arguments; state and city are preselected later by populateStates and populateCities. It
     * then starts the state fetch and attaches the spinner listeners that drive the cascade.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(!title.contains("Add Address")){
            toolbarTitle.setText(title);
            nameField.setText(customerName);
            houseField.setText(flatNo);
            localityField.setText(localityText);
            pincodeField.setText(pincode);
            emailField.setText(email);
            addressField.setText(address);
        }
        // On a cache hit, populateStates runs inside this call, before the listeners below are
        // attached. Its selection is posted, so the state listener is in place by the time that
        // selection is applied.
        fetchStates("");
        stateSpinner.setPrompt("Select State");
        citySpinner.setPrompt("Select City");
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A NullPointerException anywhere in this block, for example when the spinner has
                // no child view yet, is caught and ignored, and that also skips the city fetch.
                try {
                    AppUtils.hideKeyboard(view,getActivity());
                    // The spinner's first child is its displayed item. It is recoloured with the
                    // hint colour for the placeholder and the accent colour for a real state.
                    if (position == 0) {
                        ((TextView) parent.getChildAt(0)).setTextColor(getActivity().getResources().getColor(R.color.hint_color));
                    } else {
                        ((TextView) parent.getChildAt(0)).setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                    }
                    // The placeholder triggers no fetch, so the city spinner keeps whatever list
                    // it had. A real pick maps position - 1 into states and passes that state's
                    // code from getUsername to fetchCities.
                    if (position > 0) {
                        Credentials2 stateobj = states.get(position - 1);
                        fetchCities(stateobj.getUsername());
                    }
                } catch(NullPointerException npe){

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    AppUtils.hideKeyboard(view, getActivity());

                    if (position == 0) {
                        ((TextView) parent.getChildAt(0)).setTextColor(getActivity().getResources().getColor(R.color.hint_color));
                    } else {
                        ((TextView) parent.getChildAt(0)).setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                    }
                    // Uses the same placeholder offset as the state list: position 3 reads
                    // cities.get(2).
                    if (position > 0) {
                        Reference cityObj = cities.get(position - 1);
                        // The city name from getName, not its code, is appended to the locality
                        // URL.
                        fetchLocalities(cityObj.getName());
                    }
                } catch (NullPointerException npe){}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Loads the cities for one state, with the state code appended to the Get_All_city path, and
     * passes the array to populateCities. The cache check, progress dialog and error mapping work
     * as in fetchStates, but this request is a GET.
     */
    public void fetchCities(String arg) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.PleaseWait));
        dialog.setCancelable(false);
        dialog.show();
        // The code is appended without encoding, whereas fetchLocalities encodes its city name
        // before appending it.
        String URL = getString(R.string.domain_name) + getString(R.string.Get_All_city) + arg;
        com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        com.android.volley.Cache.Entry entry = cache.get(URL);
        if (entry != null) {
            try {
                dialog.dismiss();
                String data = new String(entry.data, "UTF-8");
                JSONArray jsonArray = new JSONArray(data.toString());
                populateCities(jsonArray);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 0 = GET
            com.android.volley.toolbox.StringRequest cityRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.GET,URL, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        dialog.dismiss();
                        JSONArray mainArray = null;
                        try {
                            mainArray = new JSONArray(response.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (mainArray != null) {
                            populateCities(mainArray);
                        }
                    }
                }
            },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                            try {
                                dialog.dismiss();
                                Log.d("VolleyTAG", "Error: " + volleyError.getMessage());
                                String message = null;
                                String title = "Error";
                                if (volleyError instanceof com.android.volley.NetworkError) {
                                    message = AddAddressFragment.this.getString(R.string.NetworkError);
                                } else if (volleyError instanceof com.android.volley.ServerError) {
                                    message = AddAddressFragment.this.getString(R.string.ServerError);
                                } else if (volleyError instanceof com.android.volley.AuthFailureError) {
                                    return;
                                } else if (volleyError instanceof com.android.volley.ParseError) {
                                    message = AddAddressFragment.this.getString(R.string.ServerError);
                                } else if (volleyError instanceof com.android.volley.NoConnectionError) {
                                    message = AddAddressFragment.this.getString(R.string.NoConnectionError);
                                } else if (volleyError instanceof com.android.volley.TimeoutError) {
                                    message = AddAddressFragment.this.getString(R.string.NoConnectionError);
                                } else {
                                    return;
                                }
                                AppUtils.showAlert(title, message,getActivity());
                            } catch (Exception exp) {

                            }

                        }
                    }
            ) {
                @Override
                public java.util.Map<String, String> getHeaders() {
                    return AppUtils.getAuthHeaders();
                }
            };
            cityRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));
            // For a GET, Volley uses the URL as the cache key, the same string the lookup above
            // reads. A stored city list can therefore come back through the cache branch when the
            // same state is picked again.
            cityRequest.setShouldCache(true);
            AppController.getInstance().addToRequestQueue(cityRequest);
        }
    }

    /**
     * Loads the localities for one city and passes them to populateLocalities. The city name is
     * URL-encoded before it is appended, so "New Delhi" is sent as "New%20Delhi". The rest follows
     * fetchStates: cache check first, then a POST with auth headers.
     */
    public void fetchLocalities(String arg) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.PleaseWait));
        dialog.setCancelable(false);
        dialog.show();
        String URL = getString(R.string.domain_name) + getString(R.string.Get_Locality) + Uri.encode(arg);
        com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        com.android.volley.Cache.Entry entry = cache.get(URL);
        if (entry != null) {
            try {
                dialog.dismiss();
                String data = new String(entry.data, "UTF-8");
                JSONArray jsonArray = new JSONArray(data.toString());
                populateLocalities(jsonArray);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 1 = POST
            com.android.volley.toolbox.StringRequest localityRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,URL, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        dialog.dismiss();
                        JSONArray mainArray = null;
                        try {
                            mainArray = new JSONArray(response.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (mainArray != null) {
                            populateLocalities(mainArray);
                        }
                    }
                }
            },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                            try {
                                dialog.dismiss();
                                Log.d("VolleyTAG", "Error: " + volleyError.getMessage());
                                String message = null;
                                String title = "Error";
                                if (volleyError instanceof com.android.volley.NetworkError) {
                                    message = AddAddressFragment.this.getString(R.string.NetworkError);
                                } else if (volleyError instanceof com.android.volley.ServerError) {
                                    message = AddAddressFragment.this.getString(R.string.ServerError);
                                } else if (volleyError instanceof com.android.volley.AuthFailureError) {
                                    return;
                                } else if (volleyError instanceof com.android.volley.ParseError) {
                                    message = AddAddressFragment.this.getString(R.string.ServerError);
                                } else if (volleyError instanceof com.android.volley.NoConnectionError) {
                                    message = AddAddressFragment.this.getString(R.string.NoConnectionError);
                                } else if (volleyError instanceof com.android.volley.TimeoutError) {
                                    message = AddAddressFragment.this.getString(R.string.NoConnectionError);
                                } else {
                                    return;
                                }
                                AppUtils.showAlert(title, message,getActivity());
                            } catch (Exception exp) {

                            }

                        }
                    }
            ) {
                @Override
                public java.util.Map<String, String> getHeaders() {
                    return AppUtils.getAuthHeaders();
                }
            };
            localityRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));
            localityRequest.setShouldCache(true);
            AppController.getInstance().addToRequestQueue(localityRequest);
        }
    }

    /**
     * Each time the view is torn down, the host is told to disable back navigation. The host must
     * be MainActivity, or the cast throws ClassCastException.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity)getActivity()).disableBackNavigation();
    }

    /**
     * Sends the add request. All data is already in the URL's query string, and this StringRequest
     * adds no parameters of its own. The response must be a JSON object with "message" and "flag".
     * A flag containing "1", or else containing "0", shows a non-cancelable dialog with the server
     * message; any other flag shows nothing once the progress dialog closes.
     */
    public void submitNewAddress(String URL){

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.PleaseWait));
        dialog.setCancelable(false);
        dialog.show();

        Log.d("Add address",URL);
        // 1 = POST
        com.android.volley.toolbox.StringRequest submitAddress = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    dialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        String msg = jsonObject.getString("message");
                        String flag = jsonObject.getString("flag");
                        // The test uses contains, not equals, so "1" and "10" both take this
                        // branch. Because it is tested first, a flag containing both digits counts
                        // as success.
                        if(jsonObject.getString("flag").contains("1")){
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                            builder.setTitle("Add Address");
                            builder.setCancelable(false);
                            builder.setMessage(jsonObject.getString("message"));
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    ((MainActivity)getActivity()).refreshAddresses();
                                    // On OK, MainActivity refreshes its address list before
                                    // navigating. When the form was opened from the picker
                                    // ("pick_address"), it reuses the arguments bundle, marks type
                                    // as "final", passes addrtype back and shows
                                    // AddressPickFragment. Otherwise it shows AddressFragment. The
                                    // picker branch can only run when arguments exist, because
                                    // fromType is "" without them.
                                    if(fromType.equals("pick_address")){
                                        Bundle bundle = getArguments();
                                        bundle.putString("type","final");
                                        bundle.putString("addrtype",addressType);
                                        ((MainActivity)getActivity()).showFragmentWithArgs(new AddressPickFragment(),bundle);
                                    } else {
                                        ((MainActivity)getActivity()).showFragment(new AddressFragment());
                                    }
                                }
                            });
                            android.support.v7.app.AlertDialog alert = builder.create();
                            // The dialog is shown only while the host activity is not finishing,
                            // so no window is attached to an activity that is closing.
                            if (!getActivity().isFinishing() && !alert.isShowing()) {
                                builder.show();
                            }
                        } else if(flag.contains("0")){
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                            builder.setTitle("Add Address");
                            builder.setCancelable(false);
                            builder.setMessage(msg);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    ((MainActivity)getActivity()).refreshAddresses();
                                    if(fromType.equals("pick_address")){
                                        Bundle bundle = getArguments();
                                        bundle.putString("type","final");
                                        bundle.putString("addrtype",addressType);
                                        ((MainActivity)getActivity()).showFragmentWithArgs(new AddressPickFragment(),bundle);
                                    } else {
                                        ((MainActivity)getActivity()).showFragment(new AddressFragment());
                                    }
                                }
                            });
                            android.support.v7.app.AlertDialog alert = builder.create();
                            if (!getActivity().isFinishing() && !alert.isShowing()) {
                                builder.show();
                            }
                        }
                    } catch (JSONException e) {
                        // A body without "message" or "flag", or one that is not JSON at all, ends
                        // up here. The progress dialog was already dismissed, so the form simply
                        // stays open.
                        e.printStackTrace();
                    }
                }
            }
        },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                        try {
                            dialog.dismiss();
                            Log.d("VolleyTAG", "Error: " + volleyError.getMessage());
                            String message = null;
                            String title = "Error";
                            if (volleyError instanceof com.android.volley.NetworkError) {
                                message = AddAddressFragment.this.getString(R.string.NetworkError);
                            } else if (volleyError instanceof com.android.volley.ServerError) {
                                message = AddAddressFragment.this.getString(R.string.ServerError);
                            } else if (volleyError instanceof com.android.volley.AuthFailureError) {
                                return;
                            } else if (volleyError instanceof com.android.volley.ParseError) {
                                message = AddAddressFragment.this.getString(R.string.ServerError);
                            } else if (volleyError instanceof com.android.volley.NoConnectionError) {
                                message = AddAddressFragment.this.getString(R.string.NoConnectionError);
                            } else if (volleyError instanceof com.android.volley.TimeoutError) {
                                message = AddAddressFragment.this.getString(R.string.NoConnectionError);
                            } else {
                                return;
                            }
                            AppUtils.showAlert(title, message,getActivity());
                        } catch (Exception exp) {

                        }

                    }
                }
        ) {
            @Override
            public java.util.Map<String, String> getHeaders() {
                return AppUtils.getAuthHeaders();
            }
        };
        submitAddress.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));
        submitAddress.setShouldCache(true);
        AppController.getInstance().addToRequestQueue(submitAddress);
    }

    /**
     * Sends the update request and handles the response as submitNewAddress does, except that both
     * flags go straight to AddressFragment and MainActivity's address list is not refreshed here.
     */
    public void submitAddressUpdate(String URL){

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.PleaseWait));
        dialog.setCancelable(false);
        dialog.show();

        Log.d("Update address",URL);
        // 1 = POST
        com.android.volley.toolbox.StringRequest updateAddress= new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    // The progress dialog closes before the body is parsed, so a parse failure
                    // below still leaves the form usable.
                    dialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        String msg = jsonObject.getString("message");
                        String flag = jsonObject.getString("flag");
                        // As in the add path, contains("1") is tested first, and the fallback
                        // branch needs a flag containing "0".
                        if(jsonObject.getString("flag").contains("1")){
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                            builder.setTitle("Update Address");
                            builder.setCancelable(false);
                            builder.setMessage(jsonObject.getString("message"));
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    ((MainActivity)getActivity()).showFragment(new AddressFragment());
                                }
                            });
                            android.support.v7.app.AlertDialog alert = builder.create();
                            if (!getActivity().isFinishing() && !alert.isShowing()) {
                                builder.show();
                            }
                        } else if(flag.contains("0")){
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                            builder.setTitle("Add Address");
                            builder.setCancelable(false);
                            builder.setMessage(msg);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    ((MainActivity)getActivity()).showFragment(new AddressFragment());
                                }
                            });
                            android.support.v7.app.AlertDialog alert = builder.create();
                            if (!getActivity().isFinishing() && !alert.isShowing()) {
                                builder.show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                        try {
                            dialog.dismiss();
                            Log.d("VolleyTAG", "Error: " + volleyError.getMessage());
                            String message = null;
                            String title = "Error";
                            if (volleyError instanceof com.android.volley.NetworkError) {
                                message = AddAddressFragment.this.getString(R.string.NetworkError);
                            } else if (volleyError instanceof com.android.volley.ServerError) {
                                message = AddAddressFragment.this.getString(R.string.ServerError);
                            } else if (volleyError instanceof com.android.volley.AuthFailureError) {
                                return;
                            } else if (volleyError instanceof com.android.volley.ParseError) {
                                message = AddAddressFragment.this.getString(R.string.ServerError);
                            } else if (volleyError instanceof com.android.volley.NoConnectionError) {
                                message = AddAddressFragment.this.getString(R.string.NoConnectionError);
                            } else if (volleyError instanceof com.android.volley.TimeoutError) {
                                message = AddAddressFragment.this.getString(R.string.NoConnectionError);
                            } else {
                                return;
                            }
                            AppUtils.showAlert(title, message,getActivity());
                        } catch (Exception exp) {

                        }

                    }
                }
        ) {
            @Override
            public java.util.Map<String, String> getHeaders() {
                return AppUtils.getAuthHeaders();
            }
        };
        updateAddress.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));
        updateAddress.setShouldCache(true);
        AppController.getInstance().addToRequestQueue(updateAddress);
    }

    /**
     * This is the button tap path. It mirrors the Done-action block in onCreateView step for step,
     * including the placeholder decrement and the choice of endpoint by button text.
     */
    @Override
    public void onClick(View view) {
        if (view == submitButton) {
            customerName = nameField.getText().toString();
            email = emailField.getText().toString();
            flatNo = houseField.getText().toString();
            address = addressField.getText().toString();
            statePosition = stateSpinner.getSelectedItemPosition();
            cityPosition = citySpinner.getSelectedItemPosition();
            localityText = localityField.getText().toString();
            pincode = pincodeField.getText().toString();
            // Only a true result from validateInput guarantees that localityIndex and both spinner
            // positions are valid for the lookups below.
            if(validateInput()){
                AppUtils.hideKeyboard(view,getActivity());
                try {
                    // The decrement maps spinner positions to list indexes as before; for example,
                    // city position 1, the first real city, reads cities.get(0).
                    statePosition--;
                    cityPosition--;
                    stateName = states.get(statePosition).getUsername();
                    cityName = cities.get(cityPosition).getName();
                    if(submitButton.getText().toString().contains("Save Address")) {
                        Uri builtUri = Uri.parse(getString(R.string.domain_name) + getString(R.string.Add_Address)).buildUpon()
                                .appendQueryParameter("Cust_No", customerSession.getCustomerNo())
                                .appendQueryParameter("Name", customerName)
                                .appendQueryParameter("Email_ID", email)
                                .appendQueryParameter("Flat", flatNo)
                                .appendQueryParameter("Locality", localities.get(localityIndex).getCode())
                                .appendQueryParameter("Address", address)
                                .appendQueryParameter("State_Code", stateName)
                                .appendQueryParameter("City_Code", cityName)
                                .appendQueryParameter("Latitude", latitude)
                                .appendQueryParameter("Longitude", longitude)
                                .appendQueryParameter("pincode", pincode)
                                .build();
                        submitNewAddress(builtUri.toString());
                    } else {
                        Uri builtUri = Uri.parse(getString(R.string.domain_name) + getString(R.string.Update_Address))
                                .buildUpon().appendQueryParameter("Address_ID",addressId)
                                .appendQueryParameter("Cust_No", customerSession.getCustomerNo())
                                .appendQueryParameter("Name", customerName)
                                .appendQueryParameter("Email_ID",email)
                                .appendQueryParameter("Flat", flatNo)
                                .appendQueryParameter("Locality", localities.get(localityIndex).getCode())
                                .appendQueryParameter("Address", address)
                                .appendQueryParameter("State_Code", stateName)
                                .appendQueryParameter("City_Code", cityName)
                                .appendQueryParameter("Latitude", latitude)
                                .appendQueryParameter("Longitude", longitude)
                                .appendQueryParameter("pincode", pincode)
                                .build();
                        submitAddressUpdate(builtUri.toString());
                    }
                } catch (UnknownError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds nothing beyond the base call, so returning to the fragment neither refetches lists nor
     * resets what the user typed.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
