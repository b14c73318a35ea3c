/*
 * Shows and edits the signed-in user's profile and lets the user change a four-character password,
 * sending each change to the server as a Volley POST that carries AppUtils.getAuthHeaders(). On
 * creation it calls loadProfile, which fills the locked profile fields and also keeps the server
 * values in fields, so the Next button can tell whether anything was edited. A full profile edit
 * runs through a fixed chain: Next asks for confirmation, sendOtp swaps the profile layout for the
 * verification layout, Submit calls verifyOtp, and only a true status there leads to
 * updateProfile, which then shows a fresh ProfileFragment. The smaller name and email form skips
 * the code check and goes straight to updateBasicProfile, which refreshes the session and the
 * activity's welcome text. AppConstants.loginType being Self, FSO or DO decides which session
 * number is sent and which name key is filled.
 */
package com.callatia.b2b_demo.fragment;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.DatePickerFragment;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.ConnectivityChecker;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.s244_myfamilymart.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for its buttons itself through onClick, which compares the clicked view with the
 * stored references. Each request method builds its own progress dialog, JSON body and Volley
 * request. No request state carries over from one call to the next apart from the fields below.
 */
public class ProfileFragment extends android.support.v4.app.Fragment implements View.OnClickListener {


    EditText emailField;
    EditText panField;
    EditText licenseField;
    EditText otpField;
    /**
     * Starts hidden after every successful loadProfile and is shown again only by the edit icon,
     * so it appears only while the profile fields are unlocked.
     */
    Button nextButton;
    Button submitOtpButton;
    /**
     * These two layouts are swapped only by a true response to sendOtp, which hides profileLayout
     * and shows verificationLayout; no method in this class swaps them back.
     */
    LinearLayout profileLayout;
    LinearLayout verificationLayout;
    Button updateButton;
    Button changePwdButton;
    NavigationView navigationView;
    /**
     * Server values from the last successful loadProfile. The Next handler compares the views
     * against them, and all of them stay null until a load succeeds.
     */
    String custName, fsoName, outletName, userNo, gstinValue, panValue, emailValue, mobileValue, licenseValue, expiryDateValue;
    /**
     * Keys for the optional arguments that onCreate copies into mParam1 and mParam2. A fragment
     * built with the plain constructor, as updateProfile does, has no arguments, so both stay
     * null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Hosting activity captured in onCreateView and used as the context for the toasts in the
     * sendOtp and updateProfile responses.
     */
    private Context mcontext;
    TextView resend_otp;
    /**
     * Expiry date display. A tap opens the date picker, loadProfile fills it, and updateProfile
     * sends its text as License_Expiry_Date exactly as shown.
     */
    TextView etDate;
    ConnectivityChecker helper;
    TextInputLayout float_oldPassword, float_newPassword, float_name, float_mobile, float_email;
    TextInputLayout BName_layout,Name_layout,MobNo_layout,EmailID_layout,GST_layout,PAN_layout,FSSAI_layout,OTP_layout;
    EditText BName_etd,Name_etd,Mobile_etd,EmailID_etd,GST_etd,PAN_etd,FSSAI_etd,OTP_etd;
    /**
     * Inputs of the basic form that updateBasicProfile serves; etnumber is prefilled from
     * AppConstants.mobileNumber and locked in onCreateView.
     */
    EditText etname, etnumber, etemail;
    ImageView edit_iv;
    /**
     * Trimmed copies of the basic form, written just before updateBasicProfile runs. That method
     * and its response read these fields rather than the views, and email must not be null there
     * because of the email.equals test.
     */
    String name, number, email;
    /**
     * The passwords as typed in the change-password dialog; only their AppUtils.md5Hash results
     * are passed to changePassword.
     */
    String Str_oldpwd, Str_newpwd;
    /**
     * Inflated screen, also handed to AppUtils.hideKeyboard by the click handlers and by most
     * response handlers.
     */
    private View rootView;
    LinearLayout ExpiryDate_LL;
    /**
     * Found in the activity rather than in rootView, so it sits outside this fragment's layout;
     * onResume sets its text each time the screen returns.
     */
    TextView tv_toolbarTitle;
    /**
     * Created in onCreateView. Every request method reads the customer or user number from it, so
     * no request may start before the view is created.
     */
    SessionManager session;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one
     * must stay.
     */
    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Looks up every view, hides the business fields, wires the listeners and starts loadProfile
     * before the layout is returned. The load's callback runs later on the main thread, so it
     * fills views that already exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        mcontext = getActivity();
        // The toolbar title and the navigation view belong to the activity's layout, so they are
        // looked up through getActivity() and not through rootView.
        tv_toolbarTitle = (TextView) getActivity().
                findViewById(R.id.toolbar_title);
        session = new SessionManager(getActivity());

        etname = (EditText) rootView.findViewById(R.id.etname);
        etnumber = (EditText) rootView.findViewById(R.id.etnumber);
        etemail = (EditText) rootView.findViewById(R.id.etemail);
        changePwdButton = (Button) rootView.findViewById(R.id.btnchange_pwd);
        updateButton = (Button) rootView.findViewById(R.id.btnsubmit);
        float_oldPassword = (TextInputLayout) rootView.findViewById(R.id.float_label_oldpassword);
        float_newPassword = (TextInputLayout) rootView.findViewById(R.id.float_label_newpassword);
        float_name = (TextInputLayout) rootView.findViewById(R.id.float_label_name);
        float_mobile = (TextInputLayout) rootView.findViewById(R.id.float_label_mobileno);
        float_email = (TextInputLayout) rootView.findViewById(R.id.float_label_email);
        changePwdButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        helper = new ConnectivityChecker(getActivity());
        navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
        // The basic form's mobile number comes from AppConstants.mobileNumber and cannot be
        // edited, so updateBasicProfile always sends that value.
        etnumber.setText(AppConstants.mobileNumber);
        etnumber.setFocusable(false);
        etnumber.setEnabled(false);

        edit_iv = (ImageView) rootView.findViewById(R.id.edit_iv);

        BName_layout = (TextInputLayout) rootView.findViewById(R.id.BName_float_label); /* TInputLayout TInLay_Business_Name*/
        Name_layout = (TextInputLayout) rootView.findViewById(R.id.Name_float_label); /* TInputLayout TInLay_Name*/
        MobNo_layout = (TextInputLayout) rootView.findViewById(R.id.MobNo_float_label); /* TInputLayout TInLay_Mobile_Number*/
        EmailID_layout = (TextInputLayout) rootView.findViewById(R.id.EmailID_float_label); /* TInputLayout TInLay_Email_ID*/
        GST_layout = (TextInputLayout) rootView.findViewById(R.id.GSTNo_float_label); /* TInputLayout TInLay_Gst_Number*/
        PAN_layout = (TextInputLayout) rootView.findViewById(R.id.PANNo_float_label); /* TInputLayout TInLay_PAN_Number*/
        FSSAI_layout = (TextInputLayout) rootView.findViewById(R.id.FSSAI_No_float_label); /* TInputLayout TInLay_FASSAI_Number*/
        OTP_layout = (TextInputLayout) rootView.findViewById(R.id.OTP_float_label); /* TInputLayout TInLay_Otp*/

        BName_etd = (EditText) rootView.findViewById(R.id.BName_edt); /*EditText Business_Name*/
        Name_etd = (EditText) rootView.findViewById(R.id.Name_edt); /*EditText Name*/
        Mobile_etd = (EditText) rootView.findViewById(R.id.Mobile_Number_edt); /*EditText Mobile_Number*/
        EmailID_etd = (EditText) rootView.findViewById(R.id.EmailID_edt); /*EditText Email_ID*/
        EmailID_layout = (TextInputLayout) rootView.findViewById(R.id.EmailID_float_label);
        GST_etd = (EditText) rootView.findViewById(R.id.GST_No_edt); /*EditText Gst_Number*/
        PAN_etd = (EditText) rootView.findViewById(R.id.PAN_No_edt);/*EditText PAN_Number*/
        FSSAI_etd = (EditText) rootView.findViewById(R.id.FSSAI_No_edt); /* EditText FASSAI_Number*/
        OTP_etd = (EditText) rootView.findViewById(R.id.OTP_edt);/*EditText Otp*/

        etDate = (TextView) rootView.findViewById(R.id.etDate);/* Edittext For Date*/

        resend_otp = (TextView) rootView.findViewById(R.id.Resend_OTP_tv);/*TextView Resend_OTP*/

        nextButton = (Button) rootView.findViewById(R.id.Next_btn);
        submitOtpButton = (Button) rootView.findViewById(R.id.Submit_btn);
        profileLayout = (LinearLayout) rootView.findViewById(R.id.profile_LL);
        verificationLayout = (LinearLayout) rootView.findViewById(R.id.Verification_LL);
        ExpiryDate_LL = (LinearLayout) rootView.findViewById(R.id.expiryDate_LL);

        nextButton.setOnClickListener(this);
        submitOtpButton.setOnClickListener(this);

        resend_otp.setOnClickListener(this);

        // Hidden on every creation, so only name, mobile and email show. loadProfile still fills
        // the hidden fields and updateProfile still sends their contents.
        BName_etd.setVisibility(View.GONE);
        BName_layout.setVisibility(View.GONE);
        GST_etd.setVisibility(View.GONE);
        PAN_etd.setVisibility(View.GONE);
        GST_layout.setVisibility(View.GONE);
        PAN_layout.setVisibility(View.GONE);
        FSSAI_etd.setVisibility(View.GONE);
        ExpiryDate_LL.setVisibility(View.GONE);
        FSSAI_layout.setVisibility(View.GONE);

        // DONE makes the keyboard show a finish key on these two fields instead of a next-field
        // key.
        PAN_etd.setImeOptions(EditorInfo.IME_ACTION_DONE);
        EmailID_etd.setImeOptions(EditorInfo.IME_ACTION_DONE);


        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // newInstance is called on a throwaway instance and receives the tapped view. The
                // picker is an android.app.DialogFragment, so it is shown through the activity's
                // framework fragment manager and not the support one.
                DialogFragment newFragment = new DatePickerFragment().newInstance(v);

                newFragment.show(getActivity().getFragmentManager().beginTransaction(), "DatePicker");
            }
        });

        // Runs after all listeners above are set. Its response locks the fields and hides Next, so
        // the screen opens read-only until the edit icon is tapped.
        loadProfile();

        edit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlocks the profile fields and shows Next. Mobile_etd stays disabled because
                // sendOtp sends the code to the number in it, so that number always comes from the
                // last load.
                BName_etd.setEnabled(true);
                Name_etd.setEnabled(true);
                Mobile_etd.setEnabled(false);
                EmailID_etd.setEnabled(true);
                GST_etd.setEnabled(true);
                PAN_etd.setEnabled(true);
                FSSAI_etd.setEnabled(true);
                etDate.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        });
        // Pressing DONE on the basic email field runs the same steps as updateButton: read and
        // trim the three basic fields, check the name, then send.
        etemail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideKeyboard(rootView, getActivity());
                    name = etname.getText().toString().trim();
                    number = etnumber.getText().toString().trim();
                    email = etemail.getText().toString().trim();

                    // An empty trimmed name shows an alert and stops here; any other name goes to
                    // updateBasicProfile.
                    if (validateName(name)) {


                        AppUtils.hideKeyboard(rootView, getActivity());
                        updateBasicProfile();
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's own handling of
                // DONE still runs after this listener.
                return false;
            }

        });


        // Without this call the fragment never receives onCreateOptionsMenu, and the search item
        // would stay visible.
        setHasOptionsMenu(true);
        return rootView;
    }


    /**
     * Reads the two optional arguments when they were supplied; the views are not touched here
     * because they do not exist until onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }


    }

    /**
     * Hides the activity's search action while this screen is shown. findItem must find
     * action_search in the menu, or setVisible is called on null.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(false);
    }


    /**
     * Sends the hashed old and new passwords for the current user. Cust_No and Changed_By come
     * from the customer number for Self and from the user number for FSO and DO, and both keys are
     * left out for any other login type. The branches read AppConstants.loginType, while the
     * loginType argument only fills Login_Type.
     */
    public void changePassword(final String oldpwd, final String newpwd, final String loginType) {
        // The dialog cannot be cancelled by the user. It closes only in the response or error
        // listener, so the screen stays blocked until one of them runs.
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setIndeterminate(true);
        pDialog.setMessage(getString(R.string.PleaseWait));
        pDialog.setCancelable(false);
        pDialog.show();
        JSONObject inputObj = new JSONObject();


        //Getting the user
        if (AppConstants.loginType.equals("Self")) {
            //Setting the user No as Cust No in JsonObject
            String cno;
            cno = session.getCustomerNo();

            try {
                inputObj.put("Cust_No", cno);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (AppConstants.loginType.equals("FSO") || AppConstants.loginType.equals("DO")) {
            //Getting the user
            String cno;

            //Setting the FSO user No as Cust No in JsonObject
            cno = session.getUserNo();

            try {
                inputObj.put("Cust_No", cno);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        try {
            // The mobile number is taken from AppConstants and not from any view on this screen.
            inputObj.put("Old_Password", oldpwd);
            inputObj.put("mobile", AppConstants.mobileNumber);

            if (AppConstants.loginType.equals("Self")) {
                //Getting the user
                String sUserNo = session.getCustomerNo();

                //Setting the user No as Changed_By in JsonObject

                inputObj.put("Changed_By", sUserNo);

            } else if (AppConstants.loginType.equals("FSO") || AppConstants.loginType.equals("DO")) {
                //Getting the user
                String sUserNo = session.getUserNo();

                //Setting the sUserNo as Changed_By in JsonObject

                inputObj.put("Changed_By", sUserNo);

            }
            inputObj.put("Password", newpwd);
            inputObj.put("Login_Type", loginType);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Method 1 is Volley's POST. The URL is the domain string followed by the endpoint string,
        // and the JSON body is sent as built above.
        com.android.volley.toolbox.JsonObjectRequest strreq = new com.android.volley.toolbox.JsonObjectRequest
                (1, getString(R.string.domain_name) + getString(R.string.Change_PWD), inputObj,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Dismissed first, so the dialog closes even when parsing below
                                // throws.
                                pDialog.dismiss();
                                Log.d("onResponse", response.toString());


                                try {
                                    // The response's text is parsed again into a new object.
                                    // optString returns an empty string for a missing status,
                                    // which takes the error branch.
                                    JSONObject jsonObject = new JSONObject(response.toString());
                                    String result = jsonObject.optString("status");
                                    // Uses contains rather than equals, so any status text holding
                                    // true, such as "true", counts as success.
                                    if (result.contains("true")) {
                                        AppUtils.showAlert("Change Password", "Your Password Updated Successfully", getActivity());

                                    } else {
                                        // Shows the server's message when the key exists;
                                        // otherwise the fixed mobile-or-password text is shown.
                                        AppUtils.showAlert("Error", response.optString("message", "Invalid Mobile Number Or Password"), getActivity());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                        // Maps Volley error types to alerts in this order. NoConnectionError
                        // extends NetworkError in Volley, so a missing connection matches the
                        // first branch. A parse failure shows the server message and a timeout
                        // shows the no-connection message. AuthFailureError and unlisted types
                        // show nothing. The empty catch swallows any exception, such as getString
                        // on a detached fragment.
                        try {
                            pDialog.dismiss();
                            String msg = "";
                            Log.d("VolleyTAG", "Error: " + volleyError.getMessage());
                            if (volleyError instanceof com.android.volley.NetworkError) {
                                msg = ProfileFragment.this.getString(R.string.NetworkError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.ServerError) {
                                msg = ProfileFragment.this.getString(R.string.ServerError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.AuthFailureError) {
                                return;
                            } else if (volleyError instanceof com.android.volley.ParseError) {
                                msg = ProfileFragment.this.getString(R.string.ServerError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.NoConnectionError) {
                                msg = ProfileFragment.this.getString(R.string.NoConnectionError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.TimeoutError) {
                                msg = ProfileFragment.this.getString(R.string.NoConnectionError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            }

                        } catch (Exception e) {

                        }
                    }
                }) {
            // Every request on this screen sends the same headers from AppUtils.getAuthHeaders().
            @Override
            public Map<String, String> getHeaders() {

                return AppUtils.getAuthHeaders();
            }
        };

        // Volley's DefaultRetryPolicy allows 50000 ms for the first try and one retry. With
        // multiplier 1.0 the timeout grows by itself, so the retry waits up to 100000 ms; a dead
        // server holds the dialog for about 150 s.
        int socketTimeout = 50000;
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strreq.setRetryPolicy(policy);
        // With caching off, Volley neither serves nor stores the response, so each call reaches
        // the server.
        strreq.setShouldCache(false);
        // Queued on the shared queue from AppController; the listeners above run later on the main
        // thread.
        AppController.getInstance().addToRequestQueue(strreq);

    }

    /**
     * Asks the server to send a one-time code to the number in Mobile_etd; both the confirm
     * dialog's Yes and resend_otp call it. A true status hides the profile layout and shows the
     * verification layout, where submitOtpButton waits for the code. A false status leaves the
     * layout as it is and shows the server's message.
     */
    public void sendOtp() {

        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setIndeterminate(true);
        pDialog.setMessage(getString(R.string.PleaseWait));
        pDialog.setCancelable(false);
        pDialog.show();

        final JSONObject inputObj = new JSONObject();


        try {
            // Mobile_etd is never enabled, so this is the mobile number from the last loadProfile;
            // the same text is sent again by verifyOtp.
            inputObj.put("Mobile_No", Mobile_etd.getText().toString());
            inputObj.put("Login_Type", AppConstants.loginType);
            Log.d("-----", "-----send_otp_inputObj in ProfileFragment:" + inputObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        com.android.volley.toolbox.JsonObjectRequest strreq = new com.android.volley.toolbox.JsonObjectRequest
                (1, getString(R.string.domain_name) + getString(R.string.send_otp), inputObj,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                pDialog.dismiss();
                                // A null response gets the fixed apology alert instead of the
                                // status checks.
                                if (response != null) {

                                    try {
                                        // Status must be exactly "true". getString throws when
                                        // status or message is missing; because the message is
                                        // read before the layout swap, a true status without a
                                        // message jumps to the catch and the profile layout stays.
                                        if (response.getString("status").equals("true")) {
                                            Log.d("-----", "---resend_otp true response");
                                            AppUtils.hideKeyboard(rootView, getActivity());
                                            AppUtils.showToast(response.getString("message"), mcontext);
                                            profileLayout.setVisibility(View.GONE);
                                            verificationLayout.setVisibility(View.VISIBLE);

                                        } else {
                                            Log.d("-----", "---resend_otp false response");
                                            AppUtils.hideKeyboard(rootView, getActivity());
                                            AppUtils.showAlert("Error", response.optString("message"), getActivity());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                } else {
                                    AppUtils.showAlert("Error", "Sorry, Something went wrong. Please try again later!!!", getActivity());
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                        try {
                            pDialog.dismiss();
                            // Same mapping as in changePassword, but the error is logged through
                            // VolleyLog. A missing connection matches the NetworkError branch
                            // first, and an auth failure closes the dialog without any alert.
                            com.android.volley.VolleyLog.e("TAG", "Error: " + volleyError.getMessage());
                            String msg = "";
                            if (volleyError instanceof com.android.volley.NetworkError) {
                                msg = ProfileFragment.this.getString(R.string.NetworkError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.ServerError) {
                                msg = ProfileFragment.this.getString(R.string.ServerError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.AuthFailureError) {
                                return;
                            } else if (volleyError instanceof com.android.volley.ParseError) {
                                msg = ProfileFragment.this.getString(R.string.ServerError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.NoConnectionError) {
                                msg = ProfileFragment.this.getString(R.string.NoConnectionError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.TimeoutError) {
                                msg = ProfileFragment.this.getString(R.string.NoConnectionError);
                                AppUtils.showAlert("Error", msg, getActivity());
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
        // One retry after a 50000 ms first try, with the retry allowed 100000 ms under multiplier
        // 1.0.
        int socketTimeout = 50000;

        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);


        strreq.setRetryPolicy(policy);

        strreq.setShouldCache(false);

        AppController.getInstance().addToRequestQueue(strreq);

    }

    /**
     * Checks the code in OTP_etd with the server for the same mobile number and login type. Only
     * an exact true status goes on to updateProfile, so on this path the full profile is never
     * sent before the code check passes.
     */
    public void verifyOtp() {

        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setIndeterminate(true);
        pDialog.setMessage(getString(R.string.PleaseWait));
        pDialog.setCancelable(false);
        pDialog.show();

        final JSONObject inputObj = new JSONObject();


        try {
            inputObj.put("Mobile_No", Mobile_etd.getText().toString());
            // Trimmed here, while the submit handler tests the untrimmed length: " 123" passes the
            // four-character test and is sent as "123".
            inputObj.put("otp", OTP_etd.getText().toString().trim());
            inputObj.put("Login_Type", AppConstants.loginType);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        com.android.volley.toolbox.JsonObjectRequest strreq = new com.android.volley.toolbox.JsonObjectRequest
                (1, getString(R.string.domain_name) + getString(R.string.CheckOTP), inputObj,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                pDialog.dismiss();
                                if (response != null) {

                                    try {
                                        if (response.getString("status").equals("true")) {
                                            Log.d("-----", "---check_otp true response");
                                            AppUtils.hideKeyboard(rootView, getActivity());
                                            // Starts the update after this request's dialog is
                                            // already dismissed; updateProfile shows its own
                                            // dialog.
                                            updateProfile();
                                        } else {
                                            Log.d("-----", "---check_otp false response");
                                            AppUtils.hideKeyboard(rootView, getActivity());
                                            // A false status without a message key throws here,
                                            // and the catch prints it instead of showing an alert.
                                            AppUtils.showAlert("Error", response.getString("message"), getActivity());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                } else {
                                    AppUtils.showAlert("Error", "Sorry, Something went wrong. Please try again later!", getActivity());
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    // Same error mapping as the other requests. A failure here leaves the
                    // verification layout showing, so the user can submit again or ask for a
                    // resend.
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                        try {
                            pDialog.dismiss();
                            com.android.volley.VolleyLog.e("TAG", "Error: " + volleyError.getMessage());
                            String msg = "";
                            if (volleyError instanceof com.android.volley.NetworkError) {
                                msg = ProfileFragment.this.getString(R.string.NetworkError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.ServerError) {
                                msg = ProfileFragment.this.getString(R.string.ServerError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.AuthFailureError) {
                                return;
                            } else if (volleyError instanceof com.android.volley.ParseError) {
                                msg = ProfileFragment.this.getString(R.string.ServerError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.NoConnectionError) {
                                msg = ProfileFragment.this.getString(R.string.NoConnectionError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.TimeoutError) {
                                msg = ProfileFragment.this.getString(R.string.NoConnectionError);
                                AppUtils.showAlert("Error", msg, getActivity());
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
        // Same policy as the other requests: at most two tries, waiting 50000 ms and then 100000
        // ms.
        int socketTimeout = 50000;

        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);


        strreq.setRetryPolicy(policy);

        strreq.setShouldCache(false);

        AppController.getInstance().addToRequestQueue(strreq);
    }

    /**
     * Sends every profile field as it now stands in the views, including the business fields
     * hidden in onCreateView, which still hold their loaded values. On success it replaces itself
     * with a new ProfileFragment, which loads and locks the saved values again.
     */
    public void updateProfile() {

        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setIndeterminate(true);
        pDialog.setMessage(getString(R.string.PleaseWait));
        pDialog.setCancelable(false);
        pDialog.show();

        final JSONObject inputObj = new JSONObject();

        try {
            String FSO_name1 = "";
            String Cust_name1 = "";
            // The name in Name_etd is sent as Cust_Name for Self and as FSO_Name for FSO or DO,
            // and the other key is sent as an empty string. Example: a DO user has Cust_Name ""
            // and the typed name in FSO_Name. For any other login type both names are empty and
            // User_No comes from getUserNo.
            if (AppConstants.loginType.equals("Self")) {
                inputObj.put("User_No", session.getCustomerNo());
                Cust_name1 = Name_etd.getText().toString();
            } else {
                inputObj.put("User_No", session.getUserNo());
            }

            inputObj.put("Cust_Name", Cust_name1);

            if (AppConstants.loginType.equals("FSO") || AppConstants.loginType.equals("DO")) {
                FSO_name1 = Name_etd.getText().toString();
            }
            inputObj.put("FSO_Name", FSO_name1);
            inputObj.put("Login_Type", AppConstants.loginType);

            inputObj.put("Outlet_Name", BName_etd.getText().toString());
            inputObj.put("GSTIN", GST_etd.getText().toString());
            inputObj.put("PAN", PAN_etd.getText().toString());
            inputObj.put("Email_ID", EmailID_etd.getText().toString());
            inputObj.put("Mobile_No", Mobile_etd.getText().toString());
            inputObj.put("License_No", FSSAI_etd.getText().toString());
            // etDate's text is sent as it stands, in whatever format the picker or the loaded
            // value left in it.
            inputObj.put("License_Expiry_Date", etDate.getText().toString());

            Log.d("-----", "-----update_profile_inputObj in ProfileFragment:" + inputObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        com.android.volley.toolbox.JsonObjectRequest strreq = new com.android.volley.toolbox.JsonObjectRequest
                (1, getString(R.string.domain_name) + getString(R.string.update_profile), inputObj,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                pDialog.dismiss();
                                if (response != null) {

                                    try {
                                        // Status must be exactly "true", and the message key must
                                        // exist, because getString for it runs before the fragment
                                        // is replaced.
                                        if (response.getString("status").equals("true")) {
                                            Log.d("-----", "---update_profile true response");
                                            AppUtils.hideKeyboard(rootView, getActivity());
                                            AppUtils.showToast(response.getString("message"), mcontext);

                                            ((MainActivity) getActivity()).showFragment(new ProfileFragment());
                                        } else {
                                            Log.d("-----", "---update_profile false response");
                                            AppUtils.hideKeyboard(rootView, getActivity());
                                            AppUtils.showAlert("Error", response.optString("message"), getActivity());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                } else {
                                    AppUtils.showAlert("Error", "Sorry, Something went wrong. Please try again later!!!", getActivity());
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    // On failure the fields keep the user's edits and the verification layout
                    // stays, so submitting the same code again repeats both the code check and the
                    // update.
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                        try {
                            pDialog.dismiss();
                            com.android.volley.VolleyLog.e("TAG", "Error: " + volleyError.getMessage());
                            String msg = "";
                            if (volleyError instanceof com.android.volley.NetworkError) {
                                msg = ProfileFragment.this.getString(R.string.NetworkError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.ServerError) {
                                msg = ProfileFragment.this.getString(R.string.ServerError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.AuthFailureError) {
                                return;
                            } else if (volleyError instanceof com.android.volley.ParseError) {
                                msg = ProfileFragment.this.getString(R.string.ServerError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.NoConnectionError) {
                                msg = ProfileFragment.this.getString(R.string.NoConnectionError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.TimeoutError) {
                                msg = ProfileFragment.this.getString(R.string.NoConnectionError);
                                AppUtils.showAlert("Error", msg, getActivity());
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
        // Two tries at most: 50000 ms for the first and 100000 ms for the retry.
        int socketTimeout = 50000;

        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);


        strreq.setRetryPolicy(policy);

        strreq.setShouldCache(false);

        AppController.getInstance().addToRequestQueue(strreq);
    }

    /**
     * Used by the Next handler and checks the full form's Name_etd text without trimming. A name
     * made only of spaces is not equal to "" and passes here, while the basic form trims first and
     * would reject it.
     */
    public boolean validateName() {
        return validateName(Name_etd.getText().toString());
    }

    /**
     * Returns false and shows an alert only for an empty string; every other string is valid. A
     * null value throws inside the try, the empty catch swallows it, and true is returned.
     */
    private boolean validateName(String value) {
        boolean valid = true;

        try {

            // This checks the name that the calling path sends.
            if (value.equals("")) {
                AppUtils.showAlert(getString(R.string.Error), "Please Enter Name", getActivity());
                valid = false;
            } else if (AppConstants.loginType.equals("Self")) {
                // no further checks for self login
            }


        } catch (Exception e) {

        }
        return valid;
    }


    /**
     * Sends the basic name, mobile and email held in name, number and email. Callers must fill
     * those fields first, as the update button and the email DONE action do, because email.equals
     * runs before any request is queued. Cust_No follows the same login-type rules as
     * changePassword.
     */
    public void updateBasicProfile() {

        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setIndeterminate(true);
        pDialog.setMessage(getString(R.string.PleaseWait));
        pDialog.setCancelable(false);
        pDialog.show();

        final JSONObject inputObj = new JSONObject();


        //Getting the user
        if (AppConstants.loginType.equals("Self")) {
            //Setting the user No as Cust No in JsonObject
            String cno;
            cno = session.getCustomerNo();

            try {
                inputObj.put("Cust_No", cno);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (AppConstants.loginType.equals("FSO") || AppConstants.loginType.equals("DO")) {
            //Getting the user
            String cno;

            //Setting the FSO user No as Cust No in JsonObject
            cno = session.getUserNo();

            try {
                inputObj.put("Cust_No", cno);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        try {
            inputObj.put("mobile", number);
            // An empty email is left out of the body and not sent as an empty string; mobile, name
            // and Login_Type are always sent.
            if (!email.equals("")) {
                inputObj.put("email", email);
            }
            inputObj.put("name", name);
            inputObj.put("Login_Type", AppConstants.loginType);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        com.android.volley.toolbox.JsonObjectRequest strreq = new com.android.volley.toolbox.JsonObjectRequest
                (1, getString(R.string.domain_name) + getString(R.string.Update_Prof), inputObj,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                pDialog.dismiss();
                                // response.toString() runs before the try, so a null response
                                // throws here instead of reaching the alerts below.
                                Log.d("onResponse", response.toString());


                                try {
                                    JSONObject jsonObject = new JSONObject(response.toString());
                                    String result = jsonObject.optString("status");
                                    // Unlike changePassword, which uses contains, this path needs
                                    // the status to equal "true" exactly.
                                    if (result.equals("true")) {
                                        AppUtils.showAlert("Update Profile", "Your Profile Updated Successfully", getActivity());
                                        if (AppConstants.loginType.equals("Self")) {
                                            // For Self, createLoginSession receives the customer
                                            // number and the new name, number and email, and then
                                            // MainActivity redraws its welcome text. FSO and DO
                                            // only re-save the user number through saveFsoNo
                                            // before the redraw. Any other login type gets the
                                            // success alert but no session change.
                                            session.createLoginSession(session.getCustomerNo(), name, number, email);
                                            ((MainActivity) getActivity()).updateWelcomeText();
                                        } else if (AppConstants.loginType.equals("FSO") || AppConstants.loginType.equals("DO")) {
                                            session.saveFsoNo(session.getUserNo());

                                            ((MainActivity) getActivity()).updateWelcomeText();
                                        }

                                    } else {
                                        // Shows the server's message if present, otherwise the
                                        // fixed text.
                                        AppUtils.showAlert("Error", response.optString("message", "Invalid Mobile Number Or Password"), getActivity());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                        // Same error mapping as changePassword; on failure name, number and email
                        // keep the values just sent, and the next update reads the views again.
                        try {
                            pDialog.dismiss();
                            String msg = "";
                            Log.d("VolleyTAG", "Error: " + volleyError.getMessage());
                            if (volleyError instanceof com.android.volley.NetworkError) {
                                msg = ProfileFragment.this.getString(R.string.NetworkError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.ServerError) {
                                msg = ProfileFragment.this.getString(R.string.ServerError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.AuthFailureError) {
                                return;
                            } else if (volleyError instanceof com.android.volley.ParseError) {
                                msg = ProfileFragment.this.getString(R.string.ServerError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.NoConnectionError) {
                                msg = ProfileFragment.this.getString(R.string.NoConnectionError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.TimeoutError) {
                                msg = ProfileFragment.this.getString(R.string.NoConnectionError);
                                AppUtils.showAlert("Error", msg, getActivity());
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

        // 50000 ms for the first try and 100000 ms for the single retry.
        int socketTimeout = 50000;
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strreq.setRetryPolicy(policy);
        strreq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strreq);
    }

    /**
     * Fetches the profile for the session's customer number when the login type is Self and the
     * user number for any other type. It copies the reply into the stored value fields and the
     * views, then locks the views. Every key is read with getString, so the first missing one
     * throws before any view is set, skipping the locking too, while the fields read before it
     * keep their new values.
     */
    public void loadProfile() {

        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setIndeterminate(true);
        pDialog.setMessage(getString(R.string.PleaseWait));
        pDialog.setCancelable(false);
        pDialog.show();

        final JSONObject inputObj = new JSONObject();
        String cno;

        try {
            if (AppConstants.loginType.equals("Self")) {
                cno = session.getCustomerNo();
            } else {
                cno = session.getUserNo();
            }
            inputObj.put("User_No", cno);
            inputObj.put("Login_Type", AppConstants.loginType);

            Log.d("-----", "-----get_profile_inputObj in ProfileFragment:" + inputObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        com.android.volley.toolbox.JsonObjectRequest strreq = new com.android.volley.toolbox.JsonObjectRequest
                (1, getString(R.string.domain_name) + getString(R.string.get_profile), inputObj,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                pDialog.dismiss();
                                if (response != null) {

                                    try {
                                        if (response.getString("status").equals("true")) {
                                            Log.d("-----", "---get_profile true response");
                                            AppUtils.hideKeyboard(rootView, getActivity());
                                            // The profile lives under data; without that key the
                                            // catch runs and neither the fields nor the views
                                            // change.
                                            JSONObject jsonObj = response.getJSONObject("data");
                                            userNo = jsonObj.getString("User_No");
                                            fsoName = jsonObj.getString("FSO_Name");
                                            custName = jsonObj.getString("Cust_Name");
                                            outletName = jsonObj.getString("Outlet_Name");
                                            gstinValue = jsonObj.getString("GSTIN");
                                            panValue = jsonObj.getString("PAN");
                                            emailValue = jsonObj.getString("Email_ID");
                                            mobileValue = jsonObj.getString("Mobile_No");
                                            licenseValue = jsonObj.getString("License_No");
                                            expiryDateValue = jsonObj.getString("License_Expiry_Date");

                                            BName_etd.setText(outletName);
                                            // Self users see the customer name and every other
                                            // login type sees the FSO name, the same split
                                            // updateProfile uses when sending.
                                            if (AppConstants.loginType.equals("Self")) {
                                                Name_etd.setText(custName);
                                            } else {
                                                Name_etd.setText(fsoName);
                                            }
                                            Mobile_etd.setText(mobileValue);
                                            EmailID_etd.setText(emailValue);
                                            GST_etd.setText(gstinValue);
                                            PAN_etd.setText(panValue);
                                            FSSAI_etd.setText(licenseValue);
                                            etDate.setText(expiryDateValue);


                                            // Puts each cursor after the loaded text so typing
                                            // after the edit icon appends. etDate is a TextView
                                            // and is not included.
                                            BName_etd.setSelection(BName_etd.getText().length());
                                            Name_etd.setSelection(Name_etd.getText().length());
                                            Mobile_etd.setSelection(Mobile_etd.getText().length());
                                            EmailID_etd.setSelection(EmailID_etd.getText().length());
                                            GST_etd.setSelection(GST_etd.getText().length());
                                            PAN_etd.setSelection(PAN_etd.getText().length());
                                            FSSAI_etd.setSelection(FSSAI_etd.getText().length());

                                            // Locks every field and hides Next, the reverse of the
                                            // edit icon's listener, so each successful load leaves
                                            // the screen read-only.
                                            BName_etd.setEnabled(false);
                                            Name_etd.setEnabled(false);
                                            Mobile_etd.setEnabled(false);
                                            EmailID_etd.setEnabled(false);
                                            GST_etd.setEnabled(false);
                                            PAN_etd.setEnabled(false);
                                            FSSAI_etd.setEnabled(false);
                                            etDate.setEnabled(false);
                                            nextButton.setVisibility(View.GONE);


                                        } else {
                                            Log.d("-----", "---get_profile false response");
                                            AppUtils.hideKeyboard(rootView, getActivity());
                                            AppUtils.showAlert("Error", response.optString("message"), getActivity());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                } else {
                                    // A null response gets the apology alert; the views keep
                                    // whatever they held before.
                                    AppUtils.showAlert("Error", "Sorry, Something went wrong. Please try again later!!!", getActivity());
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    // Same error mapping as the other requests. After a failed load the stored
                    // values stay null, so the Next handler's nothing-to-update check never
                    // matches.
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                        try {
                            pDialog.dismiss();
                            com.android.volley.VolleyLog.e("TAG", "Error: " + volleyError.getMessage());
                            String msg = "";
                            if (volleyError instanceof com.android.volley.NetworkError) {
                                msg = ProfileFragment.this.getString(R.string.NetworkError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.ServerError) {
                                msg = ProfileFragment.this.getString(R.string.ServerError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.AuthFailureError) {
                                return;
                            } else if (volleyError instanceof com.android.volley.ParseError) {
                                msg = ProfileFragment.this.getString(R.string.ServerError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.NoConnectionError) {
                                msg = ProfileFragment.this.getString(R.string.NoConnectionError);
                                AppUtils.showAlert("Error", msg, getActivity());
                            } else if (volleyError instanceof com.android.volley.TimeoutError) {
                                msg = ProfileFragment.this.getString(R.string.NoConnectionError);
                                AppUtils.showAlert("Error", msg, getActivity());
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
        // At most two tries, waiting 50000 ms and then 100000 ms.
        int socketTimeout = 50000;

        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);


        strreq.setRetryPolicy(policy);

        strreq.setShouldCache(false);

        AppController.getInstance().addToRequestQueue(strreq);
    }

    /**
     * Compares the clicked view with the stored references. The checks are separate ifs, but any
     * view matches at most one of them.
     */
    @Override
    public void onClick(View v) {

        if (v == changePwdButton) {

            AppUtils.hideKeyboard(rootView, getActivity());
            android.support.v7.app.AlertDialog.Builder builder = new
                    android.support.v7.app.AlertDialog.
                            Builder(getActivity()).setCancelable(true);
            // The dialog's view is an empty FrameLayout set before create. Inflating
            // change_password with that container as root attaches the layout and returns the
            // container, so findViewById on v1 searches the inflated children.
            FrameLayout container = new FrameLayout(getActivity());
            builder.setView(container);
            final android.support.v7.app.AlertDialog alertDialog = builder.create();
            LayoutInflater inflater = alertDialog.getLayoutInflater();
            View v1 = inflater.inflate(R.layout.change_password, container);
            final EditText et_oldpwd = (EditText) v1.findViewById(R.id.editconfirmpwd);
            final EditText et_newpwd = (EditText) v1.findViewById(R.id.editnewpassword);
            ImageView img_close = (ImageView) v1.findViewById(R.id.imclose);
            Button button = (Button) v1.findViewById(R.id.btnsubmit);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Str_oldpwd = et_oldpwd.getText().toString();
                    Str_newpwd = et_newpwd.getText().toString();

                    // Both passwords must be exactly four characters, and the old one is checked
                    // first. Old "1234" with new "12345" gets the new-password alert and keeps the
                    // dialog open; only when both pass does the dialog close and the request
                    // start.
                    if (et_oldpwd.getText().toString().length() == 4) {
                        if (et_newpwd.getText().toString().length() == 4) {
                            AppUtils.hideKeyboard(rootView, getActivity());
                            alertDialog.dismiss();

                            // Only the AppUtils.md5Hash results leave the device; the typed values
                            // remain in Str_oldpwd and Str_newpwd.
                            changePassword(AppUtils.md5Hash(Str_oldpwd), AppUtils.md5Hash(Str_newpwd), AppConstants.loginType);


                        } else {
                            AppUtils.showAlert("New Password", "Enter New Password", getActivity());
                            et_newpwd.requestFocus();
                        }
                    } else {
                        AppUtils.showAlert("Old Password", "Enter Old Password", getActivity());
                        et_oldpwd.requestFocus();
                    }
                }
            });

            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();

        }
        if (v == updateButton) {
            // Fills the fields updateBasicProfile reads, trimmed, so "  Ravi " is sent as "Ravi"
            // and a name of only spaces is rejected.
            name = etname.getText().toString().trim();
            number = etnumber.getText().toString().trim();
            email = etemail.getText().toString().trim();

            if (validateName(name)) {
                AppUtils.hideKeyboard(rootView, getActivity());
                updateBasicProfile();
            }
        }
        if (v == nextButton) {
            String title, message;
            // Nothing to update when every view equals its loaded value; the name may match either
            // custName or fsoName. Before a successful load the stored values are null, equals
            // returns false, and the flow goes on to the network check.
            if (BName_etd.getText().toString().equals(outletName) && (Name_etd.getText().toString().equals(custName) || Name_etd.getText().toString().equals(fsoName)) && Mobile_etd.getText().toString().equals(mobileValue) && EmailID_etd.getText().toString().equals(emailValue) && GST_etd.getText().toString().equals(gstinValue)
                    && PAN_etd.getText().toString().equals(panValue) && FSSAI_etd.getText().toString().equals(licenseValue) && etDate.getText().toString().equals(expiryDateValue)) {
                title = "Error";
                message = "Nothing to update.";
                AppUtils.showAlert(title, message, getActivity());
            } else {
                // The network and name checks come before the confirm dialog, so no code is
                // requested without a connection or with an empty name.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    if (validateName()) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                        // The message names the number the code will go to, taken from Mobile_etd,
                        // which the user cannot edit.
                        builder.setMessage("You will receive OTP(One Time Password) on " + Mobile_etd.getText().toString() + ".\nAre you sure to update your profile?");

                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Only Yes requests the code. No closes the dialog and leaves the
                                // fields unlocked with the edits kept.
                                sendOtp();
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        android.support.v7.app.AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                } else {
                    title = "Network Error";
                    message = "No internet connection. Please connect to internet and try again.";
                    AppUtils.showAlert(title, message, getActivity());
                }
            }
        }
        if (v == submitOtpButton) {
            String title, message;
            if (AppUtils.isNetworkAvailable(getActivity())) {
                // The code must be exactly four characters, and the empty test is also covered by
                // the length test. Example: "12" gets the OTP error alert, while "1234" calls
                // verifyOtp.
                if (OTP_etd.getText().toString().equals("") || OTP_etd.getText().toString().length() != 4) {
                    title = getString(R.string.Error);
                    message = getString(R.string.OTPError);
                    AppUtils.showAlert(title, message, getActivity());
                } else {
                    verifyOtp();
                }
            } else {
                title = "Network Error";
                message = "No internet connection. Please connect to internet and try again.";
                AppUtils.showAlert(title, message, getActivity());
            }
        }
        // Requests a new code for the same number. On success sendOtp sets the same visibilities
        // again, so the verification layout stays showing.
        if (v == resend_otp) {
            if (AppUtils.isNetworkAvailable(getActivity()))
                sendOtp();
            else
                AppUtils.showAlert("Network Error", "No internet connection. Please connect to internet and try again.", getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen returns, because the title view belongs to the activity and
        // this fragment does not own its text.
        tv_toolbarTitle.setText(getString(R.string.Profile));
    }
}
