/*
 * Runs a two-step account activation screen. The user enters a 10-digit mobile number, and the
 * fragment sends a GET request for an OTP. When the reply's flag is "0", it swaps the activation
 * layout for the verification layout so the OTP can be entered. The OTP, number and login type are
 * then POSTed, and a status of "true" sends the user to the login screen. Both requests share the
 * same retry policy, disabled caching, auth headers and mapping of Volley error types to alerts.
 * The otpRequestType field is set just before each OTP request and tells the response handler
 * whether to switch layouts or only show an alert.
 */
package com.callatia.b2b_demo.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.s244_myfamilymart.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateAccountFragment extends android.support.v4.app.Fragment {

    private View rootView;
    NavigationView navigationView;
    /**
     * 1 marks a first OTP request from the number-entry controls and 0 marks a resend. The
     * requestOtp response handler reads it on a "0" flag to choose between switching to the
     * verification layout and showing an alert only.
     */
    int otpRequestType = 1;
    Button submitButton;
    Button otpSubmitButton;
    EditText mobileEditText;
    EditText otpEditText;
    TextView alreadyRegisteredText;
    TextView resendOtpText;
    LinearLayout activationLayout;
    LinearLayout verificationLayout;
    TextInputLayout mobileInputLayout;

    @Override
    public View onCreateView(LayoutInflater inflater,
                  final ViewGroup container,
                  final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_activate_account, container, false);

        // The navigation drawer belongs to the host activity, so it is looked up through
        // getActivity() rather than rootView, and its ActiveUser entry is made visible while this
        // screen is built.
        navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
        navigationView.getMenu().findItem(R.id.ActiveUser).setVisible(true);

        alreadyRegisteredText = (TextView) rootView.findViewById(R.id.Already_Registered_tv);
        resendOtpText = (TextView) rootView.findViewById(R.id.Resend_OTP_tv);
        otpEditText = (EditText) rootView.findViewById(R.id.OTP_edt);
        otpSubmitButton = (Button) rootView.findViewById(R.id.Submit_btn);
        activationLayout = (LinearLayout) rootView.findViewById(R.id.Activation_LL);
        verificationLayout = (LinearLayout) rootView.findViewById(R.id.Verification_LL);
        submitButton = (Button) rootView.findViewById(R.id.btnsubmit);
        mobileEditText = (EditText) rootView.findViewById(R.id.etmobile);
        mobileInputLayout = (TextInputLayout) rootView.findViewById(R.id.float_label_etregmobile);

        // The keyboard's Done key on the number field repeats exactly the checks and request of
        // the submit button below.
        mobileEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideKeyboard(v, getActivity());
                    String title;
                    String message;
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        // The length check counts the raw text, including any spaces, while the
                        // value sent is trimmed. A 10-character entry with a leading space
                        // therefore passes here but sends 9 digits.
                        if (mobileEditText.getText().toString().length() == 10) {
                            otpRequestType = 1;
                            // requestOtp receives the whole URL tail: the number followed by the
                            // extra query parameters that AppConstants.buildParams builds from the
                            // suffix key and value.
                            requestOtp(mobileEditText.getText().toString().trim() + AppConstants.buildParams(AppConstants.URL_SUFFIX_KEY, AppConstants.URL_SUFFIX_VALUE));
                            // Both paths return false, so the Done action is never marked as
                            // consumed and the editor's default handling still runs.
                            return false;
                        } else {
                            title = getString(R.string.Error);
                            message = getString(R.string.PhoneError);
                        }
                    } else {
                        title = "Network Error";
                        message = "No internet connection. Please connect to internet and try again.";
                    }
                    // Reached only on a wrong length or when there is no network, because a
                    // successful request returns earlier.
                    AppUtils.showAlert(title, message, getActivity());
                }
                return false;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AppUtils.hideKeyboard(v, getActivity());
                String title;
                String message;
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    // A 10-character number resets otpRequestType to 1 so that a "0" flag in the
                    // reply moves the screen to the verification layout.
                    if (mobileEditText.getText().toString().length() == 10) {
                        otpRequestType = 1;
                        requestOtp(mobileEditText.getText().toString().trim() + AppConstants.buildParams(AppConstants.URL_SUFFIX_KEY, AppConstants.URL_SUFFIX_VALUE));
                        return;
                    } else {
                        title = getString(R.string.Error);
                        message = getString(R.string.PhoneError);
                    }
                } else {
                    title = "Network Error";
                    message = "No internet connection. Please connect to internet and try again.";
                }
                AppUtils.showAlert(title, message, getActivity());
            }
        });

        // Goes straight to the login screen without any request.
        alreadyRegisteredText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).loadFragment(new LoginFragment());
            }
        });


        // The Done key on the OTP field validates both fields through isInputValid, which shows
        // its own alert on failure, so no alert is needed here for invalid input.
        otpEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideKeyboard(v, getActivity());
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        if (isInputValid()) {
                            verifyOtp();
                        }
                    } else {
                        AppUtils.showAlert("Network Error", "No internet connection. Please connect to internet and try again.", getActivity());
                    }
                }
                return false;
            }
        });

        otpSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtils.isNetworkAvailable(getActivity())) {
                    if (isInputValid()) {
                        verifyOtp();
                    }
                } else {
                    AppUtils.showAlert("Network Error", "No internet connection. Please connect to internet and try again.", getActivity());
                }
            }
        });

        // A resend sets otpRequestType to 0, so a "0" flag shows an alert and leaves the
        // verification layout in place. It sends the number field's text as it stands, untrimmed.
        resendOtpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    otpRequestType = 0;
                    requestOtp(mobileEditText.getText().toString() + AppConstants.buildParams(AppConstants.URL_SUFFIX_KEY, AppConstants.URL_SUFFIX_VALUE));
                } else {
                    AppUtils.showAlert("Network Error", "No internet connection. Please connect to internet and try again.", getActivity());
                }
            }
        });

        return rootView;
    }


    /**
     * POSTs the mobile number, OTP and login type to the CheckOTP endpoint. The non-cancellable
     * dialog stays up until either the response listener or the error listener dismisses it.
     */
    public void verifyOtp() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // Showing progress dialog before making http request
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.PleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // If a put throws JSONException, the trace is printed and the request still goes out with
        // whatever keys were added before the failure.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Mobile_No", mobileEditText.getText().toString().trim());
            jsonObject.put("otp", otpEditText.getText().toString().trim());
            jsonObject.put("Login_Type", AppConstants.loginType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        com.android.volley.toolbox.JsonObjectRequest jsObjRequest = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST,
                getString(R.string.domain_name) + getString(R.string.CheckOTP), jsonObject,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        if (response != null) {
                            try {
                                // Android's JSONObject.getString coerces the value to a string, so
                                // both a "true" string and a boolean true match. A missing status
                                // key throws JSONException, which is printed below, and no alert
                                // is shown because the dialog is already gone.
                                if (response.getString("status").equals("true")) {
                                    AppUtils.hideKeyboard(rootView, getActivity());
                                    AppUtils.showToast(ActivateAccountFragment.this.getString(R.string.AccountActivated), getActivity());
                                    ((MainActivity) getActivity()).loadFragment(new LoginFragment());
                                } else {
                                    AppUtils.hideKeyboard(rootView, getActivity());
                                    // A wrong OTP sends the user back to the number-entry layout,
                                    // so a new OTP must be requested before another try.
                                    activationLayout.setVisibility(View.VISIBLE);
                                    verificationLayout.setVisibility(View.GONE);
                                    AppUtils.showAlert("Error", "Incorrect OTP. Your number is not activated.", getActivity());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppUtils.showAlert("Error", "Sorry, Something went wrong. Please try again later!", getActivity());
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Every step sits inside a try that swallows exceptions. For example, getString
                // throws IllegalStateException if the fragment has been detached by the time the
                // error arrives, and that ends the handler silently.
                try {
                    progressDialog.dismiss();
                    com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                    String message;

                    // Error types are mapped to user messages. The AuthFailureError type and any unlisted type
                    // return without an alert, leaving only the dismissed dialog.
                    if (error instanceof com.android.volley.NetworkError) {
                        message = ActivateAccountFragment.this.getString(R.string.NetworkError);
                    } else if (error instanceof com.android.volley.ServerError) {
                        message = ActivateAccountFragment.this.getString(R.string.ServerError);
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        return;
                    } else if (error instanceof com.android.volley.ParseError) {
                        message = ActivateAccountFragment.this.getString(R.string.ServerError);
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        message = ActivateAccountFragment.this.getString(R.string.NoConnectionError);
                    } else if (error instanceof com.android.volley.TimeoutError) {
                        message = ActivateAccountFragment.this.getString(R.string.NoConnectionError);
                    } else {
                        return;
                    }
                    AppUtils.showAlert("Error", message, getActivity());
                } catch (Exception e) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Each request attaches the headers returned by AppUtils.getAuthHeaders.
                return AppUtils.getAuthHeaders();
            }
        };
        // The policy allows a 50000 ms first timeout, one retry and a backoff multiplier of 1.0.
        // Volley grows the timeout by timeout × multiplier, so the retry gets 50000 + 50000 × 1.0
        // = 100000 ms.
        jsObjRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));
        // Disabling the shouldCache flag
        jsObjRequest.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * The argument is appended to the domain and Resend_Otp resources to form the full GET URL, so
     * it must already carry the query suffix. The request has no body, and the reply is routed by
     * its "flag" value.
     */
    public void requestOtp(String mobileNumber) {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // Showing progress dialog before making http request
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.PleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        com.android.volley.toolbox.JsonObjectRequest jsObjRequest = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,
                getString(R.string.domain_name) + getString(R.string.Resend_Otp) + mobileNumber, null,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The dialog is dismissed inside the try, so an exception thrown later
                            // in the handler is printed only, leaving the user without a message.
                            progressDialog.dismiss();
                            Log.d("SignActivity", response.toString());

                            // The flags are tested in this order: "7" shows the server message or
                            // a default and goes to login, "2" goes to sign-up, and "0" is
                            // success. optString returns "" for a missing flag, so a reply without
                            // one falls through to the final error alert.
                            if (response.optString("flag").equals("7")) {
                                AppUtils.hideKeyboard(rootView, getActivity());
                                AppUtils.showAlert("Error", response.optString("message", "Incorrect OTP. Your number is not activated."), getActivity());
                                ((MainActivity) getActivity()).loadFragment(new LoginFragment());
                            } else if (response.optString("flag").equals("2")) {
                                AppUtils.hideKeyboard(rootView, getActivity());
                                AppUtils.showAlert("Error", "Your number is not registered with us. Please provide following details to proceed with registration.", getActivity());
                                Bundle bundle = new Bundle();
                                // The sign-up fragment receives cust_type "I" in its arguments
                                // bundle.
                                bundle.putString("cust_type", "I");
                                ((MainActivity) getActivity()).loadFragmentWithArgs(new UserSignUpFragment(), bundle);
                            } else {
                                if (response.optString("flag").equals("0")) {
                                    AppUtils.hideKeyboard(rootView, getActivity());
                                    // Only a first request (type 1) swaps layouts and shows a
                                    // toast. A resend (type 0) keeps the OTP entry visible and
                                    // shows an untitled alert.
                                    if (otpRequestType == 1) {
                                        activationLayout.setVisibility(View.GONE);
                                        verificationLayout.setVisibility(View.VISIBLE);
                                        AppUtils.showToast("OTP has been sent on your mobile number.", getActivity());
                                    } else {
                                        AppUtils.showAlert("", "OTP has been sent on your mobile number.", getActivity());
                                    }
                                } else {
                                    // The server's message is used when the reply has one,
                                    // otherwise the fixed text.
                                    AppUtils.showAlert("Error", response.optString("message", "Sorry something wrong otp.try again!"), getActivity());
                                }

                            }
                        } catch (Exception r) {
                            r.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                try {
                    // Follows the same error-to-message mapping as verifyOtp: AuthFailureError and
                    // unlisted types end with no alert, and exceptions inside are swallowed.
                    progressDialog.dismiss();
                    com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                    String message;
                    if (error instanceof com.android.volley.NetworkError) {
                        message = ActivateAccountFragment.this.getString(R.string.NetworkError);
                    } else if (error instanceof com.android.volley.ServerError) {
                        message = ActivateAccountFragment.this.getString(R.string.ServerError);
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        return;
                    } else if (error instanceof com.android.volley.ParseError) {
                        message = ActivateAccountFragment.this.getString(R.string.ServerError);
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        message = ActivateAccountFragment.this.getString(R.string.NoConnectionError);
                    } else if (error instanceof com.android.volley.TimeoutError) {
                        message = ActivateAccountFragment.this.getString(R.string.NoConnectionError);
                    } else {
                        return;
                    }

                    AppUtils.showAlert("Error", message, getActivity());
                } catch (Exception e) {

                }
            }

        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getAuthHeaders();
            }
        };
        jsObjRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));
        // Disabling the shouldCache flag
        jsObjRequest.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * The OTP must be exactly 4 characters and the number exactly 10, and only the first failing
     * check raises an alert. For example, OTP "12" with an empty number alerts about the OTP only.
     * Any exception is swallowed and the method returns false.
     */
    public boolean isInputValid() {
        try {
            String title;
            String message;

            if (otpEditText.getText().toString().equals("") || otpEditText.getText().toString().length() != 4) {
                title = getString(R.string.Error);
                message = getString(R.string.OTPError);
            } else if (mobileEditText.getText().toString().equals("") || mobileEditText.getText().toString().length() != 10) {
                title = getString(R.string.Error);
                message = getString(R.string.PhoneError);
            } else {
                return true;
            }
            AppUtils.showAlert(title, message, getActivity());
        } catch (Exception e) {

        }
        return false;
    }



    /**
     * Runs after onCreateView, so the layout fields are already bound. It resets the screen to
     * number entry each time the fragment's activity is created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activationLayout.setVisibility(View.VISIBLE);
        verificationLayout.setVisibility(View.GONE);
    }

    /**
     * Sets the toolbar title on every resume, so it is restored when returning from another
     * fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.AccountActivation));
    }
}
