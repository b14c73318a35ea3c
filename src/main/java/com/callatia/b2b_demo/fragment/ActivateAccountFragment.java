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

/**
 * Activates an account by mobile number in two steps. First an OTP is requested and the activation
 * layout switches to the verification layout. Then the number and OTP are posted for checking.
 */
public class ActivateAccountFragment extends android.support.v4.a.j {

    private View rootView;
    NavigationView navigationView;
    /**
     * A value of 1 means a first request, which switches to the verification layout on success. A
     * value of 0 means a resend, which only shows an alert. The response handler reads it when the
     * reply arrives, so a later tap can change it first.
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
    public View a(LayoutInflater inflater,
                  final ViewGroup container,
                  final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_activate_account, container, false);

        navigationView = (NavigationView) k().findViewById(R.id.navigation_view);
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

        mobileEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideKeyboard(v, k());
                    String title;
                    String message;
                    if (AppUtils.isNetworkAvailable(k())) {
                        // The length is checked before trimming. A 10-character entry with spaces
                        // passes and is sent shortened.
                        if (mobileEditText.getText().toString().length() == 10) {
                            otpRequestType = 1;
                            // The number is placed in the URL path with a suffix appended, without
                            // encoding.
                            requestOtp(mobileEditText.getText().toString().trim() + AppConstants.buildUrlSuffix(AppConstants.URL_SUFFIX_KEY, AppConstants.URL_SUFFIX_VALUE));
                            return false;
                        } else {
                            title = a(R.string.Error);
                            message = a(R.string.PhoneError);
                        }
                    } else {
                        title = "Network Error";
                        message = "No internet connection. Please connect to internet and try again.";
                    }
                    AppUtils.showAlert(title, message, k());
                }
                return false;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AppUtils.hideKeyboard(v, k());
                String title;
                String message;
                if (AppUtils.isNetworkAvailable(k())) {
                    if (mobileEditText.getText().toString().length() == 10) {
                        otpRequestType = 1;
                        requestOtp(mobileEditText.getText().toString().trim() + AppConstants.buildUrlSuffix(AppConstants.URL_SUFFIX_KEY, AppConstants.URL_SUFFIX_VALUE));
                        return;
                    } else {
                        title = a(R.string.Error);
                        message = a(R.string.PhoneError);
                    }
                } else {
                    title = "Network Error";
                    message = "No internet connection. Please connect to internet and try again.";
                }
                AppUtils.showAlert(title, message, k());
            }
        });

        alreadyRegisteredText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) k()).loadFragment(new LoginFragment());
            }
        });


        otpEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideKeyboard(v, k());
                    if (AppUtils.isNetworkAvailable(k())) {
                        if (isInputValid()) {
                            verifyOtp();
                        }
                    } else {
                        AppUtils.showAlert("Network Error", "No internet connection. Please connect to internet and try again.", k());
                    }
                }
                return false;
            }
        });

        otpSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtils.isNetworkAvailable(k())) {
                    if (isInputValid()) {
                        verifyOtp();
                    }
                } else {
                    AppUtils.showAlert("Network Error", "No internet connection. Please connect to internet and try again.", k());
                }
            }
        });

        resendOtpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(k())) {
                    otpRequestType = 0;
                    // A resend skips the 10-digit check, so it sends whatever is in the field,
                    // untrimmed.
                    requestOtp(mobileEditText.getText().toString() + AppConstants.buildUrlSuffix(AppConstants.URL_SUFFIX_KEY, AppConstants.URL_SUFFIX_VALUE));
                } else {
                    AppUtils.showAlert("Network Error", "No internet connection. Please connect to internet and try again.", k());
                }
            }
        });

        return rootView;
    }


    public void verifyOtp() {
        final ProgressDialog progressDialog = new ProgressDialog(k());
        // Showing progress dialog before making http request
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(a(R.string.PleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Mobile_No", mobileEditText.getText().toString().trim());
            jsonObject.put("otp", otpEditText.getText().toString().trim());
            jsonObject.put("Login_Type", AppConstants.LOGIN_TYPE);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A POST with a JSON body. A "status" string equal to "true" means activated. Any other
        // status returns the user to the number entry layout.
        com.android.a.a.m jsObjRequest = new com.android.a.a.m(1,
                a(R.string.domain_name) + a(R.string.CheckOTP), jsonObject,
                new com.android.a.p.b_2<JSONObject>() {

                    @Override
                    public void a(JSONObject response) {
                        progressDialog.dismiss();
                        if (response != null) {
                            try {
                                if (response.getString("status").equals("true")) {
                                    AppUtils.hideKeyboard(rootView, k());
                                    AppUtils.showMessage(ActivateAccountFragment.this.a(R.string.AccountActivated), k());
                                    ((MainActivity) k()).loadFragment(new LoginFragment());
                                } else {
                                    AppUtils.hideKeyboard(rootView, k());
                                    activationLayout.setVisibility(View.VISIBLE);
                                    verificationLayout.setVisibility(View.GONE);
                                    AppUtils.showAlert("Error", "Your number is already activated.", k());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppUtils.showAlert("Error", "Sorry, Something went wrong. Please try again later!", k());
                        }
                    }
                }, new com.android.a.p.a_2() {

            @Override
            public void a(com.android.a.u error) {
                try {
                    progressDialog.dismiss();
                    com.android.a.v.c("TAG", "Error: " + error.getMessage());
                    String message;

                    // Error types are mapped to user messages. The a_2 type and any unlisted type
                    // return without an alert, leaving only the dismissed dialog.
                    if (error instanceof com.android.a.j) {
                        message = ActivateAccountFragment.this.a(R.string.NetworkError);
                    } else if (error instanceof com.android.a.s) {
                        message = ActivateAccountFragment.this.a(R.string.ServerError);
                    } else if (error instanceof com.android.a.a_2) {
                        return;
                    } else if (error instanceof com.android.a.m) {
                        message = ActivateAccountFragment.this.a(R.string.ServerError);
                    } else if (error instanceof com.android.a.l) {
                        message = ActivateAccountFragment.this.a(R.string.NoConnectionError);
                    } else if (error instanceof com.android.a.t) {
                        message = ActivateAccountFragment.this.a(R.string.NoConnectionError);
                    } else {
                        return;
                    }
                    AppUtils.showAlert("Error", message, k());
                } catch (Exception e) {

                }
            }
        }) {
            @Override
            public Map<String, String> g() {
                return AppUtils.getRequestHeaders();
            }
        };
        // The timeout is 50000 ms with one retry and a backoff multiplier of 1.0, so a second try
        // also waits 50 s.
        jsObjRequest.a(new com.android.a.e(50000, 1, 1.0f));
        // Disabling the shouldCache flag
        jsObjRequest.a(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    public void requestOtp(String mobileNumber) {

        final ProgressDialog progressDialog = new ProgressDialog(k());
        // Showing progress dialog before making http request
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(a(R.string.PleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A GET with no body. The reply's "flag" decides the outcome. "7" goes to login, and "2"
        // opens sign-up with cust_type "I". "0" means the OTP was sent. Anything else shows the
        // server message or a fallback text.
        com.android.a.a.m jsObjRequest = new com.android.a.a.m(0,
                a(R.string.domain_name) + a(R.string.Resend_Otp) + mobileNumber, null,
                new com.android.a.p.b_2<JSONObject>() {

                    @Override
                    public void a(JSONObject response) {
                        try {
                            progressDialog.dismiss();
                            // A null response would throw here. The catch below swallows it, after
                            // the dialog is closed.
                            Log.d("SignActivity", response.toString());

                            if (response.optString("flag").equals("7")) {
                                AppUtils.hideKeyboard(rootView, k());
                                AppUtils.showAlert("Error", response.optString("message", "Incorrect OTP. Your number is not activated."), k());
                                ((MainActivity) k()).loadFragment(new LoginFragment());
                            } else if (response.optString("flag").equals("2")) {
                                AppUtils.hideKeyboard(rootView, k());
                                AppUtils.showAlert("Error", "Your number is not registered with us. Please provide following details to proceed with registration.", k());
                                Bundle bundle = new Bundle();
                                bundle.putString("cust_type", "I");
                                ((MainActivity) k()).loadFragmentWithArgs(new UserSignUpFragment(), bundle);
                            } else {
                                if (response.optString("flag").equals("0")) {
                                    AppUtils.hideKeyboard(rootView, k());
                                    if (otpRequestType == 1) {
                                        activationLayout.setVisibility(View.GONE);
                                        verificationLayout.setVisibility(View.VISIBLE);
                                        AppUtils.showMessage("OTP has been sent on your mobile number.", k());
                                    } else {
                                        AppUtils.showAlert("", "OTP has been sent on your mobile number.", k());
                                    }
                                } else {
                                    AppUtils.showAlert("Error", response.optString("message", "Sorry something wrong otp.try again!"), k());
                                }

                            }
                        } catch (Exception r) {
                            r.printStackTrace();
                        }
                    }
                }, new com.android.a.p.a_2() {

            @Override
            public void a(com.android.a.u error) {
                try {
                    progressDialog.dismiss();
                    com.android.a.v.c("TAG", "Error: " + error.getMessage());
                    String message;
                    if (error instanceof com.android.a.j) {
                        message = ActivateAccountFragment.this.a(R.string.NetworkError);
                    } else if (error instanceof com.android.a.s) {
                        message = ActivateAccountFragment.this.a(R.string.ServerError);
                    } else if (error instanceof com.android.a.a_2) {
                        return;
                    } else if (error instanceof com.android.a.m) {
                        message = ActivateAccountFragment.this.a(R.string.ServerError);
                    } else if (error instanceof com.android.a.l) {
                        message = ActivateAccountFragment.this.a(R.string.NoConnectionError);
                    } else if (error instanceof com.android.a.t) {
                        message = ActivateAccountFragment.this.a(R.string.NoConnectionError);
                    } else {
                        return;
                    }

                    AppUtils.showAlert("Error", message, k());
                } catch (Exception e) {

                }
            }

        }) {
            @Override
            public Map<String, String> g() {
                return AppUtils.getRequestHeaders();
            }
        };
        jsObjRequest.a(new com.android.a.e(50000, 1, 1.0f));
        // Disabling the shouldCache flag
        jsObjRequest.a(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    public boolean isInputValid() {
        try {
            String title;
            String message;

            // The OTP must be exactly 4 characters and the mobile number exactly 10, both
            // untrimmed. Only the first failing check is shown in an alert.
            if (otpEditText.getText().toString().equals("") || otpEditText.getText().toString().length() != 4) {
                title = a(R.string.Error);
                message = a(R.string.OTPError);
            } else if (mobileEditText.getText().toString().equals("") || mobileEditText.getText().toString().length() != 10) {
                title = a(R.string.Error);
                message = a(R.string.PhoneError);
            } else {
                return true;
            }
            AppUtils.showAlert(title, message, k());
        } catch (Exception e) {

        }
        return false;
    }



    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // Each time the activity is created, the fragment starts on the number-entry layout, even
        // if the OTP step was showing before.
        activationLayout.setVisibility(View.VISIBLE);
        verificationLayout.setVisibility(View.GONE);
    }

    @Override
    public void u() {
        super.u();
        ((MainActivity) k()).setToolbarTitle(a(R.string.AccountActivation));
    }
}
