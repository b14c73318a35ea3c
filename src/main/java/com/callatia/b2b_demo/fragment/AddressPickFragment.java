/*
 * Shows a customer's saved addresses fetched from the server and lets the user pick one as the
 * delivery or billing address, with an inline form for adding a new address located through the
 * place autocomplete screen. onCreate reads the pick and address type from the arguments,
 * onCreateView binds the views, and onActivityCreated starts the load, prefills the form and
 * attaches the adapter whose selection callback drives the pick. A delivery pick is first
 * confirmed with the server through setDefaultAddress, while a billing pick is forwarded straight
 * to the order summary screen. Submitting the form runs onClick, then validateInput,
 * checkServingLocality and addAddress in that order, with the form values carried between these
 * steps in shared fields.
 */
package com.callatia.b2b_demo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AddressStore;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.AddressAdapter2;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.AccountInfo;
import com.callatia.b2b_demo.model.Reference;
import com.callatia.b2b_demo.model.Credentials2;
import com.callatia.b2b_demo.model.Reference;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for both the add button and the form's submit button, and onClick
 * tells them apart by view identity.
 */
public class AddressPickFragment extends Fragment implements View.OnClickListener {
    ListView addressList;
    /**
     * Backing list for the adapter, which is built with this same list; showAddresses clears and
     * refills it in place so notifyDataSetChanged shows the new rows.
     */
    ArrayList<AccountInfo> addresses = new ArrayList<>();
    SessionManager session;
    RelativeLayout progressLayout, errorLayout;
    TextView errorText;
    AppUtils appUtil;
    AddressAdapter2 adapter;
    Button submitButton2;
    /**
     * Form values are copied here by onClick and read later by the network callbacks, so they must
     * be set before checkServingLocality runs; name starts as an empty string so validateInput
     * never sees null.
     */
    String name = "", flat = "", unusedTextOne = "", unusedTextTwo = "", unusedTextThree = "", addTitle = "Add Address", placeholder = "-";
    /**
     * landmark stays null until onClick or a place pick assigns it, and validateInput calls
     * isEmpty on it, so it must be assigned before validation.
     */
    String address, email,placeName, landmark = null;
    AddressStore dialogHelper;
    EditText nameField, emailField, houseField, addressField, landmarkField;
    TextInputLayout nameLayout, emailLayout, houseLayout, landmarkLayout;
    LinearLayout addAddressLayout;
    RelativeLayout addressLayout;
    FloatingActionButton addFab;
    int counterA = 0, counterB = 0, selectedPosition = -1;
    ArrayList<Credentials2> firstList = new ArrayList<>();
    ArrayList<Reference> secondList = new ArrayList<>();
    ArrayList<Reference> thirdList = new ArrayList<>();
    TextView toolbarTitle;
    /**
     * Filled from the arguments in onCreate with empty defaults, so the contains and equals tests
     * below never run on null.
     */
    String pickType = "", addressType= "",addressId = "";
    /**
     * Coordinates are held as strings because they go straight into query parameters; parseLatLng
     * or onClick sets them.
     */
    private String placeLatLng = null,latitude=null,longitude=null;
    private String[] latLngParts=null;
/**
 * Holds the coordinates that a submit will send: seeded in onActivityCreated from the values
 * cached on AppController, then replaced by parseLatLng when the user picks a place.
 */
AccountInfo addressModel= new AccountInfo();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_pick__address, container, false);
        // The title view is looked up in the host activity's layout, not in this fragment's
        // layout, so the host must contain it.
        toolbarTitle = getActivity().findViewById(R.id.toolbar_title);

        // show back navigation button on toolbar
        ((MainActivity) getActivity()).enableBackNavigation();
        progressLayout = view.findViewById(R.id.progrssbarload);
        errorLayout = view.findViewById(R.id.errorlayout);
        addressList = view.findViewById(R.id.listaddress);
        errorText = view.findViewById(R.id.txterrormsg);

        // session class instance
        session = new SessionManager(getActivity());
        appUtil = new AppUtils();
        addAddressLayout = view.findViewById(R.id.AddAddressView);
        addressLayout = view.findViewById(R.id.AddressView);
        addFab = view.findViewById(R.id.fabadd);

        // Set listener for fab
        addFab.setOnClickListener(this);
        view.setFocusableInTouchMode(true);
        // Without this call onCreateOptionsMenu is never invoked and the search item would stay
        // visible.
        setHasOptionsMenu(true);
        //init add address fields

        nameField = view.findViewById(R.id.etname);
        nameField.requestFocus();
        emailField = view.findViewById(R.id.etemail);
        nameLayout = view.findViewById(R.id.float_label_addname);
        emailLayout = view.findViewById(R.id.float_label_addemaild);
        houseLayout = view.findViewById(R.id.float_label_addhouse);
        landmarkLayout = view.findViewById(R.id.float_label_addlandmark);
        houseField = view.findViewById(R.id.ethouse);
        addressField = view.findViewById(R.id.et_address);
        landmarkField = view.findViewById(R.id.etlandmark);
        submitButton2 = view.findViewById(R.id.btnsubmit);
        // The add button was registered above, so both buttons now lead to onClick.
        submitButton2.setOnClickListener(this);
        dialogHelper = new AddressStore(getActivity());
  return view;
    }

    /**
     *  Receives the result of the place autocomplete screen
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check for the results
        if (requestCode == 1) {
            // make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // get the user's selected place from the Intent
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
               // The coordinate text is kept whole and split up by parseLatLng below.
               placeLatLng = place.getLatLng().toString();

                // The formatted address goes into landmarkField and the place name into
                // addressField; onClick reads them back the same crosswise way, so address gets
                // the formatted text and landmark gets the name.
                placeName = place.getAddress().toString();
                landmark = place.getName().toString();

                landmarkField.setText(placeName);
                addressField.setText(place.getName());
                // Overwrites the coordinates in addressModel, so the next submit sends the picked
                // place and not the cached location.
                parseLatLng(placeLatLng);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {     // handle error

                // get and display the error message
                Log.i("TAG", PlaceAutocomplete.getStatus(getActivity(), data).getStatusMessage());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((MainActivity) getActivity()).enableBackNavigation();
        super.onCreate(savedInstanceState);

        // Arguments are optional; without them all three values stay empty, which selects the
        // billing title and the non-scan path.
        if (getArguments() != null) {
            pickType = getArguments().getString("type","");
            addressType = getArguments().getString("addrtype","");
            addressId =  getArguments().getString("add_id","");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The host activity's menu contains a search action, which this screen hides.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(false);
    }


    /**
     * Asks the server to make the chosen address the customer's default, and only when the server
     * agrees does it write the address into the arguments and move to the order summary screen.
     * The query is already in key=value form, for example Cust_No=<no>&Address_ID=<id> as built in
     * the adapter callback; the addressId parameter is not read here.
     */
    public void setDefaultAddress(String query, final int position, String addressId) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.PleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        Log.d("default",query);
        // The URL is the domain resource, the endpoint resource and the raw query joined as plain
        // strings, so the query must already be URL-safe.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                getString(R.string.domain_name) + getString(R.string.Set_Default_Addrress) + query, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("respose",response.toString());
                        progressDialog.dismiss();
                        if (response != null) {
                            try {
                                // This is a substring test, so any flag value containing the digit
                                // 1 counts as success; a missing flag key throws JSONException,
                                // which is only logged, and the screen stays as it is.
                                if (response.getString("flag").contains("1")) {
                                    AccountInfo address = addresses.get(position);
                                    // Writes into this fragment's own arguments bundle, which is
                                    // then handed to the next fragment, so keys set by earlier
                                    // screens travel along with the new ones.
                                    Bundle bundle = getArguments();
                                    // Billing picks use keys with a bill prefix and delivery picks
                                    // use plain keys, so the two addresses can sit in the same
                                    // bundle without overwriting each other.
                                    if(addressType.contains("bill")){
                                        bundle.putString("billaddress_id",address.getAddressId());
                                        bundle.putString("billaddress_name",address.getName());
                                        bundle.putString("billaddress_dis",address.getAddressLine());
                                        bundle.putString("billlandmark_pick",address.getLandmarkName());
                                        bundle.putString("billflatno",address.getFlatNo());
                                    }else{
                                        bundle.putString("address_id",address.getAddressId());
                                        bundle.putString("address_name",address.getName());
                                        bundle.putString("address_dis",address.getAddressLine());
                                        bundle.putString("landmark_pick",address.getLandmarkName());
                                        bundle.putString("flatno",address.getFlatNo());
                                    }
                                    // Flags the bundle for the next screen to show that it is
                                    // being reached from this picker.
                                    bundle.putBoolean("meback",true);
                                    Fragment fragment;
                                    if (pickType.contains("scan")) {
                                        fragment=null;
                                    } else {
                                        fragment = new OrderSummaryFragment2();

                                        }
                                    // The transaction is added to the back stack, so pressing back
                                    // from the summary returns here, and onResume then reloads the
                                    // list.
                                    FragmentTransaction fragmentAction = getActivity().getSupportFragmentManager().beginTransaction();
                                    fragmentAction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                                    fragment.setArguments(bundle);
                                    fragmentAction.replace(R.id.frame, fragment);
                                    fragmentAction.addToBackStack(null);
                                    fragmentAction.commit();
                                } else {
                                    AppUtils.showAlert( "Set Address","Sorry Something wrong try later!!!", getActivity());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Turns the Volley error subclass into a message resource; AuthFailureError and
                // any other type end quietly with no alert, and any exception raised while
                // building the alert is swallowed.
                try {
                    progressDialog.dismiss();
                    com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                    String toDisplay = "";
                    if (error instanceof com.android.volley.NetworkError) {
                        toDisplay = getString(R.string.NetworkError);
                    } else if (error instanceof com.android.volley.ServerError) {
                        toDisplay = getString(R.string.ServerError);
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        return;
                    } else if (error instanceof com.android.volley.ParseError) {
                        toDisplay = getString(R.string.ServerError);
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        toDisplay = getString(R.string.NoConnectionError);
                    } else if (error instanceof com.android.volley.TimeoutError) {
                        toDisplay = getString(R.string.NoConnectionError);
                    } else {
                        return;
                    }
                    AppUtils.showAlert( "Error", toDisplay,getActivity());
                } catch (Exception exception) {
                    ;
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Every request built in this fragment sends the same authorization headers from
                // AppUtils.
                return AppUtils.getAuthHeaders();
            }
        };
        int socketTimeout = 50000;// 50 seconds
        // Volley waits 50000 ms on the first attempt and then retries once; with a backoff
        // multiplier of 1.0 the retry timeout becomes 50000 + 50000 × 1.0 = 100000 ms, so the user
        // can wait up to about 150 s.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        // The list can change on the server at any time, so the default-address call always goes
        // to the network.
        jsonObjectRequest.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }


    /**
     * Rebuilds the address list from a server response. On a successful flag it shows the list and
     * hides the form and progress; an empty list sends the user to the add-address screen instead.
     */
    public void showAddresses(JSONObject response) {
        try{
        // optString returns an empty string for a missing flag, so a malformed response falls into
        // the else branch rather than throwing.
        if (response.optString("flag").contains("1")) {
            addresses.clear();
            progressLayout.setVisibility(View.GONE);
            addAddressLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
            addFab.setVisibility(View.VISIBLE);
            addFab.setTag("New");
            JSONArray addressArray = response.getJSONArray("addresses");

            // getString throws JSONException when any of the thirteen keys is missing from an
            // entry; the catch at the end then skips notifyDataSetChanged and the title update,
            // leaving only the entries parsed before the bad one.
            for (int i = 0; i < addressArray.length(); i++) {
                AccountInfo address = new AccountInfo();
                address.setCustNo(addressArray.getJSONObject(i).getString("cust_no").
                        toString());
                address.setAddressId(addressArray.getJSONObject(i).getString("add_id").
                        toString());
                address.setName(addressArray.getJSONObject(i).getString("name").
                        toString());
                address.setFlatNo(addressArray.getJSONObject(i).getString("flat_no").
                        toString());
                address.setPincode(addressArray.getJSONObject(i).getString("pincode").
                        toString());
                address.setLocality(addressArray.getJSONObject(i).getString("locality").
                        toString());
                address.setCityCode(addressArray.getJSONObject(i).getString("city_code").
                        toString());
                address.setCityName(addressArray.getJSONObject(i).getString("city_name").
                        toString());
                address.setStateCode(addressArray.getJSONObject(i).getString("state_code").
                        toString());
                address.setStateName(addressArray.getJSONObject(i).getString("state_name").
                        toString());
                address.setDefaultFlag(addressArray.getJSONObject(i).getString("def_flag").
                        toString());
                address.setAddressLine(addressArray.getJSONObject(i).getString("address").
                        toString());
                address.setLandmarkName(addressArray.getJSONObject(i).getString("landmark").
                        toString());


                addresses.add(address);
            }

            // An empty addresses array leaves nothing to pick, so the user is sent to
            // AddAddressFragment with the same address type, reusing this fragment's arguments
            // bundle.
            if(addresses.size()<=0){
                Bundle bundle = getArguments();
                bundle.putString("type", "pick_address");
                bundle.putString("addrtype",addressType);
                ((MainActivity)getActivity()).showFragmentWithArgs(new AddAddressFragment(), bundle);

            }

        } else {
            // A failed flag leaves the previous list untouched and only stops the spinner.
            progressLayout.setVisibility(View.GONE);
        }

        // The adapter is created in onActivityCreated right after the request is queued, and
        // Volley delivers responses on the main thread only after that callback returns, so it
        // exists by this point.
        adapter.notifyDataSetChanged();
        addFab.setVisibility(View.VISIBLE);
        addressList.setVisibility(View.VISIBLE);
        addFab.setTag("New");

        // Only an exact match with delivery gives the delivery title; any other value, including
        // an empty one, shows the billing title.
        if(addressType.equals("delivery")){
            toolbarTitle.setText("Pick Delivery Address");
        }
        else {
            toolbarTitle.setText("Pick Billing Address");
        }
        } catch (JSONException e) {
        // The exception is only logged, so a parse failure leaves the spinner state and the list
        // as they were at the moment it was thrown.
        e.printStackTrace();
          }
    }

    /**
     * Splits the LatLng text of the form "lat/lng: (a,b)" into latitude and longitude strings. For
     * "lat/lng: (1.5,2.25)", removing the brackets gives "lat/lng: 1.5,2.25", splitting on the
     * comma gives "lat/lng: 1.5" and "2.25", and stripping the prefix and whitespace leaves "1.5"
     * and "2.25". Input without a comma makes the index 1 lookup throw.
     */
    public void parseLatLng(String latLng){
        Log.d("LATLONG",latLng);
                latLng = latLng.replace("(", "");
                latLng = latLng.replace(")", "");
                Log.d("LATLONG",latLng);
                latLngParts = latLng.split(",");

                latitude = latLngParts[0];
                longitude = latLngParts[1];
                latitude= latitude.replace("lat/lng:","");
                latitude= latitude.replaceAll("\\s+","");
                longitude= longitude.replaceAll("\\s+","");
         Log.d("LATITUDE: ",latitude);
        Log.d("LONGITUDE: ",longitude);
        // Stores the parsed values on addressModel, which onClick reads from; the fields set above
        // are overwritten again there.
        addressModel.setLatitude(latitude);
        addressModel.setLongitude(longitude);


    }
    /*
    * Validation methods
    * */
    public boolean validateInput() {
        // Letters, digits and whitespace only: "Ann Marie" passes, "Ann-Marie" fails on the
        // hyphen, and "Al" fails the length check below.
        Pattern regex = Pattern.compile(new String("^[a-zA-Z0-9\\s]*$"));
        Matcher matchRegex = regex.matcher(name);
        boolean list = true;
        String caption = "Name";
        String message = getString(R.string.NameError);

        // Validation for name
        if (name.isEmpty() || (name.length() < 3) || !matchRegex.matches()) {
            // At most one alert is shown: when the name fails, the landmark is not checked.
            list = false;
        }

        //Show error dialog based on what the error is
        if (!list) {
            AppUtils.showAlert(caption, message, getActivity());
        } else {
            // Show error if no landmark selected
            if (landmark.isEmpty()) {
                // landmark here holds the addressField text that onClick copied in, which a place
                // pick fills with the place name.
                list = false;
                caption = "Landmark";
                message = "Please select Landmark from suggestions.";
                AppUtils.showAlert(caption, message,getActivity());
            }
        }

        return list;
    }

    /*
    * Check if location is serving location API
    * */
    public void checkServingLocality(String url) {
        // Posts the picked coordinates to the server to ask whether the area is served. Status 1
        // goes straight on to addAddress; status 0 shows the server's message and lets the user
        // add the address anyway or cancel.
        Log.d("TAG LO",url);
        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                // The StringRequest response is parsed by hand; a missing message
                                // or status key throws before either branch runs, so the user sees
                                // nothing.
                                JSONObject jsonPlaceData = new JSONObject(response.toString());
                                String message = jsonPlaceData.getString("message");
                                String flag = jsonPlaceData.getString("status");
                                // The 1 test runs first, so a status containing both digits takes
                                // the add path; a status with neither digit does nothing.
                                if (jsonPlaceData.getString("status").contains("1")) {
                                    // Uri.Builder encodes each form value as a query parameter,
                                    // and the AppConstants suffix is appended to the finished
                                    // string afterwards without encoding.
                                    String url = Uri.parse(getString(R.string.domain_name) + getString(R.string.Add_Address)).buildUpon()
                                            .appendQueryParameter("Cust_No", session.getCustomerNo())
                                            .appendQueryParameter("Name", name)
                                            .appendQueryParameter("Email_ID", email)
                                            .appendQueryParameter("Flat", flat)
                                            .appendQueryParameter("Address", address)
                                            .appendQueryParameter("Landmark", landmark)
                                            .appendQueryParameter("Latitude", latitude)
                                            .appendQueryParameter("Longitude", longitude)
                                            .build().toString()+AppConstants.buildParams(AppConstants.URL_SUFFIX_KEY,AppConstants.URL_SUFFIX_VALUE);
                                    addAddress(url);

                                } else if(flag.contains("0")){
                                    // finalBuilder and builder refer to the same builder object.
                                    AlertDialog.Builder finalBuilder;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    finalBuilder = builder;
                                    builder.setTitle("Locality");
                                    builder.setCancelable(false);
                                    builder.setMessage(message);
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                            paramDialogInterface.dismiss();
                                            // Builds the same Add_Address URL as the served-area
                                            // branch, so choosing Ok adds the address even though
                                            // the area was reported as not served.
                                            String url = Uri.parse(getString(R.string.domain_name) + getString(R.string.Add_Address)).buildUpon()
                                                    .appendQueryParameter("Cust_No", session.getCustomerNo())
                                                    .appendQueryParameter("Name", name)
                                                    .appendQueryParameter("Email_ID", email)
                                                    .appendQueryParameter("Flat", flat)
                                                    .appendQueryParameter("Address", address)
                                                    .appendQueryParameter("Landmark", landmark)
                                                    .appendQueryParameter("Latitude", latitude)
                                                    .appendQueryParameter("Longitude", longitude)
                                                    .build().toString()+AppConstants.buildParams(AppConstants.URL_SUFFIX_KEY,AppConstants.URL_SUFFIX_VALUE);
                                            addAddress(url);

                                        }
                                    });


                                    // Cancel only closes the dialog; the form keeps its values so
                                    // the user can edit and submit again.
                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                            paramDialogInterface.dismiss();
                                        }
                                    });

                                    AlertDialog dialog = finalBuilder.create();
                                    // The dialog is shown only while the host activity is not
                                    // finishing, because showing a window for a finishing activity
                                    // fails.
                                    if (!getActivity().isFinishing() && !dialog.isShowing()) {
                                        finalBuilder.show();
                                    }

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
                            String toDisplay = "";
                            if (error instanceof com.android.volley.NetworkError)
                                toDisplay = getString(R.string.NetworkError);
                            else if (error instanceof com.android.volley.ServerError)
                                toDisplay = getString(R.string.ServerError);
                            else if (error instanceof com.android.volley.AuthFailureError) {
                                return;
                            } else if (error instanceof com.android.volley.ParseError) {
                                toDisplay = getString(R.string.ServerError);
                            } else if (error instanceof com.android.volley.NoConnectionError)
                                toDisplay = getString(R.string.NoConnectionError);
                            else if (error instanceof com.android.volley.TimeoutError) {
                                toDisplay = getString(R.string.NoConnectionError);
                            } else {
                                return;
                            }
                            AppUtils.showAlert("Error", toDisplay, getActivity());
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

        int socketTimeout = 50000;// 50 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        jsonObjectRequest.setShouldCache(true);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so every view this method uses is already bound.
        super.onActivityCreated(savedInstanceState);

        // The spinner stays visible until showAddresses or the error listener hides it.
        progressLayout.setVisibility(View.VISIBLE);
        // The query is the customer number followed by the AppConstants suffix, appended directly
        // to the Get_Address_Cust resource.
        loadAddresses(session.getCustomerNo()+AppConstants.buildParams(AppConstants.URL_SUFFIX_KEY,AppConstants.URL_SUFFIX_VALUE));
        nameField.setText(session.getUserName());
        emailField.setText(session.getEmail());
        // Prefills the form from the location cached on AppController, in the same crosswise
        // layout that onActivityResult uses.
        landmarkField.setText(AppController.addressLine);
        addressField.setText(AppController.subLocality);
        // Seeds the coordinates, so a submit without picking a place sends the cached location.
        addressModel.setLatitude(Double.toString(AppController.latitude));
        addressModel.setLongitude(Double.toString(AppController.longitude));

        // The adapter shares the addresses list and gets the address type, and its callback
        // reports the tapped row's position and id.
        adapter = new AddressAdapter2(getActivity(), addresses,addressType,getContext()
        , new AddressAdapter2.OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(int position, String address_id) {
                if(!addressType.contains("bill")){
                    // Delivery picks go through the server first, and navigation happens only in
                    // setDefaultAddress's success callback.
                    setDefaultAddress("Cust_No=" + session.getCustomerNo() + "&" + "Address_ID=" + address_id, position,address_id);

                }else{
                    // Billing picks skip the server and write the row's fields under the
                    // bill-prefixed keys right away, using the same bundle and transaction steps
                    // as setDefaultAddress.
                    AccountInfo address = addresses.get(position);
                    Bundle bundle = getArguments();
                    if(addressType.contains("bill")){
                        bundle.putString("billaddress_id",address.getAddressId());
                        bundle.putString("billaddress_name",address.getName());
                        bundle.putString("billaddress_dis",address.getAddressLine());
                        bundle.putString("billlandmark_pick",address.getLandmarkName());
                        bundle.putString("billflatno",address.getFlatNo());
                    }
                    bundle.putBoolean("meback",true);
                    Fragment fragment;
                    if (pickType.contains("scan")) {
                        fragment = null;
                    } else {
                        fragment = new OrderSummaryFragment2();
                    }
                    FragmentTransaction fragmentAction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentAction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                    fragment.setArguments(bundle);
                    fragmentAction.replace(R.id.frame, fragment);
                    fragmentAction.addToBackStack(null);
                    fragmentAction.commit();
                }



            }
        });
        // The list view shows the rows only once showAddresses calls notifyDataSetChanged after a
        // load.
        addressList.setAdapter(adapter);

        landmarkField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TAG", "on click");
                try {
                    // Overlay mode draws the autocomplete over this screen instead of opening a
                    // full-screen activity.
                    PlaceAutocomplete.IntentBuilder builder = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY);
                    Intent intent = builder.build(getActivity());
                    // Request code 1 must match the check in onActivityResult; if Play Services is
                    // missing or needs repair, the exception is swallowed and the tap does
                    // nothing.
                    startActivityForResult(intent, 1);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                }
            }
        });

    }

    /*
     * Load addresses by using API
     * */
    public void loadAddresses(String query) {

        // Fetches the customer's addresses with a GET and passes any non-null response to
        // showAddresses; the query is appended to the endpoint as given.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                getString(R.string.domain_name) + getString(R.string.Get_Address_Cust) + query, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            showAddresses(response);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The spinner is hidden before any error mapping, so it goes away even when
                    // the error is dropped without a message.
                    progressLayout.setVisibility(View.GONE);
                    com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                    String toDisplay = "";
                    if (error instanceof com.android.volley.NetworkError) {
                        toDisplay = getString(R.string.NetworkError);
                    } else if (error instanceof com.android.volley.ServerError) {
                        toDisplay = getString(R.string.ServerError);
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        return;
                    } else if (error instanceof com.android.volley.ParseError) {
                        toDisplay = getString(R.string.ServerError);
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        toDisplay = getString(R.string.NoConnectionError);
                    } else if (error instanceof com.android.volley.TimeoutError) {
                        toDisplay = getString(R.string.NoConnectionError);
                    } else {
                        return;
                    }
                    showError(toDisplay);
                } catch (Exception exception) {
                    ;
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getAuthHeaders();
            }
        };
        int socketTimeout = 50000;// 50 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        jsonObjectRequest.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /*Show error layout*/
    public void showError(String toDisplay) {
        // Errors from loading appear inline in the error layout with a fade-in rather than as a
        // dialog, unlike the other requests here.
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        errorText.setFocusable(true);
        errorText.setAnimation(animation);
        errorText.setText(toDisplay);

    }



    /**
     * Posts the new address, with all form values already in the query string, under a blocking
     * progress dialog. Flag 1 confirms, reloads the list and moves to the cart; flag 0 shows the
     * server's message and sends the user to AddAddressFragment.
     */
    public void addAddress(String url) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.PleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {

                            try {
                                // The progress dialog is dismissed before parsing, so a JSON
                                // failure does not leave it on screen.
                                progressDialog.dismiss();
                                JSONObject jsonPlaceData = new JSONObject(response.toString());
                                String message = jsonPlaceData.getString("message");
                                String flag = jsonPlaceData.getString("flag");
                                // The same substring rule as the other calls applies: any flag
                                // containing 1 is success, and this is checked before the 0
                                // branch.
                                if (jsonPlaceData.getString("flag").contains("1")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Add Address");
                                    builder.setCancelable(false);
                                    builder.setMessage(jsonPlaceData.getString("message"));
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                            paramDialogInterface.dismiss();
                                            // Switches the screen back to the list view with a
                                            // spinner before the reload below starts.
                                            progressLayout.setVisibility(View.VISIBLE);
                                            addAddressLayout.setVisibility(View.GONE);
                                            addressLayout.setVisibility(View.VISIBLE);
                                            addFab.setVisibility(View.GONE);
                                            addFab.setTag("New");

                                            if(addressType.equals("delivery")){
                                                toolbarTitle.setText("Pick Delivery Address");
                                            }
                                            else {
                                                toolbarTitle.setText("Pick Billing Address");
                                            }
                                            // The list is reloaded and MainActivity is told to
                                            // refresh its addresses before the cart replaces this
                                            // fragment, so the cart sees the new address.
                                            loadAddresses(session.getCustomerNo()+AppConstants.buildParams(AppConstants.URL_SUFFIX_KEY,AppConstants.URL_SUFFIX_VALUE));
                                            ((MainActivity)getActivity()).refreshAddresses();
                                            ((MainActivity)getActivity()).showFragment(new CartFragment());

                                        }
                                    });

                                    // Show dialog
                                    AlertDialog dialog = builder.create();
                                    if (!getActivity().isFinishing() && !dialog.isShowing()) {
                                        builder.show();
                                    }

                                } else if (flag.contains("0")) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Add Address");
                                    builder.setCancelable(false);
                                    builder.setMessage(message);
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                            paramDialogInterface.dismiss();

                                            ((MainActivity)getActivity()).refreshAddresses();
                                            // Reuses this fragment's arguments with the type set
                                            // to pick_address, the same hand-off used for an empty
                                            // list and for the add button.
                                            Bundle bundle = getArguments();
                                            bundle.putString("type","pick_address");
                                            bundle.putString("addrtype",addressType);
                                            ((MainActivity)getActivity()).showFragmentWithArgs(new AddAddressFragment(),bundle);

                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    if (!getActivity().isFinishing() && !dialog.isShowing()) {
                                        builder.show();
                                    }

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
                            progressDialog.dismiss();
                            Log.d("VolleyTAG", "Error: " + error.getMessage());
                            String toDisplay = "";
                            if (error instanceof com.android.volley.NetworkError)
                                toDisplay = getString(R.string.NetworkError);
                            else if (error instanceof com.android.volley.ServerError)
                                toDisplay = getString(R.string.ServerError);
                            else if (error instanceof com.android.volley.AuthFailureError) {
                                return;
                            } else if (error instanceof com.android.volley.ParseError) {
                                toDisplay = getString(R.string.ServerError);
                            } else if (error instanceof com.android.volley.NoConnectionError)
                                toDisplay = getString(R.string.NoConnectionError);
                            else if (error instanceof com.android.volley.TimeoutError) {
                                toDisplay = getString(R.string.NoConnectionError);
                            } else {
                                return;
                            }
                            AppUtils.showAlert( "Error", toDisplay,getActivity());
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

        int socketTimeout = 50000;// 50 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        jsonObjectRequest.setShouldCache(true);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    @Override
    public void onClick(View view) {
        // The add button opens AddAddressFragment rather than the inline form, passing the current
        // address type.
        if (view == addFab) {
            Bundle bundle = getArguments();
            bundle.putString("type","pick_address");
            bundle.putString("addrtype",addressType);
            ((MainActivity)getActivity()).showFragmentWithArgs(new AddAddressFragment(),bundle);
        }

        // The submit path copies the form into the shared fields first, because validateInput and
        // the later network callbacks read those fields, not the views.
        if (view == submitButton2) {
            name = nameField.getText().toString();
            email = emailField.getText().toString();
            flat = houseField.getText().toString();
            // landmarkField feeds address and addressField feeds landmark, matching how
            // onActivityResult filled them.
            address = landmarkField.getText().toString();
            landmark = addressField.getText().toString();
            // The coordinates come from addressModel, which holds either the cached location or
            // the last picked place.
            latitude = addressModel.getLatitude();
            longitude = addressModel.getLongitude();
            // Shows latitude and longitude joined with no separator, so 1.5 and 2.25 appear as
            // "1.52.25".
            Toast.makeText(getContext(),latitude+longitude,Toast.LENGTH_SHORT).show();
            // A false result means validateInput has already shown its alert, so nothing else
            // happens.
            if (validateInput()) {
                // Hide virtual keypad
                AppUtils.hideKeyboard(view, getActivity());

                // Check if area is serving or not
                try {
                    // Only the coordinates and the AppConstants suffix go to the served-area
                    // check; the other form values wait in the fields until checkServingLocality
                    // builds the Add_Address URL.
                    checkServingLocality(Uri.parse(getString(R.string.domain_name) + getString(R.string.checkservinglocality)).buildUpon()
                            .appendQueryParameter("cust_lat", latitude)
                            .appendQueryParameter("cust_long", longitude)
                            .build().toString()+ AppConstants.buildParams(AppConstants.URL_SUFFIX_KEY,AppConstants.URL_SUFFIX_VALUE));
                } catch (UnknownError e) {
                    e.printStackTrace();
                }

            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes the list whenever the fragment comes back to the foreground,
        // for example after returning from the add-address or summary screens.
        loadAddresses(session.getCustomerNo()+AppConstants.buildParams(AppConstants.URL_SUFFIX_KEY,AppConstants.URL_SUFFIX_VALUE));
    }

}
