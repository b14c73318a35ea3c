/*
 * Collects a new retailer's sign-up details and hands them to BeatRouteMappingFragment as a
 * Bundle. The mobile and cust_type read from the arguments in onCreate shape the form: for "B" the
 * mobile is prefilled and locked, the password is hidden, and the Next button or the Done key on
 * the PAN field goes straight to the mapping screen. For any other type the same triggers first
 * call searchRetailer, which posts the mobile number with Volley and moves on only when the server
 * answers status "false", otherwise offering to open RetailerListFragment2. Both triggers first
 * require a network connection and a passing validateInputs.
 */
package com.callatia.b2b_demo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.DatePickerFragment;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.s244_myfamilymart.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RetailerSignUpFragment extends Fragment {
    private Context context;
    private View rootView;

    /**
     * Several of these views are hidden in onCreateView, yet their text is still read into the
     * Bundle, so hidden fields pass on whatever they hold, normally an empty string.
     */
    EditText nameEdit, mobileEdit, passwordEdit, gstEdit, panEdit, refCodeEdit, bNameEdit,fssaiEdit;
    Button nextButton;
    TextView dateText;
    String currentDate;

    LinearLayout expiryDateLayout;
    TextInputLayout nameLayout, mobileLayout, passwordLayout, gstLayout, panLayout, refCodeLayout, bNameLayout,fssaiLayout;

    /**
     * Both come from the arguments in onCreate; custType must not be null, since onCreateView and
     * every trigger call custType.equals on it.
     */
    String mobile,custType;
    /**
     * Recomputed from bNameEdit's visibility just before each Bundle is built and passed on as
     * BName_visibility.
     */
    boolean bNameVisible=true;

    SessionManager sessionManager;

    public RetailerSignUpFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_fso_retailer_sign_up, container,
                false);

        // The ProgressDialog in searchRetailer and its error dialogs use this context, so it must
        // be set here before either trigger can run.
        context = getActivity();
        sessionManager=new SessionManager(getActivity());

        // Needed so onPrepareOptionsMenu below is called and can hide the search item.
        setHasOptionsMenu(true);

        nameEdit = rootView.findViewById(R.id.Name_edt);
        mobileEdit = rootView.findViewById(R.id.Mobile_Number_edt);
        passwordEdit = rootView.findViewById(R.id.Password_edt);
        gstEdit = rootView.findViewById(R.id.GST_No_edt);
        panEdit = rootView.findViewById(R.id.PAN_No_edt);
        refCodeEdit = rootView.findViewById(R.id.Refcode_edt);
        nextButton = rootView.findViewById(R.id.Next_btn);

        bNameLayout = rootView.findViewById(R.id.BName_float_label);

        nameLayout = rootView.findViewById(R.id.Name_float_label);
        mobileLayout = rootView.findViewById(R.id.MobNo_float_label);
        passwordLayout = rootView.findViewById(R.id.Pwd_float_label);
        gstLayout = rootView.findViewById(R.id.GSTNo_float_label);
        panLayout = rootView.findViewById(R.id.PANNo_float_label);
        fssaiLayout=rootView.findViewById(R.id.FSSAI_No_float_label);
        refCodeLayout = rootView.findViewById(R.id.Refcode_float_label);

        bNameEdit = rootView.findViewById(R.id.BName_edt);

        fssaiEdit=rootView.findViewById(R.id.FSSAI_No_edt);
        expiryDateLayout=rootView.findViewById(R.id.expiryDate_LL);

        dateText = rootView.findViewById(R.id.etDate);

        // For "B" the mobile number from the arguments is shown and cannot be edited; any other
        // type starts with an empty, editable field.
        if (custType.equals("B")) {
            mobileEdit.setText(mobile);
            mobileEdit.setEnabled(false);
            mobileEdit.setFocusable(false);
            mobileEdit.setHint("");
        } else {
            mobileEdit.setText("");
            mobileEdit.setFocusableInTouchMode(true);
            mobileEdit.setEnabled(true);
            mobileEdit.setHint("Mobile Number*");
        }

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerFragment();
                // The clicked date TextView is passed to DatePickerFragment, which is shown
                // through the activity's framework fragment manager.
                DatePickerFragment.newInstance(v).show(getActivity().getFragmentManager().beginTransaction(), "DatePicker");
            }
        });

        // The date field starts with today's date; expiryDateLayout is hidden below, and expDate
        // is sent as an empty string either way.
        currentDate=AppUtils.getCurrentDate();
        dateText.setText(currentDate);

        // Business name, GST, PAN and FSSAI inputs are hidden and only the reference code is left
        // visible, so bNameVisible works out to false at every trigger.
        bNameEdit.setVisibility(View.GONE);
        bNameLayout.setVisibility(View.GONE);
        gstEdit.setVisibility(View.GONE);
        panEdit.setVisibility(View.GONE);
        gstLayout.setVisibility(View.GONE);
        panLayout.setVisibility(View.GONE);

        refCodeEdit.setVisibility(View.VISIBLE);
        refCodeLayout.setVisibility(View.VISIBLE);

        panEdit.setImeOptions(5);

        fssaiEdit.setVisibility(View.GONE);
        expiryDateLayout.setVisibility(View.GONE);
        fssaiLayout.setVisibility(View.GONE);
        // The second call replaces the first; 6 is EditorInfo.IME_ACTION_DONE, the action the PAN
        // editor listener below waits for.
        panEdit.setImeOptions(6);

        // Type "B" sends the fixed password "1234" instead of reading this field, so the field is
        // only shown for other types.
        if (custType.equals("B")) {
            passwordEdit.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);

        } else {
            passwordEdit.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
        }

        gstEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Setting the text runs this watcher again, but on that pass the text already
                // equals its upper case, so the branch is skipped and it does not loop; the cursor
                // is moved to the end because setText resets it.
                String text = s.toString();
                if (!text.equals(text.toUpperCase())) {
                    text = text.toUpperCase();
                    gstEdit.setText(text);
                    gstEdit.setSelection(gstEdit.getText().length());
                }
            }
        });

        // Same upper-casing as the GST watcher, applied to the PAN field.
        panEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (!text.equals(text.toUpperCase())) {
                    text = text.toUpperCase();
                    panEdit.setText(text);
                    panEdit.setSelection(panEdit.getText().length());
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: without network only the alert is shown, and validateInputs,
                // which may show its own alerts, runs only when a connection exists.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    if (validateInputs()) {
                        // "B" skips the server lookup because its mobile came in from the
                        // arguments; other types must first be checked by searchRetailer.
                        if(custType.equals("B")){

                            // Cust_No is empty and map_flag "false" because this is a new retailer
                            // with no customer number yet.
                            Bundle args = new Bundle();
                            args.putString("Cust_No", "");
                            args.putString("map_flag", "false");

                            if (bNameEdit.getVisibility() == View.VISIBLE) {
                                bNameVisible = true;
                            } else {
                                bNameVisible = false;
                            }
                            // For both "B" and "I" the name field fills rName and Bname alike; any
                            // other type leaves both keys out of the Bundle.
                            if (custType.equals("B")) {
                                args.putString("rName", nameEdit.getText().toString());
                                args.putString("Bname", nameEdit.getText().toString());

                            }
                            if (custType.equals("I")) {
                                args.putString("rName", nameEdit.getText().toString());
                                args.putString("Bname", nameEdit.getText().toString());
                            }

                            if (custType.equals("B")) {
                            }

                            if (custType.equals("I")) {
                            }

                            args.putBoolean("BName_visibility", bNameVisible);
                            args.putString("rMobileNo", mobileEdit.getText().toString());

                            if (custType.equals("B")) {
                                args.putString("rPassword", "1234");
                            } else {
                                args.putString("rPassword", passwordEdit.getText().toString());
                            }

                            args.putString("rGstNo", gstEdit.getText().toString());
                            args.putString("rPanNo", panEdit.getText().toString());
                            args.putString("rRef_code", refCodeEdit.getText().toString());

                            Log.d("-----","-----Bname on Next_btn click:"+bNameEdit.getText().toString());

                            // licenseNo and expDate are always sent empty since the FSSAI and
                            // expiry inputs are hidden.
                            args.putString("licenseNo", "");
                            args.putString("expDate", "");

                            // channel is always "F"; cust_type carries the received type forward
                            // unchanged.
                            args.putString("channel", "F");
                            args.putString("cust_type", custType);

                            Log.d("-----","-----args on Next_btn click:"+args.toString());

                            ((MainActivity) getActivity()).showFragmentWithArgs(new BeatRouteMappingFragment(), args);

                        }else{
                            // For other types navigation happens later, from searchRetailer's
                            // response callback, and only if the server finds no retailer with
                            // this mobile.
                            searchRetailer();
                        }

                    }
                } else {
                    AppUtils.showAlert("Network Error", "No internet connection. Please connect to internet and try again.", getActivity());
                }
            }

        });

        // Repeats the Next button's flow when the keyboard's Done action is used on the PAN field,
        // which is the last field with Done set.
        panEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        if (validateInputs()) {
                            if(custType.equals("B")){

                                Bundle args = new Bundle();
                                args.putString("Cust_No", "");
                                args.putString("map_flag", "false");

                                if (bNameEdit.getVisibility() == View.VISIBLE) {
                                    bNameVisible = true;
                                } else {
                                    bNameVisible = false;
                                }
                                if (custType.equals("B")) {
                                    args.putString("rName", nameEdit.getText().toString());
                                    args.putString("Bname", nameEdit.getText().toString());

                                }
                                if (custType.equals("I")) {
                                    args.putString("rName", nameEdit.getText().toString());
                                    args.putString("Bname", nameEdit.getText().toString());
                                }

                                if (custType.equals("B")) {
                                }

                                if (custType.equals("I")) {
                                }

                                args.putBoolean("BName_visibility", bNameVisible);
                                args.putString("rMobileNo", mobileEdit.getText().toString());

                                if (custType.equals("B")) {
                                    args.putString("rPassword", "1234");
                                } else {
                                    args.putString("rPassword", passwordEdit.getText().toString());
                                }

                                args.putString("rGstNo", gstEdit.getText().toString());
                                args.putString("rPanNo", panEdit.getText().toString());
                                args.putString("rRef_code", refCodeEdit.getText().toString());

                                Log.d("-----","-----Bname on Pan_No_edt click:"+bNameEdit.getText().toString());

                                args.putString("licenseNo", fssaiEdit.getText().toString());
                                // A Bundle keeps the last value written per key, so licenseNo ends
                                // up empty and the FSSAI text put just above is not sent.
                                args.putString("licenseNo", "");
                                args.putString("expDate", "");

                                args.putString("channel", "F");
                                args.putString("cust_type", custType);

                                Log.d("-----","-----args on Pan_No_edt click:"+args.toString());

                                ((MainActivity) getActivity()).showFragmentWithArgs(new BeatRouteMappingFragment(), args);

                            }else{
                                searchRetailer();
                            }

                        }
                    } else {
                        AppUtils.showAlert("Network Error", "No internet connection. Please connect to internet and try again.", getActivity());
                    }
                }
                // Returning false leaves the default Done handling, such as closing the keyboard,
                // to the system.
                return false;
            }
        });

        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mobile and custType stay null, and onCreateView would then throw on
        // custType.equals.
        if (getArguments() != null) {
            mobile = getArguments().getString("mobile");
            custType = getArguments().getString("cust_type");
       }

    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Assumes the host menu contains action_search; findItem returns null otherwise.
        menu.findItem(R.id.action_search).setVisible(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // The host must be a MainActivity; the cast here, in the triggers and in showAlert would
        // fail otherwise.
        super.onResume();

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.txt_FSO_RetailerSignUp));
    }

    /**
     * Used when searchRetailer finds an existing retailer; context must be an Activity because it
     * is cast to check isFinishing.
     */
    public void showAlert(String title, String msg, final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Stores the mobile number in the shared AppConstants field before opening
                // RetailerListFragment2, which can read it from there.
                AppConstants.retailerMobileNo=mobileEdit.getText().toString();

                ((MainActivity) getActivity()).showFragment(new RetailerListFragment2());

                dialog.dismiss();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();

        // A dialog is shown only while the activity is not finishing, because showing one on a
        // closing activity can fail.
        if (!((Activity) context).isFinishing()) {
            //show dialog
            if (!dialog.isShowing()) {

                builder.show();
            }

        }
    }

    /**
     * Returns false when a mobile or password alert is shown, otherwise whether the name is
     * filled. An empty name alerts but does not stop the mobile check, so name "" with mobile
     * "98765" shows two alerts and returns false.
     */
    public boolean validateInputs() {
        boolean nameValid;
        try {
            if (nameEdit.getText().toString().equals("")) {
                AppUtils.showAlert(getString(R.string.Error), getString(R.string.NameError), getActivity());
                nameValid = false;
            } else {
                nameValid = true;
            }
        } catch (Exception e) {
            // Any exception in the name check returns true at once and skips the remaining checks.
            return true;
        }
        try {
            // The mobile must be exactly 10 characters; no digit check is done here, so
            // "abcdefghij" passes.
            if (mobileEdit.getText().toString().equals("") || mobileEdit.getText().toString().length() != 10) {
                AppUtils.showAlert(getString(R.string.Error), getString(R.string.PhoneError), getActivity());
                return false;
            } else if (custType.equals("I")) {
                if (passwordEdit.getText().toString().equals("") || passwordEdit.getText().toString().length() != 4) {
                    AppUtils.showAlert(getString(R.string.Error), getString(R.string.PasswordError), getActivity());
                    return false;
                }
            }
        } catch (Exception e) {
            // If the mobile or password check throws, the result falls back to the name check
            // alone.
            return nameValid;
        }

        return nameValid;
    }

    /**
     * Posts the mobile number as JSON and, on the response, either continues to
     * BeatRouteMappingFragment or offers to open the retailer list for an existing retailer.
     */
    public void searchRetailer() {

            Log.d("---In Volley WS call:", getString(R.string.domain_name) + getString(R.string.search_retailer_sf));

            // The dialog cannot be cancelled by the user, so it stays up until the success or
            // error listener dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.PleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // A JSONException here is only printed, and the request is still sent with whatever
            // was put.
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("mobile", mobileEdit.getText().toString());
                Log.d("---","mobile as parameter:"+mobileEdit.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The URL is domain_name followed directly by search_retailer_sf, with the JSON
            // parameters as the POST body.
            com.android.volley.toolbox.JsonObjectRequest req = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST, getString(R.string.domain_name) + getString(R.string.search_retailer_sf),
                    parameters, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        progressDialog.dismiss();

                        String status = response.getString("status");
                        // status "false" means no retailer with this mobile was found, so sign-up
                        // continues with the same Bundle as the "B" path.
                        if (status.equals("false")) {

                            Bundle args = new Bundle();
                            args.putString("Cust_No", "");
                            args.putString("map_flag", "false");

                            if (bNameEdit.getVisibility() == View.VISIBLE) {
                                bNameVisible = true;
                            } else {
                                bNameVisible = false;
                            }
                            if (custType.equals("B")) {
                                args.putString("rName", nameEdit.getText().toString());
                                args.putString("Bname", nameEdit.getText().toString());

                            }
                            if (custType.equals("I")) {
                                args.putString("rName", nameEdit.getText().toString());
                                args.putString("Bname", nameEdit.getText().toString());
                            }

                            if (custType.equals("B")) {
                            }

                            if (custType.equals("I")) {
                            }

                            args.putBoolean("BName_visibility", bNameVisible);
                            args.putString("rMobileNo", mobileEdit.getText().toString());

                            if (custType.equals("B")) {
                                args.putString("rPassword", "1234");
                            } else {
                                args.putString("rPassword", passwordEdit.getText().toString());
                            }

                            args.putString("rGstNo", gstEdit.getText().toString());
                            args.putString("rPanNo", panEdit.getText().toString());
                            args.putString("rRef_code", refCodeEdit.getText().toString());

                            Log.d("-----","-----Bname on search_retailer's response:"+bNameEdit.getText().toString());

                            args.putString("licenseNo", fssaiEdit.getText().toString());

                            args.putString("licenseNo", "");
                            args.putString("expDate", "");

                            args.putString("channel", "F");
                            args.putString("cust_type", custType);

                            Log.d("-----","-----args on search_retailer's response:"+args.toString());

                            // The response can arrive after the fragment has left its activity;
                            // getActivity is then null and navigation is skipped.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).showFragmentWithArgs(new BeatRouteMappingFragment(), args);
                            }

                        } else {
                            //retailer exists
                            showAlert("Error", "Retailer with Mobile#" + mobileEdit.getText().toString() +
                                    " already exists.Proceed to Map a new Supplier / Add a new Buyer.Press Cancel if you entered incorrect Mobile#",context);

                        }

                    } catch (JSONException e) {
                        // A missing or non-string status lands here after the progress dialog was
                        // already dismissed, so no navigation or alert follows.
                        e.printStackTrace();
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {

                    // Dismissed first so the screen is not left blocked whatever kind of error
                    // arrived.
                    progressDialog.dismiss();

                    try{
                        com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());

                        // Each handled error type shows its own string resource, TimeoutError
                        // reuses NoConnectionError's, and any other type shows nothing.
                        if (error instanceof com.android.volley.NetworkError) {
                            AppUtils.showErrorDialog(RetailerSignUpFragment.this.getString(R.string.NetworkError), context);
                        } else if (error instanceof com.android.volley.ServerError) {
                            AppUtils.showErrorDialog(RetailerSignUpFragment.this.getString(R.string.ServerError), context);
                        } else if (error instanceof com.android.volley.AuthFailureError
                                || error instanceof com.android.volley.ParseError) {
                            // no dialog for these errors
                        } else if (error instanceof com.android.volley.NoConnectionError) {
                            AppUtils.showErrorDialog(RetailerSignUpFragment.this.getString(R.string.NoConnectionError), context);
                        } else if (error instanceof com.android.volley.TimeoutError) {
                            AppUtils.showErrorDialog(RetailerSignUpFragment.this.getString(R.string.NoConnectionError), context);
                        }

                    }catch (Exception e){

                    }

                }
            }){
                @Override
                public Map<String, String> getHeaders() {
                    // Every lookup carries the headers from AppUtils.getAuthHeaders.
                    return AppUtils.getAuthHeaders();
                }

                @Override
                public String getBodyContentType() {
                    // Declares the body as UTF-8 JSON to match the JSONObject sent.
                    return "application/json; charset=utf-8";
                }
            };

            //to set timeout
            req.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000,
                    1,
                    1.0F));
            // The retry policy set just above waits 50000 ms per attempt, allows one retry and
            // keeps the same timeout for it with multiplier 1.0; caching is off so each lookup
            // goes to the server.
            req.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(req);

    }
}
