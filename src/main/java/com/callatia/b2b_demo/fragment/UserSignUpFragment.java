/*
 * Drives a two-step mobile sign-up screen. The first panel collects name, mobile number, password
 * and an optional referral code and posts them to a sign-up endpoint; on success the screen swaps
 * to a second panel, where a four-digit OTP is typed and posted for verification. The cust_type
 * argument read in onCreate picks the mode: "B" locks the mobile field to a stored number and
 * hides the password, and any other value lets the user type both. signUp, verifyOtp and resendOtp
 * each show a non-cancelable progress dialog, queue a Volley JSON request with auth headers and
 * the same retry policy, and dismiss the dialog in both listeners. Each user action first checks
 * connectivity and runs its validator, and each server reply navigates through MainActivity to
 * another fragment or updates the panels.
 */
package com.callatia.b2b_demo.fragment;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.DatePickerFragment;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.s244_myfamilymart.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up screen whose behaviour depends on the customer type passed in its arguments; its network
 * methods share the mobileNo and custType fields.
 */
public class UserSignUpFragment extends Fragment {
    private Context context;
    private View rootView;
    SessionManager session;
    EditText panEdt;
    TextInputLayout fssaiLabel, refcodeLabel, bnameLabel, nameLabel, mobileLabel, passwordLabel, gstLabel, panLabel;
    Button submitBtn, nextBtn;
    /**
     * Bare mobile number cut out of the input field; set by signUp, verifyOtp and resendOtp just
     * before each builds its request.
     */
    String mobileNo;
    /**
     * loginLl and verificationLl are the two panels of the flow, and only one of them is visible
     * at a time.
     */
    LinearLayout expiryDateLl, loginLl, verificationLl;
    TextView dateTv, alreadyRegisteredTv, resendOtpTv;
    EditText gstEdt, nameEdt, mobileEdt, passwordEdt, otpEdt, bnameEdt, fssaiEdt, refcodeEdt;
    /**
     * custType is "B" or "I" as read from the arguments and is tested by onCreateView, signUp,
     * verifyOtp and onResume; date holds the current date shown in dateTv.
     */
    String custType, date;
    NavigationView navigationView;

    public UserSignUpFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the layout, binds the views, sets up the mobile field for the customer type, hides
     * the business-only inputs and wires every listener. It reads custType, so it relies on
     * onCreate having already stored the argument.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_sign_up, container, false);
        context = getActivity();

        session = new SessionManager(getActivity());
        // Without this call onPrepareOptionsMenu would not run, and the search action would stay
        // visible.
        setHasOptionsMenu(true);
        // The navigation drawer belongs to the host activity, so it is looked up through
        // getActivity and not through rootView.
        navigationView = getActivity().findViewById(R.id.navigation_view);
        navigationView.getMenu().findItem(R.id.ActiveUser).setVisible(true);
        nameEdt = rootView.findViewById(R.id.Name_edt);
        mobileEdt = rootView.findViewById(R.id.Mobile_Number_edt);
        passwordEdt = rootView.findViewById(R.id.Password_edt);
        gstEdt = rootView.findViewById(R.id.GST_No_edt);
        panEdt = rootView.findViewById(R.id.PAN_No_edt);
        otpEdt = rootView.findViewById(R.id.OTP_edt);
        refcodeEdt = rootView.findViewById(R.id.Refcode_edt);
        bnameLabel = rootView.findViewById(R.id.BName_float_label);
        nameLabel = rootView.findViewById(R.id.Name_float_label);
        mobileLabel = rootView.findViewById(R.id.MobNo_float_label);
        passwordLabel = rootView.findViewById(R.id.Pwd_float_label);
        gstLabel = rootView.findViewById(R.id.GSTNo_float_label);
        panLabel = rootView.findViewById(R.id.PANNo_float_label);
        fssaiLabel = rootView.findViewById(R.id.FSSAI_No_float_label);
        refcodeLabel = rootView.findViewById(R.id.Refcode_float_label);
        bnameEdt = rootView.findViewById(R.id.BName_edt);
        fssaiEdt = rootView.findViewById(R.id.FSSAI_No_edt);
        expiryDateLl = rootView.findViewById(R.id.expiryDate_LL);
        dateTv = rootView.findViewById(R.id.etDate);
        alreadyRegisteredTv = rootView.findViewById(R.id.Already_Registered_tv);
        resendOtpTv = rootView.findViewById(R.id.Resend_OTP_tv);
        nextBtn = rootView.findViewById(R.id.Next_btn);
        submitBtn = rootView.findViewById(R.id.Submit_btn);
        loginLl = rootView.findViewById(R.id.Login_LL);
        verificationLl = rootView.findViewById(R.id.Verification_LL);
        // Start on the details panel; signUp's success handler later hides it and shows the OTP
        // panel.
        loginLl.setVisibility(View.VISIBLE);
        verificationLl.setVisibility(View.GONE);
        //check for existing user ie Business or Individual


        if (custType.equals("B")) {
            mobileEdt.setText(getResources().getString(R.string.countrycode) + " " + AppConstants.mobileNumber);
            mobileEdt.setFocusable(false);
            mobileEdt.setEnabled(false);
            passwordLabel.setVisibility(View.GONE);
            alreadyRegisteredTv.setVisibility(View.GONE);


        } else {
            // Individual mode seeds the field with only the country code and a space, then puts
            // the cursor after it so typing appends the number.
            mobileEdt.setText("");
            mobileEdt.setFocusableInTouchMode(true);
            mobileEdt.setEnabled(true);
            String countryCode = getResources().getString(R.string.countrycode);
            mobileEdt.setText(countryCode + " ");
            Selection.setSelection(mobileEdt.getText(), mobileEdt.getText().length());

            // keep the country code prefix in front of the typed number
            mobileEdt.addTextChangedListener(new TextWatcher() {
                // Snapshot of the whole field taken before every edit, so the last valid text can
                // be restored.
                private String previousText;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    previousText = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // If an edit removed or altered the prefix, the previous text is restored.
                    // That setText fires this watcher again, but the restored text starts with the
                    // code, so the second pass does nothing and the cycle ends.
                    if (!s.toString().startsWith(countryCode)) {
                        mobileEdt.setText(previousText);
                        Selection.setSelection(mobileEdt.getText(), mobileEdt.getText().length());
                    }
                }
            });

            dateTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DatePickerFragment();
                    // The picker is shown with an android.app.FragmentTransaction from the
                    // activity's platform FragmentManager, not from the support manager that hosts
                    // this fragment.
                    FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                    DatePickerFragment.newInstance(v).show(transaction, "DatePicker");
                }
            });
            passwordLabel.setVisibility(View.VISIBLE);
            alreadyRegisteredTv.setVisibility(View.VISIBLE);

        }

        // Both modes share one layout: the referral input is shown, and the GST, PAN, FSSAI,
        // expiry and business-name inputs are hidden, though signUp still reads the GST and PAN
        // text.
        refcodeEdt.setVisibility(View.VISIBLE);
        panEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Today's date from AppUtils fills the date view; the picker listener above may later
        // replace it.
        date = AppUtils.getCurrentDate();
        dateTv.setText(date);
        bnameEdt.setVisibility(View.GONE);
        bnameLabel.setVisibility(View.GONE);
        gstEdt.setVisibility(View.GONE);
        panEdt.setVisibility(View.GONE);
        gstLabel.setVisibility(View.GONE);
        panLabel.setVisibility(View.GONE);
        fssaiEdt.setVisibility(View.GONE);
        expiryDateLl.setVisibility(View.GONE);
        fssaiLabel.setVisibility(View.GONE);
        // The name field is cleared and re-enabled on every view creation, so a re-created view
        // starts empty.
        nameEdt.setText("");
        nameEdt.setHint("Name*");
        nameEdt.setEnabled(true);
        nameEdt.setFocusableInTouchMode(true);
        gstEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Forces upper case. setText re-enters this method, but the text then equals its
                // upper-case form, so it stops after one pass. For example, typing "ab" becomes
                // "AB" with the cursor moved to the end.
                if (!text.equals(text.toUpperCase())) {
                    String txt = text.toUpperCase();
                    gstEdt.setText(txt);
                    gstEdt.setSelection(gstEdt.getText().length());
                }
            }
        });


        panEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Same one-pass upper-casing as the GST field, applied to PAN.
                if (!text.equals(text.toUpperCase())) {
                    String txt = text.toUpperCase();
                    panEdt.setText(txt);
                    panEdt.setSelection(panEdt.getText().length());
                }
            }
        });

        // The keyboard Done action here runs the same chain as the Next button: hide the keyboard,
        // check connectivity, validate the referral, then signUp. Returning false leaves the
        // default editor handling in place.
        panEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideKeyboard(rootView, getActivity());
                    if (AppUtils.isNetworkAvailable(getActivity())){
                        if (validateReferral()) {
                            signUp();
                        }
                    } else {
                        AppUtils.showAlert("Network Error", "No internet connection. Please connect to internet and try again.", getActivity());
                    }
                }
                return false;
            }
        });

        // Done on the referral field triggers the same sign-up chain as the PAN field and the Next
        // button.
        refcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideKeyboard(rootView, getActivity());
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        if (validateReferral()) {
                            signUp();
                        }
                    } else {
                        AppUtils.showAlert("Network Error", "No internet connection. Please connect to internet and try again.", getActivity());
                    }
                }
                return false;
            }
        });

        // Next starts step one: signUp runs only when the network is reachable and the referral
        // code passes validateReferral.
        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    if (validateReferral()) {
                        signUp();
                    }
                } else {
                    AppUtils.showAlert("Network Error", "No internet connection. Please connect to internet and try again.", getActivity());
                }
            }
        });

        alreadyRegisteredTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MainActivity) getActivity()).showFragment(new LoginFragment());
            }
        });
        // Done on the OTP field submits step two; validateOtp must pass before verifyOtp sends
        // anything.
        otpEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideKeyboard(rootView, getActivity());

                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        if (validateOtp()) {
                            // Submit OTP
                            verifyOtp();
                        }
                    } else {
                        AppUtils.showAlert("Network Error", "No internet connection. Please connect to internet and try again.", getActivity());
                    }
                }
                return false;
            }
        });
        // Submit mirrors the OTP Done action, without hiding the keyboard first.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    if (validateOtp()) {
                        // Submit OTP
                        verifyOtp();
                    }

                } else {
                    AppUtils.showAlert("Network Error", "No internet connection. Please connect to internet and try again.", getActivity());
                }
            }
        });


        resendOtpTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    // Passes the field text with the store parameters appended; resendOtp keeps
                    // only characters 6 to 15 of this string.
                    resendOtp(mobileEdt.getText().toString() + AppConstants.buildParams(AppConstants.storeNo, AppConstants.storeKey));
                } else {
                    AppUtils.showAlert("Network Error", "No internet connection. Please connect to internet and try again.", getActivity());
                }
            }
        });
        return rootView;
    }


    /**
     * Runs before onCreateView, so custType is already set when the layout branches on it; it is
     * only assigned when arguments were supplied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            custType = getArguments().getString("cust_type");
        }
    }

    /**
     * Hides the activity's search action while this screen is shown; this runs because
     * setHasOptionsMenu(true) was called.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_search).setVisible(false);
    }

    /**
     * Step two: posts the typed OTP with the extracted mobile number and login type. On a true
     * status it moves business users to the outlet list and other users to login, and otherwise it
     * shows the server's message.
     */
    public void verifyOtp() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.PleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Characters 6 to 15 are taken as the number. If the country code and its space fill the
        // first six characters, a ten-digit number makes the text exactly 16 long, and this yields
        // just those ten digits.
        mobileNo = mobileEdt.getText().toString().substring(6, 16);

        JSONObject customerIdateVerifyOtpInputObj = new JSONObject();
        try {
            customerIdateVerifyOtpInputObj.put("Mobile_No", mobileNo.trim());
            customerIdateVerifyOtpInputObj.put("otp", otpEdt.getText().toString().trim());
            customerIdateVerifyOtpInputObj.put("Login_Type", AppConstants.loginType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is the domain string followed by the CheckOTP path, both from string
        // resources.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, getString(R.string.domain_name) + getString(R.string.CheckOTP), customerIdateVerifyOtpInputObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                progressDialog.dismiss();
                if (response != null) {
                    try {
                        // getString throws JSONException when "status" is absent; the catch below
                        // only prints it, and the dialog has already been dismissed.
                        if (response.getString("status").equals("true")) {
                            // Business mode means an outlet was being added to an existing
                            // account, so success goes to ChangeOutletFragment rather than to
                            // login.
                            if (custType.equals("B")) {
                                Log.d("-----", "---outlet_NamesBeforeAdding" + AppConstants.outletNames.toString());
                                Log.d("-----", "---outlet_NamesAfterAdding" + AppConstants.outletNames.toString());
                                AppUtils.showToast(getString(R.string.OutletAdded), getActivity());
                                ((MainActivity) getActivity()).showFragment(new ChangeOutletFragment());
                            } else {
                                AppUtils.hideKeyboard(rootView, getActivity());
                                AppUtils.showToast(getString(R.string.UserRegistered), getActivity());
                                ((MainActivity) getActivity()).showFragment(new LoginFragment());
                            }
                        } else {
                            AppUtils.hideKeyboard(rootView, getActivity());
                            // The server's message is preferred, and the fixed text is used only
                            // when "message" is missing.
                            AppUtils.showAlert("Error", response.optString("message", "Your number is already registered with us."), getActivity());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showAlert("Error", "Sorry, Something went wrong. Please try again later!", getActivity());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    progressDialog.dismiss();
                    VolleyLog.e("TAG", "Error: " + error.getMessage());
                    // Volley's NoConnectionError extends NetworkError, so a missing connection is
                    // caught by this first branch and shown with the NetworkError text.
                    if (error instanceof NetworkError) {
                        AppUtils.showAlert("Error", getString(R.string.NetworkError), getActivity());
                    } else if (error instanceof ServerError) {
                        AppUtils.showAlert("Error", getString(R.string.ServerError), getActivity());
                    } else if (error instanceof AuthFailureError) {
                    } else if (error instanceof ParseError) {
                        AppUtils.showAlert("Error", getString(R.string.ServerError), getActivity());
                    } else if (error instanceof NoConnectionError) {
                        AppUtils.showAlert("Error", getString(R.string.NoConnectionError), getActivity());
                    } else if (error instanceof TimeoutError) {
                        AppUtils.showAlert("Error", getString(R.string.NoConnectionError), getActivity());
                    }
                } catch (Exception e) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Every request from this screen sends the same headers supplied by
                // AppUtils.getAuthHeaders.
                return AppUtils.getAuthHeaders();
            }
        };
        // A 50000 ms initial timeout, one retry and a backoff multiplier of 1.0 give up to two
        // attempts of about 50 seconds each before the error listener runs.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        // Caching is off, so each sign-up or OTP call reaches the server.
        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * The referral code is optional: empty text passes. Otherwise it must be exactly four
     * characters and not "0000". For example, "" passes, "0042" passes, "12" fails and "0000"
     * fails, and each failure shows an alert.
     */
    public boolean validateReferral() {
        boolean valid = true;
        try {
            if (refcodeEdt.getText().toString().length() > 0) {
                if (refcodeEdt.getText().toString().length() != 4 || refcodeEdt.getText().toString().equals("0000")) {
                    AppUtils.showAlert(getString(R.string.Error), getString(R.string.ReferralError), getActivity());
                    valid = false;
                    return valid;
                }
            }
        } catch (Exception e) {
        }
        return valid;
    }

    /**
     * The OTP must be exactly four characters; an empty string already fails the length test. For
     * example, "123" or "12345" is rejected with an alert.
     */
    public boolean validateOtp() {
        boolean valid = true;
        try {
            if (otpEdt.getText().toString().equals("") || otpEdt.getText().toString().length() != 4) {
                AppUtils.showAlert(getString(R.string.Error), getString(R.string.OTPError), getActivity());
                valid = false;
                return valid;
            }
        } catch (Exception e) {
        }

        return valid;
    }

    /**
     * Step one: builds the cust_details payload from the form and posts it. On a true status it
     * switches to the OTP panel, and on any other status it sends the user to account activation.
     */
    public void signUp() {
        // Rejects text shorter than 16 characters before the dialog opens, which also keeps the
        // substring call below within range.
        if (mobileEdt.getText().toString().length() < 16) {
            AppUtils.showAlert("Error", getString(R.string.PhoneError), getActivity());
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.PleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        mobileNo = mobileEdt.getText().toString().substring(6, 16);
        JSONObject fso_retailer_signup_InputObj = new JSONObject();
        JSONObject cust_details = new JSONObject();
        JSONArray mapping = new JSONArray();
        try {
            // For business mode the account holder's name comes from the session and the typed
            // name becomes the outlet name; for "I" both fields take the typed name.
            if (custType.equals("B")) {
                cust_details.put("name", session.getUserName().trim());
                cust_details.put("outlet_name", nameEdt.getText().toString().trim());
            }
            if (custType.equals("I")) {
                cust_details.put("name", nameEdt.getText().toString().trim());
                cust_details.put("outlet_name", nameEdt.getText().toString().trim());
            }
            custType.equals("B");
            custType.equals("I");

            // The mobile number is the same for both modes. Business mode hashes a constant,
            // because its password field is hidden, and other modes hash the typed password with
            // AppUtils.md5Hash.
            if (custType.equals("B")) {
                cust_details.put("mobile", mobileNo.trim());
                cust_details.put("password", AppUtils.md5Hash("1234"));

            } else {
                cust_details.put("mobile", mobileNo.trim());
                cust_details.put("password", AppUtils.md5Hash(passwordEdt.getText().toString()));
            }
            // The remaining fields are fixed or read from the form, session and AppConstants:
            // channel "M", login_type "Self", empty license fields, and the referral text as
            // typed.
            cust_details.put("gstin", gstEdt.getText().toString().trim());
            cust_details.put("pan", panEdt.getText().toString().trim());
            cust_details.put("channel", "M");
            cust_details.put("cust_type", custType);
            cust_details.put("fsono", "");
            cust_details.put("custno", session.getCustomerNo());
            cust_details.put("store_no", AppConstants.storeNo);
            cust_details.put("licenseno", "");
            cust_details.put("license_expiry_date", "");
            cust_details.put("login_type", "Self");
            cust_details.put("ref_code", refcodeEdt.getText().toString());
            // mapping is sent as an empty JSON array.
            cust_details.put("mapping", mapping);


            // The server expects the customer fields nested under a single "cust_details" key.
            fso_retailer_signup_InputObj.put("cust_details", cust_details);
            Log.d("-----", "-----fso_retailer_signup_inputObj in UserSignUpFragment:" + fso_retailer_signup_InputObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, getString(R.string.domain_name) + getString(R.string.fso_retailer_signup), fso_retailer_signup_InputObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                progressDialog.dismiss();
                if (response != null) {
                    try {
                        // Success means an OTP was sent, so the details panel is hidden and the
                        // verification panel shown; the OTP is then submitted through verifyOtp.
                        if (response.getString("status").equals("true")) {
                            AppUtils.hideKeyboard(rootView, getActivity());
                            AppUtils.showToast(getString(R.string.OTPSent), getActivity());
                            loginLl.setVisibility(View.GONE);
                            verificationLl.setVisibility(View.VISIBLE);
                        } else {
                            AppUtils.hideKeyboard(rootView, getActivity());
                            // Any non-true status is treated as an existing but inactive account.
                            // The details panel stays visible, and the user is sent to
                            // ActivateAccountFragment with a message that matches the mode.
                            loginLl.setVisibility(View.VISIBLE);
                            verificationLl.setVisibility(View.GONE);
                            if (custType.equals("B")) {
                                AppUtils.showAlert("Error", "This outlet has already been added but not activated yet. Please re-activate your account to activate this outlet.", getActivity());
                                ((MainActivity) getActivity()).showFragment(new ActivateAccountFragment());
                            } else {
                                AppUtils.showAlert("Error", "You are a registered customer but your account has not been activated yet. Please activate your account.", getActivity());
                                ((MainActivity) getActivity()).showFragment(new ActivateAccountFragment());
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null response body gets a generic alert, and the panels are left as they
                    // were.
                    AppUtils.showAlert("Error", "Sorry, Something went wrong. Please try again later!!!", getActivity());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    progressDialog.dismiss();
                    VolleyLog.e("TAG", "Error: " + error.getMessage());
                    if (error instanceof NetworkError) {
                        AppUtils.showAlert("Error", getString(R.string.NetworkError), getActivity());
                    } else if (error instanceof ServerError) {
                        AppUtils.showAlert("Error", getString(R.string.ServerError), getActivity());
                    } else if (error instanceof AuthFailureError) {
                    } else if (error instanceof ParseError) {
                        AppUtils.showAlert("Error", getString(R.string.ServerError), getActivity());
                    } else if (error instanceof NoConnectionError) {
                        AppUtils.showAlert("Error", getString(R.string.NoConnectionError), getActivity());
                    } else if (error instanceof TimeoutError) {
                        AppUtils.showAlert("Error", getString(R.string.NoConnectionError), getActivity());
                    }

                } catch (Exception e) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getAuthHeaders();
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Requests a fresh OTP for the number in the given string and reacts to the numeric "flag" in
     * the reply. It shares its dialog, error handling, headers and retry policy with the other two
     * requests.
     */
    public void resendOtp(String mobileno) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.PleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Only characters 6 to 15 of the passed string are kept, so anything the caller appended
        // after the number is dropped before the URL is built.
        mobileNo = mobileno.substring(6, 16);
        // A GET with no body; the number is appended directly to the Resend_Otp path.
        JsonObjectRequest jsonObjReq1 = new JsonObjectRequest(Request.Method.GET, getString(R.string.domain_name) + getString(R.string.Resend_Otp) + mobileNo, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    progressDialog.dismiss();
                    Log.d("SignActivity", response.toString());
                    // Flag "7" means the account exists but is inactive, and the user is sent to
                    // login.
                    if (response.optString("flag").equals("7")) {
                        AppUtils.showAlert("Error", response.optString("message", "You are a registered customer but your account has not been activatied yet. Please activate your account."), getActivity());
                        ((MainActivity) getActivity()).showFragment(new LoginFragment());
                    } else if (response.optString("flag").equals("2")) {
                        AppUtils.showAlert("Error", response.optString("message", "User is not registered. Please sign up."), getActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("cust_type", "I");
                        ((MainActivity) getActivity()).showFragmentWithArgs(new UserSignUpFragment(), bundle);
                    } else if (response.optString("flag").equals("0")) {
                        AppUtils.showAlert("", "OTP has been sent on your mobile number.", getActivity());
                    } else {
                        // optString returns an empty string for a missing flag, so replies without
                        // a flag land in this branch and show the server message or the fallback
                        // text.
                        AppUtils.showAlert("Error", response.optString("message", "Sorry something wrong otp.try again!"), getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    progressDialog.dismiss();
                    VolleyLog.e("TAG", "Error: " + error.getMessage());
                    if (error instanceof NetworkError) {
                        AppUtils.showAlert("Error", getString(R.string.NetworkError), getActivity());
                    } else if (error instanceof ServerError) {
                        AppUtils.showAlert("Error", getString(R.string.ServerError), getActivity());
                    } else if (error instanceof AuthFailureError) {
                    } else if (error instanceof ParseError) {
                        AppUtils.showAlert("Error", getString(R.string.ServerError), getActivity());
                    } else if (error instanceof NoConnectionError) {
                        AppUtils.showAlert("Error", getString(R.string.NoConnectionError), getActivity());
                    } else if (error instanceof TimeoutError) {
                        AppUtils.showAlert("Error", getString(R.string.NoConnectionError), getActivity());
                    }
                } catch (Exception e2) {
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getAuthHeaders();
            }
        };
        // Same two-attempt, 50-second policy and no caching as the sign-up and OTP requests.
        jsonObjReq1.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        jsonObjReq1.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq1);


    }

    /**
     * The toolbar title is set on every resume, because the host activity shares one toolbar
     * between fragments; it uses the add-outlet title in business mode and the customer sign-up
     * title otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (custType.equals("B")) {
            ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.AddNewOutlet));
        } else {
            ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.CustomerSignUp));
        }
    }
}
