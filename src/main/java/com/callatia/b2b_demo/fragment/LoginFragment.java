/*
 * Handles sign-in and password recovery for three kinds of user, chosen by button: "Self" (a
 * customer with one or more outlets), "FSO" and "DO". The click handler copies the typed number
 * and password into fields, checks them, and then starts a Volley request; the matching handle or
 * parse method reads the JSON reply. A successful reply stores the session and the static
 * AppConstants values, changes the drawer menu, loads favorites, cart or suppliers, and replaces
 * this fragment. Most requests first look in the shared Volley cache; with no network, a cached
 * reply is replayed instead. The same outlet list object is shared between this fragment and
 * AppConstants.outletNames.
 */
package com.callatia.b2b_demo.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.CartItem2;
import com.callatia.b2b_demo.model.Contact;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.b2b_demo.model.Remark;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
  /**
   * Set in onCreateView to the same view that method returns.
   */
  protected View rootView;
  /**
   * Filled by showOutletSpinner during the customer forgot-password flow. requestPasswordForOutlet
   * reads its selected item when it builds the reset request.
   */
  Spinner outletSpinner;
    /**
     * mobileInput and passwordInput make up the login form. forgotNumberInput sits in the
     * verification layout: the forgot links prefill it, and verifyButton reads it.
     */
    EditText mobileInput, passwordInput, forgotNumberInput;
  /**
   * Every button registers this fragment as its listener, and onClick tells them apart by
   * comparing references.
   */
  Button loginButton,customerLoginButton,verifyButton,fsoLoginButton,doLoginButton;
  /**
   * Read only after a successful reply in handleLoginResponse. It decides whether the number is
   * kept in, or cleared from, the "mobileNo" preferences.
   */
  CheckBox rememberMeCheck;
  TextView forgotPasswordLink,forgotLink,loginLink,customerForgotLink,fsoForgotLink,doForgotLink, signUpLink;
    /**
     * loginLayout and verificationLayout are always switched as a pair, one visible and one gone.
     * spinnerLayout is shown only for the customer forgot flow, which needs an outlet choice.
     */
    LinearLayout loginLayout,verificationLayout,spinnerLayout;
  /**
   * Built in onCreateView. It holds the logged-in session that the handlers create and later read,
   * for example getCustomerNo for the supplier, cart and favorites URLs.
   */
  com.callatia.b2b_demo.Util.SessionManager sessionManager ;
  /**
   * Trimmed copies of the login inputs, assigned by onClick or the keyboard Done action before
   * validation. validateLoginInputs, performLogin and the reply handlers read these fields, not
   * the widgets, so they must be assigned first. password holds plain text and is hashed with
   * md5Hash each time it is sent.
   */
  String mobileNumber = "", password = "";
  /**
   * Stays "0" until handleSupplierResponse copies the server's supplier_count into it as text.
   */
  String supplierCount = "0";
  com.callatia.b2b_demo.Util.AuthChecker contextHelper;
  com.callatia.b2b_demo.Util.ConnectivityChecker sessionStore;
  /**
   * Provides alerts, toasts, the network check, md5Hash and the auth headers used by every
   * request. It is created in onCreateView, so no request method can run before the view exists.
   */
  com.callatia.b2b_demo.Util.AppUtils commonUtils;
  NavigationView navigationView ;
  String logTag;
  /**
   * Floating-label wrappers for the three text fields. Only their lookup appears in this fragment.
   */
  TextInputLayout mobileLayout,passwordLayout,forgotPasswordLayout;
  /**
   * firstParam and secondParam come from the "param1" and "param2" arguments in onCreate.
   */
  private String firstParam;
  private String secondParam;

  /**
   * userNumbers, userNames and outletNames run in parallel: index i of each list comes from the
   * same entry of the "user" array in handleLoginResponse. outletNames gets entries only for a
   * "Self" login, so for FSO or DO it stays empty.
   */
  ArrayList<String> userNumbers = new ArrayList<>();
  ArrayList<String> userNames = new ArrayList<>(),outletNames = new ArrayList<>();

  // price slabs of the item being parsed
  ArrayList<CartItem2> slabs;

  /**
   * Taken from the "type" argument. If it contains "Order", every successful login opens
   * OrderSummaryFragment2 with this fragment's own arguments instead of the usual next screen. The
   * default "" never matches.
   */
  private String flowType = "";

  /**
   * Inflates the login layout, binds every widget, registers this fragment as the click listener,
   * and prefills the remembered number. If a session already exists, it also presses back on the
   * activity. The helper objects are built after that check, so the code below still runs even
   * when the fragment is leaving.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    final View view = inflater.inflate(R.layout.fragment_login, container, false);
    // The drawer belongs to the host activity, so getActivity must already be attached. Items that
    // need a logged-in user are hidden for the guest on the login screen.
    navigationView = (NavigationView)getActivity().findViewById(R.id.navigation_view);
    navigationView.getMenu().findItem(R.id.ActiveUser).setVisible(true);
    navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
    navigationView.getMenu().findItem(R.id.ledger).setVisible(false);
    navigationView.getMenu().findItem(R.id.addoutlet).setVisible(false);
    //Views
    loginButton = (Button) view.findViewById(R.id.Login_btn);
    forgotPasswordLink = (TextView) view.findViewById(R.id.Forgot_Password_tv);
    signUpLink = (TextView) view.findViewById(R.id.Sign_Up_tv);
    loginLayout = (LinearLayout) view.findViewById(R.id.login);
    verificationLayout = (LinearLayout) view.findViewById(R.id.verification);
    spinnerLayout = (LinearLayout) view.findViewById(R.id.linSpinner);
    forgotLink = (TextView) view.findViewById(R.id.txtforgot);
    customerLoginButton = (Button) view.findViewById(R.id.btnCustomer_Login);
    fsoLoginButton = (Button) view.findViewById(R.id.btnFSO_Login);
    doLoginButton =  (Button) view.findViewById(R.id.btnDO_Login);
    customerForgotLink = (TextView) view.findViewById(R.id.txtforgotCust);
    fsoForgotLink = (TextView) view.findViewById(R.id.txtforgotFSO);
    doForgotLink = (TextView) view.findViewById(R.id.txtforgotDO);
    loginLink = (TextView) view.findViewById(R.id.txtlogin);
    outletSpinner = (Spinner) view.findViewById(R.id.spinner1);
    verifyButton = (Button)view.findViewById(R.id.btnverify);
    mobileInput = (EditText) view.findViewById(R.id.etnumber);
    passwordInput = (EditText) view.findViewById(R.id.etpassword);
    forgotNumberInput = (EditText) view.findViewById(R.id.etforgotnumber);
    rememberMeCheck = (CheckBox) view.findViewById(R.id.RememberMe_CB);
    mobileLayout = (TextInputLayout) view.findViewById(R.id.float_label_etmobile);
    passwordLayout = (TextInputLayout) view.findViewById(R.id.float_label_etpassword);
    forgotPasswordLayout = (TextInputLayout) view.findViewById(R.id.float_label_etforgotpassword);


    //Set Listeners
    loginButton.setOnClickListener(this);
    // The forgot and sign-up links share the single onClick handler with the buttons.
    forgotPasswordLink.setOnClickListener(this);
    signUpLink.setOnClickListener(this);
    signUpLink.setVisibility(View.VISIBLE);


    //Prefill the remembered phone number
    SharedPreferences pref = getActivity().getSharedPreferences("mobileNo", Context.MODE_PRIVATE);
    String mobile = pref.getString("mobileNo", "");


    // A stored value means the user chose to be remembered last time, so the box is ticked again.
    // An empty value leaves the field blank and the box unticked.
    if (!mobile.equals("")) {
      mobileInput.setText(mobile);
      // Puts the cursor after the last character; for a 10-digit number that is position 10.
      mobileInput.setSelection(mobileInput.getText().length());
      rememberMeCheck.setChecked(true);
    } else {
      mobileInput.setText("");
      mobileInput.setSelection(mobileInput.getText().length());
      rememberMeCheck.setChecked(false);
    }
    // The login-type buttons, the verify button and the three forgot links all go through onClick,
    // as the main login button does.
    customerLoginButton.setOnClickListener(this);
    verifyButton.setOnClickListener(this);
    forgotLink.setOnClickListener(this);
    loginLink.setOnClickListener(this);
    fsoLoginButton.setOnClickListener(this);
    doLoginButton.setOnClickListener(this);
    customerForgotLink.setOnClickListener(this);
    fsoForgotLink.setOnClickListener(this);
    doForgotLink.setOnClickListener(this);


    //Set the initial cursor position
    forgotNumberInput.setSelection(forgotNumberInput.getText().length());

    //Initialize SessionManager class
    sessionManager = new com.callatia.b2b_demo.Util.SessionManager(getActivity());

    //Set fragment options
    setHasOptionsMenu(true);

    //Check if logged in
    if(sessionManager.isLoggedIn()){
      // onBackPressed only queues navigation away. The rest of this method still runs, so the
      // helpers and the returned view are set up either way.
      getActivity().onBackPressed();
    }

    //Initialize common utils class
    commonUtils = new com.callatia.b2b_demo.Util.AppUtils();
    // Built here next to the other helpers.
    sessionStore = new com.callatia.b2b_demo.Util.ConnectivityChecker(getActivity());
    contextHelper = new com.callatia.b2b_demo.Util.AuthChecker(getActivity());


    //Initialize the public view
    rootView = view;


    // The keyboard's Done action on the password field runs the same steps as the main login
    // button. Both paths return false, so the action is not marked as consumed and the system's
    // default handling still happens.
    passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          // The fields must be assigned before validateLoginInputs, because that method reads the
          // fields, not the widgets.
          mobileNumber = mobileInput.getText().toString().trim();
          password = passwordInput.getText().toString().trim();
          if (validateLoginInputs()) {
            AppUtils.hideKeyboard(v,getActivity());
            performLogin();
          }
          return false;

        }
        return false;
      }
    });

    //return the configured view
    return view;
  }

  /**
   * Reads the arguments before the view exists, so flowType is ready when onCreateView and the
   * reply handlers run. With no arguments, flowType stays "". With arguments but no "type" key, it
   * becomes "login".
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      firstParam = getArguments().getString("param1");
      secondParam = getArguments().getString("param2");
      flowType = getArguments().getString("type","login");
    }
  }

  /**
   * Hides the search action while this screen is shown. It expects the activity's menu to contain
   * action_search, because findItem returns null otherwise.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // don't show the search menu on this page
    MenuItem item = menu.findItem(R.id.action_search);
    item.setVisible(false);
  }

  /**
   * Function handleLoginResponse() to process and handle the login response
   *
   */
  public  void handleLoginResponse(JSONObject jObj){

    // Handles the reply from performLogin, whether it came from the network or from the cache.
    // Only a "status" of "true" counts as success. The "data" value holds the LoginType and a
    // "user" array. For "Self", a single outlet logs in directly, while several outlets open
    // ChangeOutletFragment. For "FSO" or "DO", the first user entry becomes the session. Any other
    // status shows the server message or a default one.
    Log.d("------onResponse",jObj.toString());
    try {
      // Parses a copy of the reply, so the original object is not changed.
      JSONObject jObjForLoginResponse = new JSONObject(jObj.toString());
      // optString returns "" when the key is missing, so such a reply goes to the error branch
      // instead of throwing.
      String status = jObjForLoginResponse.optString("status");

      if (status.equals("true")) {
        // The number is remembered only after the server accepts the login, never when a login
        // attempt fails.
        if (rememberMeCheck.isChecked()) {
          SharedPreferences pref = getActivity().getSharedPreferences("mobileNo", Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = pref.edit();
          editor.putString("mobileNo", mobileNumber);
          editor.apply();
        }
        if (!rememberMeCheck.isChecked()) {
          SharedPreferences pref = getActivity().getSharedPreferences("mobileNo", Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = pref.edit();
          editor.putString("mobileNo", "");
          editor.apply();
        }

        // getString returns the value as text whether the server sent a nested object or an
        // encoded string, and the next line parses it in both cases.
        String jsonObject = jObjForLoginResponse.getString("data");

        JSONObject jObj1 = new JSONObject(jsonObject);

        // A missing LoginType or user array throws here. The catch at the end then only prints the
        // trace, so the inputs are not cleared and nothing is shown to the user.
        String loginType = jObj1.getString("LoginType");
        JSONArray jsonArray = jObj1.getJSONArray("user");

        userNumbers = new ArrayList<>();
        userNames = new ArrayList<>();
        outletNames = new ArrayList<>();

        // Fills the parallel lists in the same order. Example: two entries give userNumbers [u0,
        // u1], and for "Self" outletNames holds two outlet names as well.
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObject3 = jsonArray.getJSONObject(i);
          userNumbers.add(jsonObject3.optString("UserNo"));
          userNames.add(jsonObject3.optString("UserName"));
          if(loginType.equals("Self"))
            outletNames.add(jsonObject3.optString("OutletName"));
        }

        //Update the requested arrays to constants class
        AppConstants.mobileNumber = mobileNumber;
        //Save new login password
        String md5 = com.callatia.b2b_demo.Util.AppUtils.md5Hash(password);
        // AppConstants keeps the hash, not the plain password. It is the same md5Hash value sent
        // in the request body.
        AppConstants.password = md5;
        AppConstants.loginType = loginType;
        // From here on, other screens read the login type from AppConstants.loginType.
        Log.d("-----custType in Login",AppConstants.loginType);

        //Clear all the previous volley requests
        AppController.getInstance().getRequestQueue().getCache().clear();

        if (loginType.equals("Self")) {
          // Empties the previous list before the static reference moves to the list just built
          // from this reply.
          if(!AppConstants.outletNames.isEmpty()){
            AppConstants.outletNames.clear();
          }
          AppConstants.outletNames = outletNames;


          // Other screens, such as ChangeOutletFragment, can now read the user numbers and names
          // that match each outlet by index.
          AppConstants.userNumbers = userNumbers;
          AppConstants.userNames = userNames;

          // With exactly one outlet the loop body runs once, with i = 0. An empty outlet list
          // fails both tests, so no session is created, but the inputs are still cleared below.
          if(outletNames.size() == 1){
            for (int i = 0; i < outletNames.size(); i++) {
              AppConstants.selectedOutletName = outletNames.get(i);

              // The email argument is null because the login reply carries no email.
              sessionManager.createLoginSession(userNumbers.get(i), userNames.get(i), mobileNumber, null);

              // The sleep runs on its own thread, so the menu updates and requests below go ahead
              // immediately without waiting for it.
              Thread thread = new Thread() {
                @Override
                public void run() {
                  try {
                    Thread.sleep(2000);
                  } catch (InterruptedException e) {
                    e.printStackTrace();
                  }
                }
              };

              thread.start();
            }
            ((MainActivity)getActivity()).updateWelcomeText();
            ((MainActivity)getActivity()).refreshAddresses();
            // Menu for a logged-in customer: account items and shopping items are shown, and login
            // and home are hidden.
            navigationView.getMenu().findItem(R.id.Logout).setVisible(true);
            navigationView.getMenu().findItem(R.id.address).setVisible(true);
            navigationView.getMenu().findItem(R.id.login).setVisible(false);
            navigationView.getMenu().findItem(R.id.profile).setVisible(true);
            navigationView.getMenu().findItem(R.id.order).setVisible(true);
            navigationView.getMenu().findItem(R.id.fsoorder).setVisible(false);
            navigationView.getMenu().findItem(R.id.transaction).setVisible(false);
            navigationView.getMenu().findItem(R.id.Favorite).setVisible(true);
            navigationView.getMenu().findItem(R.id.bulkorder).setVisible(false);
            navigationView.getMenu().findItem(R.id.home).setVisible(false);
            navigationView.getMenu().findItem(R.id.Supplier).setVisible(true);
            navigationView.getMenu().findItem(R.id.cart).setVisible(true);
            navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
            navigationView.getMenu().findItem(R.id.ledger).setVisible(false);

            //Load the favorite items
            fetchFavorites(sessionManager.getCustomerNo());
            //Load the cart data if any
            fetchCart(sessionManager.getCustomerNo());


            // A login started from an order screen returns to the order summary with the original
            // arguments, instead of going to supplier selection.
            if (flowType.contains("Order")) {
              Bundle args = getArguments();
              android.support.v4.app.Fragment orderFragment = new com.callatia.b2b_demo.fragment.OrderSummaryFragment2();
              android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
              transaction.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
              orderFragment.setArguments(args);
              transaction.replace(R.id.frame, orderFragment);
              transaction.addToBackStack((String)null);
              transaction.commit();
            } else {
              //Fetch the supplier/vendor details after login/registration
              String urlAddon = sessionManager.getCustomerNo()+"&login_type="+AppConstants.loginType;
              // Example: customer number "C1" gives "C1&login_type=Self", which fetchSuppliers
              // appends to the Get_Suppliers path.
              fetchSuppliers(urlAddon);
            }
          }else if(outletNames.size() > 1 ){
            //Replace fragment to change the outlet
            ((MainActivity)getActivity()).showFragment(new com.callatia.b2b_demo.fragment.ChangeOutletFragment());
          }
        }
        // FSO and DO share one session setup and always use the first entry of the user array.
        if (loginType.equals("FSO") || loginType.equals("DO") ) {
          sessionManager.createFsoLoginSession(userNumbers.get(0),userNames.get(0),mobileNumber,null);
          // The FSO number is saved both in the session and in AppConstants.fsoNo, for screens
          // that read either one.
          sessionManager.saveFsoNo(userNumbers.get(0));
          AppConstants.fsoNo = userNumbers.get(0);
          ((MainActivity)getActivity()).updateWelcomeText();
          // Some items are set more than once in this block, and the last call wins. For example,
          // address is made visible here and hidden again further down, and cart and Favorite end
          // up hidden for FSO too.
          navigationView.getMenu().findItem(R.id.Logout).setVisible(true);
          navigationView.getMenu().findItem(R.id.address).setVisible(true);
          navigationView.getMenu().findItem(R.id.login).setVisible(false);
          navigationView.getMenu().findItem(R.id.profile).setVisible(true);
          navigationView.getMenu().findItem(R.id.order).setVisible(true);
          // Only FSO users get the retailer sign-up entry.
          if(AppConstants.loginType.equals("FSO")){
            navigationView.getMenu().findItem(R.id.retailersignup).setVisible(true);
          }else{
            navigationView.getMenu().findItem(R.id.retailersignup).setVisible(false);
          }
          if (AppConstants.loginType.equals("FSO")) {
            navigationView.getMenu().findItem(R.id.Favorite).setVisible(true);
            navigationView.getMenu().findItem(R.id.cart).setVisible(true);
            // fsoorder always stays visible; only its title changes with the login type.
            navigationView.getMenu().findItem(R.id.fsoorder).setTitle(getString(R.string.FSOOrder));
          } else {
            navigationView.getMenu().findItem(R.id.Favorite).setVisible(false);
            navigationView.getMenu().findItem(R.id.cart).setVisible(false);
            navigationView.getMenu().findItem(R.id.fsoorder).setTitle(getString(R.string.DOOrder));
          }
          navigationView.getMenu().findItem(R.id.fsoorder).setVisible(true);
          navigationView.getMenu().findItem(R.id.ordersummary).setVisible(true);
          navigationView.getMenu().findItem(R.id.transaction).setVisible(false);
          navigationView.getMenu().findItem(R.id.bulkorder).setVisible(false);
          navigationView.getMenu().findItem(R.id.address).setVisible(false);
          navigationView.getMenu().findItem(R.id.Retailer).setVisible(true);
          navigationView.getMenu().findItem(R.id.Logout).setVisible(true);
          navigationView.getMenu().findItem(R.id.order).setVisible(false);
          navigationView.getMenu().findItem(R.id.profile).setVisible(false);
          navigationView.getMenu().findItem(R.id.cart).setVisible(false);
          navigationView.getMenu().findItem(R.id.profile).setVisible(false);
          navigationView.getMenu().findItem(R.id.transaction).setVisible(false);
          navigationView.getMenu().findItem(R.id.Favorite).setVisible(false);
          navigationView.getMenu().findItem(R.id.bulkorder).setVisible(false);
          navigationView.getMenu().findItem(R.id.home).setVisible(false);
          navigationView.getMenu().findItem(R.id.offer).setVisible(false);
          navigationView.getMenu().findItem(R.id.scan).setVisible(false);
          navigationView.getMenu().findItem(R.id.offer).setVisible(false);
          navigationView.getMenu().findItem(R.id.terms_condn).setVisible(false);
          navigationView.getMenu().findItem(R.id.Retry).setVisible(false);
          navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
          navigationView.getMenu().findItem(R.id.ledger).setVisible(false);

          // Same order-flow redirect as in the "Self" branch.
          if (flowType.contains("Order")) {
            Bundle args = getArguments();
            android.support.v4.app.Fragment orderFragment = new com.callatia.b2b_demo.fragment.OrderSummaryFragment2();
            android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
            orderFragment.setArguments(args);
            transaction.replace(R.id.frame, orderFragment);
            transaction.addToBackStack((String)null);
            transaction.commit();
          }else{
            // Without an order flow, FSO goes on to choose a buyer and DO goes on to process
            // orders. Both use replaceFragment, so there is no slide animation.
            if (AppConstants.loginType.equals("FSO")) {
              android.support.v4.app.Fragment fragment = new com.callatia.b2b_demo.fragment.BuyerSelectFragment();
              replaceFragment(fragment);
            } else {
              android.support.v4.app.Fragment fragment = new com.callatia.b2b_demo.fragment.ProcessOrderFragment();
              replaceFragment(fragment);
            }
          }
        }

        // The form is cleared only after a successful status, so after a rejected login the user
        // can correct the input.
        mobileInput.setText("");
        passwordInput.setText("");

      } else {
        // Error in login. Get the error message
        String errorMsg = jObj.optString("message","Invalid Mobile Number Or Password");
        // The message is read from the original reply, with a default text when the server sends
        // none.
        commonUtils.showAlert("Error", errorMsg, getActivity());
      }
    } catch (JSONException e) {
      // A reply that cannot be parsed only prints a stack trace. The user sees no alert, and the
      // dialog was already dismissed by the caller.
      e.printStackTrace();
    }

  }

  /**
   * POST Request
   * Function requestNewPassword() to request a new password for the entered mobile number
   */
  public void requestNewPassword() {

    // Sends the field mobileNumber as a JSON POST to the Forgot_Password endpoint. onClick sets
    // the field and checks the widget with validateMobile before calling this method. The progress
    // dialog cannot be cancelled, so each listener must dismiss it. The request is never cached,
    // so every tap reaches the server.
    final ProgressDialog pDialog = new ProgressDialog(getActivity());

    pDialog.setIndeterminate(true);
    pDialog.setMessage(getString(R.string.PleaseWait));
    pDialog.setCancelable(false);
    pDialog.show();

    JSONObject jsonParams = new JSONObject();
    try {
      // put only throws for a null name or a non-finite number, so this catch cannot fire with a
      // literal key and a string value.
      jsonParams.put("mobile",mobileNumber);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST,
        getString(R.string.domain_name) + getString(R.string.Forgot_Password), jsonParams, new com.android.volley.Response.Listener<JSONObject>() {

      @Override
      public void onResponse(JSONObject response) {
        pDialog.dismiss();
        // A null reply gets a generic alert instead of being parsed.
        if(response !=null){
          JSONObject jsonObject;

          try {
            jsonObject = new JSONObject(response.toString());

            String flag = jsonObject.getString("status");

            // The status is compared as the text "true", the same convention as the login reply.
            if (flag.equals("true")) {
              // Password sent. Show the success message.
              String errorMsg = jsonObject.optString("message","New password has been sent to your registered mobile number.");
              commonUtils.showAlert("Success", errorMsg, getActivity());
            } else {
              // Request failed. Get the error message
              String errorMsg = jsonObject.optString("message","Sorry Invalid Mobile Number Or Password");
              commonUtils.showAlert("Error", errorMsg, getActivity());
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }else{
          commonUtils.showAlert("Error", "Sorry Something wrong try later!!!", getActivity());
        }
      }
    }, new com.android.volley.Response.ErrorListener() {
      @Override
      public void onErrorResponse(com.android.volley.VolleyError error) {
        // Each error type is tested in order. Because Volley's NoConnectionError extends
        // NetworkError, a missing connection matches the first branch and shows the NetworkError
        // text. AuthFailureError shows nothing. The outer catch drops any exception raised in this
        // handler, for example if getString fails once the fragment is detached.
        try {
          pDialog.dismiss();
          com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
          String errorMsg = "";
          if (error instanceof com.android.volley.NetworkError) {
            errorMsg = LoginFragment.this.getString(R.string.NetworkError);
            commonUtils.showAlert("Error", errorMsg, getActivity());
          } else if (error instanceof com.android.volley.ServerError) {
            errorMsg = LoginFragment.this.getString(R.string.ServerError);
            commonUtils.showAlert("Error", errorMsg, getActivity());
          } else if (error instanceof com.android.volley.AuthFailureError) {
            // no message for this error
          } else if (error instanceof com.android.volley.ParseError) {
            errorMsg = LoginFragment.this.getString(R.string.ServerError);
            commonUtils.showAlert("Error", errorMsg, getActivity());
          } else if (error instanceof com.android.volley.NoConnectionError) {
            errorMsg = LoginFragment.this.getString(R.string.NoConnectionError);
            commonUtils.showAlert("Error", errorMsg, getActivity());
          } else if (error instanceof com.android.volley.TimeoutError) {
            errorMsg = LoginFragment.this.getString(R.string.NoConnectionError);
            commonUtils.showAlert("Error", errorMsg, getActivity());
          }
        }catch(Exception e){
        }
      }
    }){
      @Override
      public Map<String, String> getHeaders() {
        // Every request in this fragment takes its headers from commonUtils.getAuthHeaders.
        return commonUtils.getAuthHeaders();
      }
    };

    //Make the request not to cache the data
    jsonObjReq.setShouldCache(false);
    // Timeout of 50 000 ms, one retry, backoff multiplier 1.0. Volley adds timeout × multiplier
    // before the retry, so the second attempt waits 100 000 ms, and the error listener may run
    // only after about 150 s.
    jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0F));
    // Adding request to request queue
    AppController.getInstance().addToRequestQueue(jsonObjReq);
  }

  //check if the user phone number is valid or not
  public boolean validateMobile(){
    // Reads the widget directly, not the mobileNumber field. It accepts any text of exactly 10
    // characters and shows the phone error otherwise.
    boolean valid= true;
    try {
      if (mobileInput.getText().toString().equals("") || mobileInput.getText().toString().length()!=10) {
        commonUtils.showAlert(getString(R.string.Error),getString(R.string.PhoneError),getActivity());
        valid = false;

      }
    }catch (Exception e){

    }
    return valid;
  }


  /**
   * Reads the mobileNumber and password fields, so the caller must assign them first. The phone is
   * checked first, and only one alert is shown. Example: "98765" fails on length 5 and the
   * password is not checked. "9876543210" with "1234" passes, and with "12345" the password alert
   * appears.
   */
  public boolean validateLoginInputs() {
    boolean valid = true;

    try {
      if (mobileNumber.isEmpty() || mobileNumber.length() != 10) {
        String errorMsg = getString(R.string.PhoneError);
        commonUtils.showAlert(getString(R.string.Error),errorMsg,getActivity());
        valid = false;
      } else if (password.isEmpty() || password.length() != 4) {
        String errorMsg = "Please Enter 4 Digit Password";
        commonUtils.showAlert(getString(R.string.Error),errorMsg,getActivity());
        valid = false;
      }
    }catch (Exception e){

    }

    return valid;
  }


  /**
   * Post Request
   * performLogin() to process and handle the login request
   */
  public void performLogin() {

    // Builds a JSON body with the number, the Firebase token, the package name, the device's
    // ANDROID_ID, a fixed version number and the hashed password. The cache key adds the number
    // and hash to the endpoint, so each credential pair gets its own entry. If online, a stale
    // entry is removed and a POST is sent. If offline and an entry exists, the cached reply is
    // passed straight to handleLoginResponse. If offline with no entry, the POST is still queued
    // and fails into the error listener.
    Log.d("---In Volley WS call:", getString(R.string.domain_name) + getString(R.string.User_Login));

    final ProgressDialog pDialog = new ProgressDialog(getActivity());

    pDialog.setIndeterminate(true);
    pDialog.setMessage(getString(R.string.PleaseWait));
    pDialog.setCancelable(false);
    pDialog.setCanceledOnTouchOutside(false);
    pDialog.show();


    JSONObject jsonParams = new JSONObject();
    try {
      jsonParams.put("mobile", mobileNumber);
      // The token can still be null right after install. Android's JSONObject.put with a null
      // value removes the key, so "refreshtoken" is then left out.
      String refreshToken =  FirebaseInstanceId.getInstance().getToken();
      jsonParams.put("refreshtoken", refreshToken);
      jsonParams.put("packageid", getActivity().getPackageName());
      // ANDROID_ID comes from the secure settings and is sent as "deviceid".
      String androidId = Settings.Secure.getString(getContext().getContentResolver(),
          Settings.Secure.ANDROID_ID);
      jsonParams.put("deviceid", androidId);
      jsonParams.put("versionno", 23);
      // Only the md5Hash of the password is sent, never the plain text.
      jsonParams.put("password", commonUtils.md5Hash(password));

      Log.d("---","androidId: " + androidId);
      Log.d("---","packageid: " + getActivity().getPackageName());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    //getting cache of the request
    com.android.volley.Cache mRequestCache = AppController.getInstance().getRequestQueue().getCache();
    //create new cache url
    String cachedUrl = getString(R.string.domain_name) + getString(R.string.User_Login) + "?" + "mobile="+mobileNumber +"&"+"password="+commonUtils.md5Hash(password);
    //now check whether cached url exist or not
    final com.android.volley.Cache.Entry cacheEntry = mRequestCache.get(cachedUrl);
    // Logs only the endpoint. The real cache key below also carries the number and hash.
    Log.v("new Cache Key",getString(R.string.domain_name) + getString(R.string.User_Login));

    //if cached url exist and network connection is alive, delete that cached url
    if(commonUtils.isNetworkAvailable(getActivity()) && cacheEntry != null){
      //Remove the specific cached data
      mRequestCache.remove(cachedUrl);
      // Removing the entry while online means the cache only ever holds the latest reply for these
      // credentials, which is the one replayed when offline.
      Log.v("Cache url removed",getString(R.string.domain_name) + getString(R.string.User_Login));

    }

    //if there is no network connection
    if (!commonUtils.isNetworkAvailable(getActivity()) && cacheEntry != null) {
      // cacheEntry was fetched before any removal. The network check is repeated here, so the
      // offline replay uses that earlier entry. The dialog is dismissed before handling, so alerts
      // are not shown under it.
      try {
        String response = new String(cacheEntry.data, "UTF-8");
        JSONObject jObj = new JSONObject(response.toString());
        Log.d("From Cache", response.toString());
        pDialog.dismiss();
        //Process the response
        handleLoginResponse(jObj);

      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }

    } else {
      // A POST to domain_name + User_Login with the JSON body built above.
      com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST,
          getString(R.string.domain_name) + getString(R.string.User_Login), jsonParams, new com.android.volley.Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
          // The dialog closes before parsing, so any alert from handleLoginResponse appears on a
          // clear screen.
          pDialog.dismiss();

          //process response first
          handleLoginResponse(response);
        }

      }, new com.android.volley.Response.ErrorListener() {

        // Unlike the other requests, login failures are shown as toasts. ParseError, like
        // AuthFailureError, shows nothing.
        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
          try {
            pDialog.dismiss();
            com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
            String errorMsg = "";
            if (error instanceof com.android.volley.NetworkError) {
              errorMsg = LoginFragment.this.getString(R.string.NetworkError);

              commonUtils.showToast(errorMsg, getActivity());
            } else if (error instanceof com.android.volley.ServerError) {
              errorMsg = LoginFragment.this.getString(R.string.ServerError);
              commonUtils.showToast(errorMsg, getActivity());
            } else if (error instanceof com.android.volley.AuthFailureError) {
              // no message for this error
            } else if (error instanceof com.android.volley.ParseError) {
              // no message for this error
            } else if (error instanceof com.android.volley.NoConnectionError) {
              errorMsg = LoginFragment.this.getString(R.string.NoConnectionError);
              commonUtils.showToast(errorMsg, getActivity());
            } else if (error instanceof com.android.volley.TimeoutError) {
              errorMsg = LoginFragment.this.getString(R.string.NoConnectionError);
              commonUtils.showToast(errorMsg, getActivity());
            }
          }catch(Exception e){
          }
        }
      }){
        // Stores the reply under the same key that the offline branch looks up, instead of
        // Volley's default key for the URL.
        @Override
        public String getCacheKey() {
          //cache key for the url
          return cachedUrl;
        }

        @Override
        public Map<String, String> getHeaders() {
          return commonUtils.getAuthHeaders();
        }

        @Override
        public String getBodyContentType() {
          // Declares the body as JSON in UTF-8, matching the JSONObject body.
          return "application/json; charset=utf-8";
        }
      };


      //Allow the request to cache
      jsonObjReq.setShouldCache(true);
      // Same timeout and retry settings as the other requests: 50 s, one retry, 100 s for the
      // retry.
      jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0F));
      // Adding request to request queue
      AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
  }


  /**
   *Get Request
   * fetchOutletNames() to fetch the outlet names registered for the mobile number
   */
  public void fetchOutletNames(String mobileNumber) {

    // Looks up the customer's outlets by number with a GET request whose URL is also the cache
    // key. The mobileNumber parameter hides the field of the same name. Unlike performLogin, an
    // existing cache entry is not removed when online. Offline with an entry, the cached reply
    // goes to handleOutletNames; otherwise the network reply does.
    final ProgressDialog pDialog = new ProgressDialog(getActivity());

    pDialog.setIndeterminate(true);
    pDialog.setMessage(getString(R.string.PleaseWait));
    pDialog.setCancelable(false);
    pDialog.show();

    //getting cache of the request
    com.android.volley.Cache mRequestCache = AppController.getInstance().getRequestQueue().getCache();
    // Example: number "9876543210" is appended directly after the Get_OutletNames path, with no
    // separator added here.
    final String cachedUrl = getString(R.string.domain_name) + getString(R.string.Get_OutletNames)+mobileNumber;
    //now check whether cached url exist or not
    final com.android.volley.Cache.Entry cacheEntry = mRequestCache.get(cachedUrl);
    Log.d("TAG",mRequestCache.toString()+cachedUrl+cacheEntry);
    //if there is no network connection
    if (!commonUtils.isNetworkAvailable(getActivity()) && cacheEntry != null) {
      try {
        Log.d("From Cache",cacheEntry.data.toString());
        String response = new String(cacheEntry.data, "UTF-8");
        JSONObject jObj = new JSONObject(response.toString());
        Log.d("From Cache", response.toString());
        //Process the response
        handleOutletNames(jObj);

        // On this branch the dialog closes only after handleOutletNames returns, so a following
        // customerLogin opens its own dialog on top first.
        pDialog.dismiss();
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {

      //Call the GET service

      com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,
          cachedUrl, null, new com.android.volley.Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
          pDialog.dismiss();
          // A null reply shows a generic alert instead of being parsed.
          if(response!=null){
            //Process the response
            handleOutletNames(response);
          }else{
            commonUtils.showAlert("Error", "Sorry Something's wrong try later!!!", getActivity());
          }
        }
      }, new com.android.volley.Response.ErrorListener() {

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
          try {
            pDialog.dismiss();
            com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
            String errorMsg = "";
            if (error instanceof com.android.volley.NetworkError) {
              errorMsg = LoginFragment.this.getString(R.string.NetworkError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.ServerError) {
              errorMsg = LoginFragment.this.getString(R.string.ServerError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.AuthFailureError) {
              // no message for this error
            } else if (error instanceof com.android.volley.ParseError) {
              errorMsg = LoginFragment.this.getString(R.string.ServerError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.NoConnectionError) {
              errorMsg = LoginFragment.this.getString(R.string.NoConnectionError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.TimeoutError) {
              errorMsg = LoginFragment.this.getString(R.string.NoConnectionError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            }
          }catch(Exception e){
          }
        }
      }){
        @Override
        public Map<String, String> getHeaders() {
          return commonUtils.getAuthHeaders();
        }
      };

      //Allow the request to cache
      jsonObjReq.setShouldCache(true);
      // Same 50 s timeout with one retry as the other requests.
      jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0F));
      // Adding request to request queue
      AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
  }


  /**
   * Function handleOutletNames() to process the outlet names and log in the customer
   */
  public  void handleOutletNames(JSONObject jObj){

    // Reads the "result" array of objects that each hold an outlet_name. outletList is refilled
    // and published as AppConstants.outletNames; both names point to the same list object. One
    // outlet logs in at once through customerLogin. Several outlets open ChangeOutletFragment. An
    // empty array shows the server message or the not-registered text.
    JSONArray jsonArray;
    String K_OUTLET_NAME;

    try {
      JSONObject jObjMainNode = new JSONObject(jObj.toString());
      jsonArray = jObjMainNode.getJSONArray("result");
      Log.d("jSON Array length",String.valueOf(jsonArray.length()));

      if(jsonArray.length()!= 0){

        // outletList lives as long as the fragment, so it must be emptied, or names from an
        // earlier lookup would pile up.
        if(!outletList.isEmpty())
          outletList.clear();

        JSONObject jsonObject;

        for (int i = 0; i < jsonArray.length(); i++) {
          jsonObject = jsonArray.getJSONObject(i);
          K_OUTLET_NAME = jsonObject.getString("outlet_name");
          outletList.add(K_OUTLET_NAME);
        }
        // From here on, clearing outletList in this class also empties AppConstants.outletNames,
        // because it is the same list.
        AppConstants.outletNames = outletList;

        // With one outlet, the loop runs once with i = 0.
        if(jsonArray.length() == 1){
          Log.i("---Only 1 outlet name","1 Outlet name only");
          for (int i = 0; i < jsonArray.length(); i++) {
            AppConstants.selectedOutletName = AppConstants.outletNames.get(i);

            // Builds the form body. Example: outlet "Main St" becomes "Main+St", giving
            // "username=<number>&password=<hash>&outlet_name=Main+St". The one-argument encode
            // uses the platform default charset. The password field must still hold the plain text
            // set by onClick.
            String url = "username="+mobileNumber+"&password="+ com.callatia.b2b_demo.Util.AppUtils.md5Hash(password)+"&outlet_name="+ URLEncoder.encode(AppConstants.outletNames.get(i));
            customerLogin(url);

          }
        }else if(jsonArray.length() > 1 ){
          //Replace fragment to change the outlet
          ((MainActivity)getActivity()).showFragment(new com.callatia.b2b_demo.fragment.ChangeOutletFragment());
        }
      }else{
        // An empty "result" means no outlet is registered for the number.
        commonUtils.showAlert("Error", jObj.optString("message",
            "Your number is not registered with us. Please contact our customer care for sign up."), getActivity());
      }
    } catch (JSONException e) {
      // A reply without a "result" array only prints a stack trace; the user sees no alert.
      e.printStackTrace();
    }
  }

  /**
   * Replaces the content of R.id.frame and pushes an unnamed back-stack entry, so back returns
   * here. There is no animation. commit is asynchronous, so the new fragment starts after this
   * method returns.
   */
  public void replaceFragment(android.support.v4.app.Fragment someFragment){
    android.support.v4.app.FragmentTransaction bVar = getActivity().getSupportFragmentManager().beginTransaction();
    bVar.replace(R.id.frame, someFragment);
    bVar.addToBackStack((String)null);
    bVar.commit();
  }



  /**
   * Declared here but shared by handleOutletNames and showOutletSpinner. Each clears and refills
   * it, and AppConstants.outletNames points to this same list.
   */
  ArrayList<String> outletList = new ArrayList<>();

  /**
   *Get Request
   * fetchOutletsForSpinner () to fetch the outlet names for the forgot password spinner
   */
  public void fetchOutletsForSpinner(String mobileNumber) {

    // Looks up the outlets for the forgot-password spinner and passes the reply to
    // showOutletSpinner. It is called from the customer forgot link with forgotMobile. The cache
    // and offline logic is the same as in fetchOutletNames.
    final ProgressDialog pDialog = new ProgressDialog(getActivity());

    pDialog.setIndeterminate(true);
    pDialog.setMessage(getString(R.string.PleaseWait));
    pDialog.setCancelable(false);
    pDialog.show();

    //getting cache of the request
    com.android.volley.Cache mRequestCache = AppController.getInstance().getRequestQueue().getCache();
    // Same key as fetchOutletNames, so an outlet reply cached during login also serves this lookup
    // when offline, and the other way round.
    final String cachedUrl = getString(R.string.domain_name) + getString(R.string.Get_OutletNames)+mobileNumber;
    //now check whether cached url exist or not
    final com.android.volley.Cache.Entry cacheEntry = mRequestCache.get(cachedUrl);
    Log.d("TAG",mRequestCache.toString()+cachedUrl+cacheEntry);
    //if there is no network connection
    if (!commonUtils.isNetworkAvailable(getActivity()) && cacheEntry != null) {
      try {
        Log.d("From Cache",cacheEntry.data.toString());
        String response = new String(cacheEntry.data, "UTF-8");
        JSONObject jObj = new JSONObject(response.toString());
        Log.d("From Cache", response.toString());
        //Process the response
        showOutletSpinner(jObj);

        // On the offline branch the dialog closes after the spinner is built.
        pDialog.dismiss();
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {

      //Call the GET service

      com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,
          cachedUrl, null, new com.android.volley.Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
          // On the network branch the dialog closes before the reply is parsed.
          pDialog.dismiss();
          if(response!=null){
            //Process the response
            showOutletSpinner (response);
          }else{
            commonUtils.showAlert("Error", "Sorry Something's wrong try later!!!", getActivity());
          }
        }
      }, new com.android.volley.Response.ErrorListener() {

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
          try {
            pDialog.dismiss();
            com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
            String errorMsg = "";
            if (error instanceof com.android.volley.NetworkError) {
              errorMsg = LoginFragment.this.getString(R.string.NetworkError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.ServerError) {
              errorMsg = LoginFragment.this.getString(R.string.ServerError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.AuthFailureError) {
              // no message for this error
            } else if (error instanceof com.android.volley.ParseError) {
              errorMsg = LoginFragment.this.getString(R.string.ServerError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.NoConnectionError) {
              errorMsg = LoginFragment.this.getString(R.string.NoConnectionError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.TimeoutError) {
              errorMsg = LoginFragment.this.getString(R.string.NoConnectionError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            }
          }catch(Exception e){
          }
        }
      }){
        @Override
        public Map<String, String> getHeaders() {
          return commonUtils.getAuthHeaders();
        }
      };

      //Allow the request to cache
      jsonObjReq.setShouldCache(true);
      // 50 s timeout with one retry.
      jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0F));
      // Adding request to request queue
      AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
  }



  /**
   * Function showOutletSpinner () to open the forgot password layout with the outlet names
   */
  public  void showOutletSpinner (JSONObject jObj){

    // When the reply lists at least one outlet, switches the screen from the login layout to the
    // verification layout with the spinner showing, and fills the spinner. It also sets
    // AppConstants.loginType to "Self", which tells verifyButton to take the customer reset path.
    // An empty list shows an alert and leaves the layouts unchanged.
    JSONArray jsonArray;
    String K_OUTLET_NAME;

    try {

      JSONObject jObjMainNode = new JSONObject(jObj.toString());
      jsonArray = jObjMainNode.getJSONArray("result");
      Log.d("jSON Array length",String.valueOf(jsonArray.length()));

      if(jsonArray.length()!= 0){

        if(!outletList.isEmpty())
          outletList.clear();

        // forgotMobile was set by the customer forgot link before the lookup started.
        forgotNumberInput.setText(forgotMobile);
        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.Forgot));
        loginLayout.setVisibility(View.GONE);
        verificationLayout.setVisibility(View.VISIBLE);
        spinnerLayout.setVisibility(View.VISIBLE);
        // This value, not the button pressed, decides the branch later taken in onClick for
        // verifyButton.
        AppConstants.loginType = "Self";

        // Puts the cursor after the prefilled number.
        forgotNumberInput.setSelection(forgotNumberInput.getText().length());


        JSONObject jsonObject;

        // A new adapter over the same outletList is set on every pass. After the loop the spinner
        // shows every name, with the first one selected by default.
        for (int i = 0; i < jsonArray.length(); i++) {
          jsonObject = jsonArray.getJSONObject(i);
          K_OUTLET_NAME = jsonObject.getString("outlet_name");
          outletList.add(K_OUTLET_NAME);
          ArrayAdapter adp2 = new ArrayAdapter<>(getActivity(),
              R.layout.support_simple_spinner_dropdown_item,outletList);
          adp2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          outletSpinner.setAdapter(adp2);
        }
        // As in handleOutletNames, the static list and outletList are the same object afterwards.
        AppConstants.outletNames = outletList;
      }else{
        commonUtils.showAlert("Error", jObj.optString("message",
            "Your number is not registered with us. Please contact our customer care for sign up."), getActivity());
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * Runs after onCreateView, so navigationView is already bound. It sets the toolbar title and
   * hides items that do not apply on the login screen.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Logs the flow type taken from the arguments in onCreate.
    Log.d("type",flowType);
    ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.Login));
    navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
    navigationView.getMenu().findItem(R.id.ledger).setVisible(false);
    navigationView.getMenu().findItem(R.id.Outlet).setVisible(false);
    navigationView.getMenu().findItem(R.id.addoutlet).setVisible(false);
  }


  /**
   *Get Request
   * fetchOutletNamesForForgot() to check the outlets before requesting a new password
   */
  public void fetchOutletNamesForForgot(String mobileNumber) {

    // Runs when verify is pressed for a customer. It looks up the outlets for the number again,
    // through the same cache key as the other outlet lookups, and passes the reply to
    // requestPasswordForOutlet, which sends the reset request only if outlets exist.
    final ProgressDialog pDialog = new ProgressDialog(getActivity());

    pDialog.setIndeterminate(true);
    pDialog.setMessage(getString(R.string.PleaseWait));
    pDialog.setCancelable(false);
    pDialog.show();

    //getting cache of the request
    com.android.volley.Cache mRequestCache = AppController.getInstance().getRequestQueue().getCache();
    // Same URL and cache key as the other two outlet lookups.
    final String cachedUrl = getString(R.string.domain_name) + getString(R.string.Get_OutletNames)+mobileNumber;
    //now check whether cached url exist or not
    final com.android.volley.Cache.Entry cacheEntry = mRequestCache.get(cachedUrl);
    Log.d("TAG",mRequestCache.toString()+cachedUrl+cacheEntry);
    //if there is no network connection
    if (!commonUtils.isNetworkAvailable(getActivity()) && cacheEntry != null) {
      try {
        Log.d("From Cache",cacheEntry.data.toString());
        String response = new String(cacheEntry.data, "UTF-8");
        JSONObject jObj = new JSONObject(response.toString());
        Log.d("From Cache", response.toString());
        //Process the response
        requestPasswordForOutlet(jObj);

        // The dialog closes after the reset request has been queued, because
        // requestPasswordForOutlet runs first.
        pDialog.dismiss();
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {

      //Call the GET service

      com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,
          cachedUrl, null, new com.android.volley.Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
          // The dialog closes before requestPasswordForOutlet opens the next one in
          // forgotPassword.
          pDialog.dismiss();
          if(response!=null){
            //Process the response
            requestPasswordForOutlet (response);
          }else{
            commonUtils.showAlert("Error", "Sorry Something's wrong try later!!!", getActivity());
          }
        }
      }, new com.android.volley.Response.ErrorListener() {

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
          try {
            pDialog.dismiss();
            com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
            String errorMsg = "";
            if (error instanceof com.android.volley.NetworkError) {
              errorMsg = LoginFragment.this.getString(R.string.NetworkError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.ServerError) {
              errorMsg = LoginFragment.this.getString(R.string.ServerError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.AuthFailureError) {
              // no message for this error
            } else if (error instanceof com.android.volley.ParseError) {
              errorMsg = LoginFragment.this.getString(R.string.ServerError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.NoConnectionError) {
              errorMsg = LoginFragment.this.getString(R.string.NoConnectionError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.TimeoutError) {
              errorMsg = LoginFragment.this.getString(R.string.NoConnectionError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            }
          }catch(Exception e){
          }
        }
      }){
        @Override
        public Map<String, String> getHeaders() {
          return commonUtils.getAuthHeaders();
        }
      };

      //Allow the request to cache
      jsonObjReq.setShouldCache(true);
      // 50 s timeout with one retry.
      jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0F));
      // Adding request to request queue
      AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
  }


  /**
   * Function requestPasswordForOutlet() to request a new password for the selected outlet
   */
  public void requestPasswordForOutlet (JSONObject jObj){

    // Sends the reset request only when the number still has outlets. Example: forgotMobile
    // "9876543210" with the outlet "Main St" selected gives "9876543210&outlet_name=Main+St",
    // which forgotPassword appends to the forgot_pwd path. An empty list shows the not-registered
    // text.
    JSONArray jsonArray;

    try {

      JSONObject jObjMainNode = new JSONObject(jObj.toString());
      jsonArray = jObjMainNode.getJSONArray("result");
      Log.d("jSON Array length",String.valueOf(jsonArray.length()));

      if(jsonArray.length()!= 0){

        // Uses the outlet currently chosen in the spinner that showOutletSpinner filled, not the
        // outlet list from this reply.
        selectedOutlet = outletSpinner.getSelectedItem().toString();
        // forgotMobile was last set by verifyButton from forgotNumberInput.
        String url = forgotMobile+"&outlet_name="+URLEncoder.encode(selectedOutlet);
        forgotPassword(url);


      }else{
        commonUtils.showAlert("Error", jObj.optString("message",
            "This number is not registered with us. Kindly provide your registered mobile number to get a new password."), getActivity());
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * POST Request
   * Function fsoLogin() to process and handle the FSO/DO login request
   */
  public void fsoLogin (String url){

    // Logs in an FSO or DO user. url is the form string built in onClick, for example
    // "username=<number>&password=<hash>&cust_type=FSO". The cache key is the FSO_Login path plus
    // that string, without domain_name. Online, an entry under that key is removed first. Offline
    // with an entry, it is replayed into handleFsoLoginResponse. Otherwise a form POST is sent.
    final ProgressDialog pDialog = new ProgressDialog(getActivity());

    pDialog.setIndeterminate(true);
    pDialog.setMessage(getString(R.string.PleaseWait));
    pDialog.setCancelable(false);
    pDialog.show();

    // logTag is passed as the log tag, together with the endpoint.
    Log.d(logTag,getString(R.string.domain_name) + getString(R.string.FSO_Login));
    //getting cache of the request
    com.android.volley.Cache mRequestCache = AppController.getInstance().getRequestQueue().getCache();
    //create new cache url
    String cachedUrl = getString(R.string.FSO_Login) + url;

    //now check whether cached url exist or not
    final com.android.volley.Cache.Entry cacheEntry = mRequestCache.get(cachedUrl);
    // Logs only the cache object; the key carries the password hash and is not printed.
    Log.d("TAG",mRequestCache.toString());
    //if cached url exist and network connection is alive, delete that cached url
    if(commonUtils.isNetworkAvailable(getActivity()) && cacheEntry != null){
      //Remove the specific cached data
      mRequestCache.remove(cachedUrl);
      // Logs the path only, not the credentials.
      Log.v("Cache url removed",getString(R.string.FSO_Login));
    }

    //if there is no network connection
    if (!commonUtils.isNetworkAvailable(getActivity()) && cacheEntry != null) {
      // Offline replay of a cached FSO or DO reply.
      try {
        Log.d("From Cache",cacheEntry.data.toString());
        String response = new String(cacheEntry.data, "UTF-8");
        JSONObject jObj = new JSONObject(response.toString());
        Log.d("From Cache", response.toString());
        //Process the response
        handleFsoLoginResponse(jObj);

        // On this branch the dialog closes after handling, so any alert or navigation starts while
        // the dialog is still up.
        pDialog.dismiss();
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {

      //Call POST service

      com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST,
          getString(R.string.domain_name) + getString(R.string.FSO_Login), null, new com.android.volley.Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
          // Online replies close the dialog first, then parse the reply.
          pDialog.dismiss();
          if(response!=null){
            //Process the response
            handleFsoLoginResponse(response);
          }else{
            commonUtils.showAlert("Error", "Sorry Something wrong try later!!!", getActivity());
          }
        }
      }, new com.android.volley.Response.ErrorListener() {

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
          try {
            pDialog.dismiss();
            com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
            String errorMsg = "";
            if (error instanceof com.android.volley.NetworkError) {
              errorMsg = LoginFragment.this.getString(R.string.NetworkError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.ServerError) {
              errorMsg = LoginFragment.this.getString(R.string.ServerError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.AuthFailureError) {
              // no message for this error
            } else if (error instanceof com.android.volley.ParseError) {
              errorMsg = LoginFragment.this.getString(R.string.ServerError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.NoConnectionError) {
              errorMsg = LoginFragment.this.getString(R.string.NoConnectionError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.TimeoutError) {
              errorMsg = LoginFragment.this.getString(R.string.NoConnectionError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            }
          }catch(Exception e){
          }
        }
      }){
        @Override
        public Map<String, String> getHeaders() {
          return commonUtils.getAuthHeaders();
        }

        // The credentials go in the form body, not in the URL that logs and the cache key show.
        @Override
        public byte[] getBody() {
          // Sends the form string as the body. On Android the default charset used by getBytes is
          // UTF-8, matching the content type below.
          return url.getBytes();
        }

        @Override
        public String getBodyContentType() {
          // Tells the server to read the body as form fields, not JSON, even though this is a
          // JsonObjectRequest.
          return "application/x-www-form-urlencoded; charset=UTF-8";
        }
      };

      // 50 s timeout with one retry.
      jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0F));
      //Allow the request to cache
      jsonObjReq.setShouldCache(true);
      // Adding request to request queue
      AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
  }


  /**
   * Function handleFsoLoginResponse() to process and handle the FSO/DO login response
   */
  public void handleFsoLoginResponse(JSONObject jsonObject) {

    // Handles the FSO or DO reply by its "flag". "0" means success and carries a fsoData object.
    // "5" means the account is not yet activated and sends the user to OTP entry. Any other value
    // shows the error message. FSO and DO are told apart by AppConstants.loginType, which onClick
    // set before calling fsoLogin.
    try {

      // A reply without "flag" throws here and only prints a stack trace.
      String status = jsonObject.getString("flag");

      if (status.equals("0")) {

        JSONObject fsoData = jsonObject.getJSONObject("fsoData");
        // All four fsoData fields are required. A missing one aborts the login before any menu
        // change.
        sessionManager.createLoginSession(fsoData.getString("fso_no"), fsoData.getString("fso_name"), fsoData.getString("mobile_no"), fsoData.getString("email_id"));
        sessionManager.saveFsoNo(fsoData.getString("fso_no"));
        // Kept in both the session and AppConstants, like the FSO or DO path in
        // handleLoginResponse.
        AppConstants.fsoNo = fsoData.getString("fso_no");

        ((MainActivity)getActivity()).updateWelcomeText();
        // The last call for each item wins. Address, cart and Favorite are hidden further down,
        // whatever the branch just above chose.
        navigationView.getMenu().findItem(R.id.Logout).setVisible(true);
        navigationView.getMenu().findItem(R.id.address).setVisible(true);
        navigationView.getMenu().findItem(R.id.login).setVisible(false);
        navigationView.getMenu().findItem(R.id.profile).setVisible(true);
        navigationView.getMenu().findItem(R.id.order).setVisible(true);
        if (AppConstants.loginType.equals("FSO")) {
          navigationView.getMenu().findItem(R.id.Favorite).setVisible(true);
          navigationView.getMenu().findItem(R.id.cart).setVisible(true);
        } else {
          navigationView.getMenu().findItem(R.id.Favorite).setVisible(false);
          navigationView.getMenu().findItem(R.id.cart).setVisible(false);
        }
        navigationView.getMenu().findItem(R.id.transaction).setVisible(false);
        navigationView.getMenu().findItem(R.id.bulkorder).setVisible(false);
        navigationView.getMenu().findItem(R.id.address).setVisible(false);
        navigationView.getMenu().findItem(R.id.Retailer).setVisible(true);
        navigationView.getMenu().findItem(R.id.Logout).setVisible(true);
        navigationView.getMenu().findItem(R.id.order).setVisible(false);
        navigationView.getMenu().findItem(R.id.profile).setVisible(false);
        navigationView.getMenu().findItem(R.id.cart).setVisible(false);
        navigationView.getMenu().findItem(R.id.profile).setVisible(false);
        navigationView.getMenu().findItem(R.id.transaction).setVisible(false);
        navigationView.getMenu().findItem(R.id.Favorite).setVisible(false);
        navigationView.getMenu().findItem(R.id.bulkorder).setVisible(false);
        navigationView.getMenu().findItem(R.id.home).setVisible(false);
        navigationView.getMenu().findItem(R.id.offer).setVisible(false);
        navigationView.getMenu().findItem(R.id.scan).setVisible(false);
        navigationView.getMenu().findItem(R.id.offer).setVisible(false);
        navigationView.getMenu().findItem(R.id.terms_condn).setVisible(false);
        navigationView.getMenu().findItem(R.id.Retry).setVisible(false);
        navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
        navigationView.getMenu().findItem(R.id.ledger).setVisible(false);

        // The order flow comes first. Otherwise FSO opens BuyerSelectFragment and DO opens
        // ProcessOrderFragment.
        if (flowType.contains("Order")) {
          Bundle args = getArguments();
          android.support.v4.app.Fragment orderFragment = new com.callatia.b2b_demo.fragment.OrderSummaryFragment2();
          android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
          transaction.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
          orderFragment.setArguments(args);
          transaction.replace(R.id.frame, orderFragment);
          transaction.addToBackStack((String)null);
          transaction.commit();
        } else if (AppConstants.loginType.equals("FSO")) {
          android.support.v4.app.Fragment fragment = new com.callatia.b2b_demo.fragment.BuyerSelectFragment();
          replaceFragment(fragment);
        } else {
          replaceFragment(new com.callatia.b2b_demo.fragment.ProcessOrderFragment());
        }

        // The form is cleared only on success.
        mobileInput.setText("");
        passwordInput.setText("");
      } else if (jsonObject.getString("flag").equals("5")) {
        // Shows the alert, then moves straight on to the sign-up screen in OTP mode.
        String errorMsg = jsonObject.optString("message","You are a registered customer but your account has not been activated yet. Please enter OTP received on your number to activate your account");
        commonUtils.showAlert("Error", errorMsg, getActivity());
        Bundle args = new Bundle();
        // When arguments exist, the same Bundle object receives the new keys, so this fragment's
        // own arguments change as well.
        if (getArguments() != null) {
          args = getArguments();
        }
        args.putString("type", flowType);
        args.putBoolean("otp", true);
        // Passes the raw field text, not trimmed and not the mobileNumber field.
        args.putString("mobile", mobileInput.getText().toString());
        android.support.v4.app.Fragment myFragment = new com.callatia.b2b_demo.fragment.UserSignUpFragment();

        android.support.v4.app.FragmentTransaction bVar2 = getActivity().getSupportFragmentManager().beginTransaction();
        bVar2.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
        myFragment.setArguments(args);
        bVar2.replace(R.id.frame, myFragment);
        bVar2.addToBackStack((String)null);
        bVar2.commit();

      } else {
        // Error in login. Get the error message
        String errorMsg = jsonObject.optString("message","Sorry Invalid Mobile Number Or Password");
        // The server message is shown if present, otherwise the default text.
        commonUtils.showAlert("Error", errorMsg, getActivity());
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * GET Request
   * Function forgotPasswordFso () to process and handle the fetch forgot password fso request
   */
  public void forgotPasswordFso(String url) {

    // Requests a new password for an FSO or DO user with a GET to domain_name + fso_forgot_pwd +
    // url. url is built by verifyButton, for example "9876543210&cust_type=FSO". On flag "0" the
    // number field is cleared and the screen returns to the login layout. The request is never
    // cached.
    final ProgressDialog pDialog = new ProgressDialog(getActivity());

    pDialog.setIndeterminate(true);
    pDialog.setMessage(getString(R.string.PleaseWait));
    pDialog.setCancelable(false);
    pDialog.show();

    com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,
        getString(R.string.domain_name) + getString(R.string.fso_forgot_pwd) + url, null, new com.android.volley.Response.Listener<JSONObject>() {

      @Override
      public void onResponse(JSONObject response) {
        pDialog.dismiss();

        if(response!=null){
          try {

            String flag = response.getString("flag");

            // Success is flag "0", unlike the "true" status of the generic reset in
            // requestNewPassword.
            if (flag.toString().equals("0")) {
              // Password sent. Show the success message and return to the login layout.
              String errorMsg =  response.optString("message","New password has been sent to your registered mobile number.");
              commonUtils.showAlert("Success", errorMsg, getActivity());
              // Clearing the field means a second reset needs the number typed or prefilled again.
              forgotNumberInput.setText("");

              ((MainActivity)getActivity()).setToolbarTitle(LoginFragment.this.getString(R.string.Login));
              // Back to the login form; spinnerLayout keeps whatever visibility it had.
              loginLayout.setVisibility(View.VISIBLE);
              verificationLayout.setVisibility(View.GONE);
            } else {
              // Request failed. Get the error message
              String errorMsg = response.optString("message","Sorry Invalid Mobile Number Or Password");
              commonUtils.showAlert("Error", errorMsg, getActivity());
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }else{
          commonUtils.showAlert("Error", "Sorry Something wrong try later!!!", getActivity());
        }
      }
    }, new com.android.volley.Response.ErrorListener() {

      @Override
      public void onErrorResponse(com.android.volley.VolleyError error) {
        try {
          pDialog.dismiss();
          com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
          String errorMsg = "";
          if (error instanceof com.android.volley.NetworkError) {
            errorMsg = LoginFragment.this.getString(R.string.NetworkError);
            commonUtils.showAlert("Error", errorMsg, getActivity());
          } else if (error instanceof com.android.volley.ServerError) {
            errorMsg = LoginFragment.this.getString(R.string.ServerError);
            commonUtils.showAlert("Error", errorMsg, getActivity());
          } else if (error instanceof com.android.volley.AuthFailureError) {
            // no message for this error
          } else if (error instanceof com.android.volley.ParseError) {
            errorMsg = LoginFragment.this.getString(R.string.ServerError);
            commonUtils.showAlert("Error", errorMsg, getActivity());
          } else if (error instanceof com.android.volley.NoConnectionError) {
            errorMsg = LoginFragment.this.getString(R.string.NoConnectionError);
            commonUtils.showAlert("Error", errorMsg, getActivity());
          } else if (error instanceof com.android.volley.TimeoutError) {
            errorMsg = LoginFragment.this.getString(R.string.NoConnectionError);
            commonUtils.showAlert("Error", errorMsg, getActivity());
          }
        }catch(Exception e){

        }
      }
    }){
      @Override
      public Map<String, String> getHeaders() {
        return commonUtils.getAuthHeaders();
      }
    };

    //Make sure not to cache the request
    jsonObjReq.setShouldCache(false);
    // 50 s timeout with one retry.
    jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0F));
    // Adding request to request queue
    AppController.getInstance().addToRequestQueue(jsonObjReq);
  }


  /**
   * Function handleCustomerResponse to process and handle the customer login response
   */
  public  void handleCustomerResponse(JSONObject jObjCust) {
    // Handles the customer reply from customerLogin. Flag "0" means success and carries a
    // "customer" object whose four fields all go into the session. The menu is then switched to
    // the customer set and the app goes either to the order summary or to fetchSuppliers. Any
    // other flag shows the error message.
    Log.v("Parsing Cust", "parsing");
    try {

      // getString throws when "flag" is missing, so such a reply ends in the catch without an
      // alert.
      Log.v("flag", jObjCust.getString("flag"));

      if (jObjCust.getString("flag").equals("0")) {

        JSONObject customerData = jObjCust.getJSONObject("customer");
        //Saving userDetails
        sessionManager.createLoginSession(customerData.getString("no").toString(),customerData.getString("name").toString(),
            customerData.getString("mobile").toString(),customerData.getString("email").toString());

        ((MainActivity)getActivity()).updateWelcomeText();
        ((MainActivity)getActivity()).refreshAddresses();
        // Same customer menu as the single-outlet path in handleLoginResponse.
        navigationView.getMenu().findItem(R.id.Logout).setVisible(true);
        navigationView.getMenu().findItem(R.id.address).setVisible(true);
        navigationView.getMenu().findItem(R.id.login).setVisible(false);
        navigationView.getMenu().findItem(R.id.profile).setVisible(true);
        navigationView.getMenu().findItem(R.id.order).setVisible(true);
        navigationView.getMenu().findItem(R.id.transaction).setVisible(false);
        navigationView.getMenu().findItem(R.id.Favorite).setVisible(true);
        navigationView.getMenu().findItem(R.id.bulkorder).setVisible(false);
        navigationView.getMenu().findItem(R.id.home).setVisible(false);
        navigationView.getMenu().findItem(R.id.Supplier).setVisible(true);
        navigationView.getMenu().findItem(R.id.cart).setVisible(true);
        navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
        navigationView.getMenu().findItem(R.id.ledger).setVisible(false);

        // The order flow goes back to the summary with the original arguments. Otherwise suppliers
        // are loaded next.
        if (flowType.contains("Order")) {
          Bundle args = getArguments();
          android.support.v4.app.Fragment orderFragment = new com.callatia.b2b_demo.fragment.OrderSummaryFragment2();
          android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
          transaction.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
          orderFragment.setArguments(args);
          transaction.replace(R.id.frame, orderFragment);
          transaction.addToBackStack((String)null);
          transaction.commit();
        } else {
          //Fetch the supplier/vendor details after login/registration
          String urlAddon = sessionManager.getCustomerNo()+"&login_type="+AppConstants.loginType;
          // The customer number comes from the session just created, and loginType is "Self", set
          // in onClick.
          fetchSuppliers(urlAddon);
        }

      } else {
        // Error in login. Get the error message
        String errorMsg = jObjCust.optString("message","Sorry Invalid Mobile Number Or Password");
        commonUtils.showAlert("Error", errorMsg, getActivity());
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * POST Request
   * customerLogin() to process and handle the customer login request
   */
  public void customerLogin(String url) {

    // Logs in a customer for one outlet with a form POST to domain_name + Cust_Login. url is the
    // form string from handleOutletNames. The cache key is the Cust_Login path plus that string. A
    // stale entry is removed when online, and a cached reply is replayed when offline, as in
    // fsoLogin.
    final ProgressDialog pDialog = new ProgressDialog(getActivity());

    pDialog.setIndeterminate(true);
    pDialog.setMessage(getString(R.string.PleaseWait));
    pDialog.setCancelable(false);
    pDialog.show();

    // Logs the endpoint only.
    Log.d(logTag,getString(R.string.domain_name) + getString(R.string.Cust_Login));
    //getting cache of the request
    com.android.volley.Cache mRequestCache = AppController.getInstance().getRequestQueue().getCache();
    //create new cache url
    String cachedUrl = getString(R.string.Cust_Login) + url;
    //now check whether cached url exist or not
    final com.android.volley.Cache.Entry cacheEntry = mRequestCache.get(cachedUrl);
    // Logs only the cache object, not the key with the credentials.
    Log.d("TAG",mRequestCache.toString());
    //if cached url exist and network connection is alive, delete that cached url
    if(commonUtils.isNetworkAvailable(getActivity()) && cacheEntry != null){
      //Remove the specific cached data
      mRequestCache.remove(cachedUrl);
      // Logs the path only.
      Log.v("Cache url removed",getString(R.string.Cust_Login));
    }

    //if there is no network connection
    if (!commonUtils.isNetworkAvailable(getActivity()) && cacheEntry!=null) {
      // Offline replay: the dialog closes before handleCustomerResponse runs, the reverse of the
      // order in fsoLogin.
      try {
        String response = new String(cacheEntry.data, "UTF-8");
        JSONObject jObjCust = new JSONObject(response.toString());
        Log.d("From Cache", response.toString());
        pDialog.dismiss();
        // Process the response
        handleCustomerResponse(jObjCust);

      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {

      //Call POST service
      com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST,
          getString(R.string.domain_name) + getString(R.string.Cust_Login), null, new com.android.volley.Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
          // The dialog closes before parsing.
          pDialog.dismiss();

          if (response != null) {
            //Process the response
            handleCustomerResponse(response);
          } else {
            commonUtils.showAlert("Error", "Sorry Something wrong try later!!!", getActivity());
          }
        }
      }, new com.android.volley.Response.ErrorListener() {

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
          try {
            pDialog.dismiss();
            com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
            String errorMsg = "";
            if (error instanceof com.android.volley.NetworkError) {
              errorMsg = LoginFragment.this.getString(R.string.NetworkError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.ServerError) {
              errorMsg = LoginFragment.this.getString(R.string.ServerError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.AuthFailureError) {
              // no message for this error
            } else if (error instanceof com.android.volley.ParseError) {
              errorMsg = LoginFragment.this.getString(R.string.ServerError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.NoConnectionError) {
              errorMsg = LoginFragment.this.getString(R.string.NoConnectionError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.TimeoutError) {
              errorMsg = LoginFragment.this.getString(R.string.NoConnectionError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            }
          } catch (Exception e) {
          }
        }
      }) {
        @Override
        public Map<String, String> getHeaders() {
          return commonUtils.getAuthHeaders();
        }

        // The credentials go in the form body, not in the URL that logs and the cache key show.
        @Override
        public byte[] getBody() {
          // Sends the form string as the body; the default charset on Android is UTF-8.
          return url.getBytes();
        }

        @Override
        public String getBodyContentType() {
          // The body is sent as form fields, not JSON.
          return "application/x-www-form-urlencoded; charset=UTF-8";
        }
      };

      //Make the request to cache
      jsonObjReq.setShouldCache(true);
      // 50 s timeout with one retry.
      jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0F));
      // Adding request to request queue
      AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
  }


  /**
   * Function handleSupplierResponse() to process and handle the fetch supplier request
   */
  public  void handleSupplierResponse(JSONObject jObj){

    // Handles the supplier list for the logged-in customer. A flag containing "1" leads on to a
    // supplier count. With exactly one supplier its details go into AppConstants and
    // CategoryFragment opens. With any other count, ChangeSupplierFragment opens with the retailer
    // number. Flag "0" shows an alert, and any other flag does nothing.
    try {
      // Parse suppliers
      Log.d("response", jObj.toString());
      Log.d("flag", jObj.getString("flag").toString());

      // Only ChangeSupplierFragment receives these arguments.
      Bundle args = new Bundle();
      args.putString("retailer_no",sessionManager.getCustomerNo());

      // contains, not equals: "1" matches, and so would "10", while "0" falls through to the next
      // test.
      if (jObj.getString("flag").contains("1")) {

        Log.d("parse suppliers",jObj.toString());
        Log.d("supplier_count",jObj.getString("supplier_count").toString());

        supplierCount = jObj.getString("supplier_count").toString();
        // The count is kept both as text and as a number. Example: "3" gives 3, which fails the
        // single-supplier test and opens ChangeSupplierFragment.
        AppConstants.supplierCount = Integer.valueOf(supplierCount);

        // A single supplier skips the selection screen, so the Supplier menu entry is hidden.
        if(supplierCount.trim().equals("1")){
          navigationView.getMenu().findItem(R.id.Supplier).setVisible(false);

          // Only the first entry of "result" is read.
          JSONObject supplierData = jObj.getJSONArray("result").getJSONObject(0);
          AppConstants.storeNo = supplierData.getString("store_no");
          AppConstants.storeName = supplierData.getString("store_name");
          AppConstants.minOrderAmt = supplierData.getString("min_order_amt");
          AppConstants.minOrderAmtWithoutCharge = supplierData.getString("min_order_amt_without_chrg");
          AppConstants.deliveryCharge = supplierData.getString("delivery_charge");
          AppConstants.ratings = supplierData.getString("ratings");
          AppConstants.imageUrl = supplierData.getString("image_url");
          AppConstants.deliveryLimit = supplierData.getString("delivery_limit");
          AppConstants.latitude = supplierData.getString("latitude");
          AppConstants.longitude = supplierData.getString("longitude");
          AppConstants.promotionalMessage = supplierData.getString("promotional_message");
          // Every supplier field uses getString, so one missing key throws before navigation and
          // leaves this screen in place.
          AppConstants.splitOrder = supplierData.getString("Split_Order");

          // CategoryFragment gets no arguments; it relies on the AppConstants values set above.
          android.support.v4.app.Fragment myFragment = new com.callatia.b2b_demo.fragment.CategoryFragment();
          android.support.v4.app.FragmentTransaction bVar2 = getActivity().getSupportFragmentManager().beginTransaction();
          bVar2.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
          bVar2.replace(R.id.frame, myFragment);
          bVar2.addToBackStack((String)null);
          bVar2.commit();


        } else {
          // Any count other than "1", including "0", leads to the supplier chooser.
          android.support.v4.app.Fragment myFragment = new com.callatia.b2b_demo.fragment.ChangeSupplierFragment();
          android.support.v4.app.FragmentTransaction bVar2 = getActivity().getSupportFragmentManager().beginTransaction();
          bVar2.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
          myFragment.setArguments(args);
          bVar2.replace(R.id.frame, myFragment);
          bVar2.addToBackStack((String)null);
          bVar2.commit();

        }


      } else if (jObj.getString("flag").equals("0")){
        // The server message is used when present.
        String errorMsg = jObj.optString("message","No suppliers mapped. Please contact customer care.");
        commonUtils.showAlert("Error", errorMsg, getActivity());
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * Function forgotPassword () to process and handle the fetch forgot password request
   */
  public void forgotPassword(String url) {

    // Sends the customer password reset as a GET to domain_name + forgot_pwd + url. url is
    // "<number>&outlet_name=<encoded>" from requestPasswordForOutlet. On flag "0" the screen
    // returns to the login form. The request is never cached.
    final ProgressDialog pDialog = new ProgressDialog(getActivity());

    pDialog.setIndeterminate(true);
    pDialog.setMessage(getString(R.string.PleaseWait));
    pDialog.setCancelable(false);
    pDialog.show();

    // Logs the full URL, including the number and outlet.
    Log.d("ForgotPwd",getString(R.string.domain_name) + getString(R.string.forgot_pwd) + url);

    com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,
        getString(R.string.domain_name) + getString(R.string.forgot_pwd) + url, null, new com.android.volley.Response.Listener<JSONObject>() {

      @Override
      public void onResponse(JSONObject response) {
        pDialog.dismiss();
        if(response !=null){

          try {

            String flag = response.getString("flag");

            // Success is flag "0".
            if (flag.toString().equals("0")) {
              // Password sent. Show the success message and return to the login layout.
              String errorMsg = response.optString("message","New password has been sent on your mobile no.");
              commonUtils.showAlert("Success", errorMsg, getActivity());
              // Clears the number and returns to the login layout, the same reset as in
              // forgotPasswordFso.
              forgotNumberInput.setText("");
              ((MainActivity)getActivity()).setToolbarTitle(LoginFragment.this.getString(R.string.Login));
              loginLayout.setVisibility(View.VISIBLE);
              verificationLayout.setVisibility(View.GONE);
            } else {
              // Request failed. Get the error message
              String errorMsg = response.optString("message","Sorry Invalid Mobile Number Or Password");
              commonUtils.showAlert("Error", errorMsg, getActivity());
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }else{
          commonUtils.showAlert("Error", "Sorry Something wrong try later!!!", getActivity());
        }
      }
    }, new com.android.volley.Response.ErrorListener() {

      @Override
      public void onErrorResponse(com.android.volley.VolleyError error) {
        try {
          pDialog.dismiss();
          com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
          String errorMsg = "";
          if (error instanceof com.android.volley.NetworkError) {
            errorMsg = LoginFragment.this.getString(R.string.NetworkError);
            commonUtils.showAlert("Error", errorMsg, getActivity());
          } else if (error instanceof com.android.volley.ServerError) {
            errorMsg = LoginFragment.this.getString(R.string.ServerError);
            commonUtils.showAlert("Error", errorMsg, getActivity());
          } else if (error instanceof com.android.volley.AuthFailureError) {
            // no message for this error
          } else if (error instanceof com.android.volley.ParseError) {
            errorMsg = LoginFragment.this.getString(R.string.ServerError);
            commonUtils.showAlert("Error", errorMsg, getActivity());
          } else if (error instanceof com.android.volley.NoConnectionError) {
            errorMsg = LoginFragment.this.getString(R.string.NoConnectionError);
            commonUtils.showAlert("Error", errorMsg, getActivity());
          } else if (error instanceof com.android.volley.TimeoutError) {
            errorMsg = LoginFragment.this.getString(R.string.NoConnectionError);
            commonUtils.showAlert("Error", errorMsg, getActivity());
          }
        }catch(Exception e){
        }
      }
    }){
      @Override
      public Map<String, String> getHeaders() {
        return commonUtils.getAuthHeaders();
      }
    };
    //Disable the cache for this url
    jsonObjReq.setShouldCache(false);
    // 50 s timeout with one retry.
    jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0F));
    // Adding request to request queue
    AppController.getInstance().addToRequestQueue(jsonObjReq);
  }


  /**
   * For getting favorite items.
   * Function parseFavoriteItems () to process and handle the fetch favorite request
   */
  public void parseFavoriteItems(JSONObject jObjFavList) {

    // The static favorites list is replaced before parsing, so any flag other than "1", or a parse
    // error, leaves it empty. The reply is read as cart_data.stores[].items[]. Each item becomes
    // an OrderRecord with quantity 0, favorite flag "1", a discount, its slabs, images and
    // where_use entries, and an offer price taken from the slabs when the item has them.
    AppUtils.favoriteItems = new ArrayList<OrderRecord>();
    JSONArray stores, items;
    try {
      // Only flag "1" carries favorites; any other value leaves the new empty list.
      if (jObjFavList.getString("flag").equals("1")) {
        Log.d("-----","response in Get_Fav:"+jObjFavList.toString());

        // The store fields are copied onto every item of that store.
        stores = jObjFavList.getJSONObject("cart_data").getJSONArray("stores");
        for (int j = 0; j < stores.length(); j++) {
          items = stores.getJSONObject(j).getJSONArray("items");

          for (int i = 0; i < items.length(); i++) {
            OrderRecord epage = new OrderRecord();
            epage.setStoreNo(stores.getJSONObject(j).getString("store_no"));
            epage.setStoreName(stores.getJSONObject(j).getString("store_name"));
            epage.setArticleNo(items.getJSONObject(i).getString("no"));
            epage.setArticleDesc(items.getJSONObject(i).getString("descp"));
            epage.setMake(items.getJSONObject(i).getString("make"));
            epage.setModel(items.getJSONObject(i).getString("model"));
            epage.setYear(items.getJSONObject(i).getString("year"));
            epage.setOemNo(items.getJSONObject(i).getString("oemno"));
            epage.setBrandName(items.getJSONObject(i).getString("brandname"));
            // split_store_no is optional and defaults to "". The other item fields use getString
            // and are required.
            epage.setSplitStoreNo(items.getJSONObject(i).optString("split_store_no"));
            Log.d("-------","item.getJSONObject(i)"+items.getJSONObject(i).optString("split_store_no"));
            epage.setProductPdf(items.getJSONObject(i).getString("product_pdf"));
            //Set favorite always to 1
            epage.setFavoriteFlag("1");

            epage.setSingleImage(items.getJSONObject(i).getString("image"));
            epage.setUnit(items.getJSONObject(i).getString("unit"));
            epage.setVolume(items.getJSONObject(i).getString("volume"));
            epage.setUnitPrice(items.getJSONObject(i).getString("unit_price"));
            epage.setOfferPrice(items.getJSONObject(i).getString("offer_price"));
            epage.setSchemeId(items.getJSONObject(i).getString("scheme_id"));
            epage.setSchemeName(items.getJSONObject(i).getString("scheme_name"));
            epage.setSchemePrice(items.getJSONObject(i).getString("scheme_price"));
            epage.setTechSpec(items.getJSONObject(i).getString("tech_spec"));
            epage.setUnitRate(items.getJSONObject(i).getString("unit_rate"));
            epage.setOfferRate(items.getJSONObject(i).getString("offer_rate"));
            epage.setCaseSize(items.getJSONObject(i).getString("case_size"));
            epage.setGst(items.getJSONObject(i).getString("gst"));
            // Favorites are not in the cart, so the quantity is 0, which also makes lineTotal 0.
            epage.setQuantity(0);
            epage.setMinAmount(stores.getJSONObject(j).getString("min"));
            epage.setFreeAmount(stores.getJSONObject(j).getString("min_free"));
            epage.setDeliveryCharges(stores.getJSONObject(j).getString("charge"));
            // out_of_stock is read from the store, not the item, and is optional.
            epage.setOutOfStockFlag(stores.getJSONObject(j).optString("out_of_stock"));
            Double lineTotal=0.0;
            //If no scheme
            Log.v("Scheme-->",epage.getSchemeId());
            // Scheme id "0" means no scheme. The discount is then based on offer_price; otherwise
            // it uses scheme_price.
            if(Integer.parseInt(epage.getSchemeId()) == 0) {
              lineTotal = epage.getQuantity() * Double.parseDouble(epage.getOfferPrice().toString());
              try {
                // Example: offer "90" and unit "100" give 100 − 9000/100 = 10, formatted "10.00".
                // Text that is not a number falls to the catch, which formats 0 with "#.00" as
                // ".00". A unit price of "0" does not throw, because double division gives a
                // non-finite result.
                Double discount = 100 - Double.valueOf((Double.valueOf(epage.getOfferPrice()) * 100) / Double.valueOf(epage.getUnitPrice()));
                epage.setDiscount(new DecimalFormat("#.00").format(discount).toString());
              } catch (NumberFormatException ex) { // handle your exception
                epage.setDiscount( new DecimalFormat("#.00").format(0).toString());
              }
            }else {
              lineTotal = epage.getQuantity() * Double.parseDouble(epage.getSchemePrice().toString());
              try {
                // Same formula with the scheme price. Example: scheme "80" and unit "100" give
                // "20.00".
                Double discount = 100 - Double.valueOf((Double.valueOf(epage.getSchemePrice()) * 100) / Double.valueOf(epage.getUnitPrice()));
                epage.setDiscount(new DecimalFormat("#.00").format(discount).toString());
              } catch (NumberFormatException ex) { // handle your exception
                epage.setDiscount(new DecimalFormat("#.00").format(0).toString());
              }
            }
            // lineTotal is 0 here, since the quantity is always 0.
            epage.setAmount(lineTotal);
            // Marks the item as having slab pricing when the flag contains "Y".
            epage.setHasSlabsFlag(items.getJSONObject(i).getString("slabs_flag"));
            JSONArray ja_data2 = items.getJSONObject(i).optJSONArray("slabs");
            // A new list for each item, so records never share slabs.
            slabs = new ArrayList<>();
            for (int i2 = 0; i2 < ja_data2.length(); i2++) {
              JSONObject jObj = ja_data2.getJSONObject(i2);
              CartItem2 item = new CartItem2();
              // Min_Qty is required; the other slab fields fall back to "".
              item.setMinQuantity(jObj.getString("Min_Qty"));
              item.setMaxQuantity(jObj.optString("Max_Qty").toString());
              item.setSupplierPrice(jObj.optString("Supplier_Price").toString());
              item.setSkOfferPrice(jObj.optString("SK_Offer_Price").toString());
              item.setOfferFrom(jObj.optString("Offer_From").toString());
              item.setOfferTo(jObj.optString("Offer_To").toString());
              slabs.add(item);
            }
            //end of slab
            epage.setSlabs(slabs);

            //Image Start
            JSONArray ja_data = items.getJSONObject(i).optJSONArray("more_images");
            // Each more_images entry keeps only its Large_Image_Url.
            ArrayList<Remark> feedImages = new ArrayList<>();
            for (int i2 = 0; i2 < ja_data.length(); i2++) {
              JSONObject jObj = ja_data.getJSONObject(i2);
              Remark item = new Remark();
              item.setImageUrl(jObj.optString("Large_Image_Url"));
              feedImages.add(item);
              Log.i("---", "feedImages in OrderListAdapter"+feedImages.get(i2).toString());
            }
            epage.setMoreImages(feedImages);
            //Image End

            //Where to Use Start
            JSONArray ja_data1 = items.getJSONObject(i).optJSONArray("where_use");
            // Each where_use entry keeps make, model and year.
            ArrayList<Contact> feedImages1 = new ArrayList<>();
            for (int i2 = 0; i2 < ja_data1.length(); i2++) {
              JSONObject jObj = ja_data1.getJSONObject(i2);
              Contact item = new Contact();
              item.setMake(jObj.optString("make"));
              item.setModel(jObj.optString("model"));
              item.setYear(jObj.optString("year"));
              feedImages1.add(item);
              Log.i("---", "whereUse in getLove in LoginFragment"+feedImages1.get(i2).toString());
            }
            epage.setWhereUse(feedImages1);

            //Tierwise Price
            if(epage.getHasSlabsFlag().contains("Y")){
              // Scans the slabs for the smallest Min_Qty and the largest Max_Qty, with their
              // prices. Example: slabs 1–9 at 100, 10–49 at 95 and 50–99 at 90 give a minimum of 1
              // at 100 and a maximum of 99 at 90. 99999 is the starting value to beat, and "0.0"
              // is the price if no slab beats it.
              int minSlabQty = 99999, maxSlabQty = 0;
              String minSlabQtyPrice = "0.0", maxSlabQtyPrice = "0.0";

              int slabListSize = epage.getSlabs().size();
              for (int i2 = 0; i2 < slabListSize; i2++) {
                CartItem2 cartItem2 = (CartItem2) epage.getSlabs().get(i2);
                if (Integer.parseInt(cartItem2.getMinQuantity()) < minSlabQty) {
                  minSlabQty = Integer.parseInt(cartItem2.getMinQuantity());
                  minSlabQtyPrice = cartItem2.getSupplierPrice();
                }
              }

              for (int i2 = 0; i2 < slabListSize; i2++) {
                CartItem2 cartItem2 = (CartItem2) epage.getSlabs().get(i2);
                // Strictly greater, so when two slabs share the largest Max_Qty, the first one's
                // price is kept.
                if (Integer.parseInt(cartItem2.getMaxQuantity()) > maxSlabQty) {
                  maxSlabQty = Integer.parseInt(cartItem2.getMaxQuantity());
                  maxSlabQtyPrice = cartItem2.getSupplierPrice();
                }
              }

              // The quantity here is always 0, so any slab set whose smallest Min_Qty is 0 or more
              // takes this branch. In the example above, the offer price becomes 100.
              if(epage.getQuantity() <= minSlabQty) {
                epage.setOfferPrice(minSlabQtyPrice);
              }else if( epage.getQuantity() < maxSlabQty){
                // Takes the first slab whose range contains the quantity. If none does, the offer
                // price stays as set from the reply.
                for (int i2 = 0; i2 < slabListSize; i2++) {
                  CartItem2 cartItem2 = (CartItem2) epage.getSlabs().get(i2);
                  if (epage.getQuantity() >= Integer.parseInt(cartItem2.getMinQuantity()) &&
                      epage.getQuantity() <= Integer.parseInt(cartItem2.getMaxQuantity())){
                    epage.setOfferPrice(cartItem2.getSupplierPrice());
                    Log.v("slab", cartItem2.getSupplierPrice());
                    break;
                  }
                }
              }else{
                epage.setOfferPrice(maxSlabQtyPrice);
              }
            }else {
              // Without slabs, the offer price is reset to the value from the reply.
              epage.setOfferPrice(items.getJSONObject(i).getString("offer_price"));
            }

            //Favorite each item
            AppUtils.favoriteItems.add(epage);
            Log.d("---", "epage.FavList in LoginFragment:"+AppUtils.favoriteItems.toString());
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Function fetchCart() Fetch the cart items from API
   */
  public void fetchCart(String urlPart) {

    //getting cache of the request
    com.android.volley.Cache mRequestCache = AppController.getInstance().getRequestQueue().getCache();
    //create new cache url
    String cachedUrl = getString(R.string.domain_name) + getString(R.string.Get_Cart) + urlPart;
    //now check whether cached url exist or not
    com.android.volley.Cache.Entry cacheEntry = mRequestCache.get(cachedUrl);
    // Loads the customer's cart with a GET to Get_Cart + urlPart, which is the customer number
    // from handleLoginResponse. As in performLogin, a stale entry is removed when online and
    // replayed when offline. There is no dialog, and errors are only logged. The reply goes to
    // parseCartItems, which also reads the favorites list, so its favorite flags follow whichever
    // favorites reply has already arrived.
    Log.d("TAG",mRequestCache.toString());
    //if cached url exist and network connection is alive, delete that cached url
    if(commonUtils.isNetworkAvailable(getActivity()) && cacheEntry != null){
      //Remove the specific cached data
      mRequestCache.remove(cachedUrl);
      // Logs the key; for this request it holds only the customer number.
      Log.v("Cache url removed",cachedUrl);
    }
    // Logs the request URL before the branch.
    Log.d("orderurl", getString(R.string.domain_name) + getString(R.string.Get_Cart) + urlPart);

    //if there is no network connection
    if (!commonUtils.isNetworkAvailable(getActivity()) && cacheEntry != null) {
      // Offline replay; nothing is shown to the user.
      try {
        String response = new String(cacheEntry.data, "UTF-8");
        JSONObject jObj = new JSONObject(response.toString());
        Log.d("From Cache", response.toString());

        //Process the response
        parseCartItems(jObj);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {

      //Call the GET service
      Log.d("-----","get_cart_data response in LoginFragment:"+getString(R.string.domain_name) + getString(R.string.Get_Cart) + urlPart);
      com.android.volley.toolbox.JsonObjectRequest jsonObjReq1 = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,
          getString(R.string.domain_name) + getString(R.string.Get_Cart) + urlPart, null, new com.android.volley.Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
          // Logs the reply before it is parsed.
          Log.d("-----","getcart in LoginFragment:"+response.toString());

          // Only a non-null reply is parsed; otherwise the static cart list keeps its previous
          // contents.
          if (response != null) {
            //Process the response
            parseCartItems(response);
          }
        }
      }, new com.android.volley.Response.ErrorListener() {

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
          // Cart failures are only logged; the login flow goes on without a cart.
          try {
            com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
          } catch (Exception e) {
          }
        }
      }){
        @Override
        public Map<String, String> getHeaders() {
          return commonUtils.getAuthHeaders();
        }
      };

      //Allow the request to cache
      jsonObjReq1.setShouldCache(true);
      // 50 s timeout with one retry.
      jsonObjReq1.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0F));
      // Adding request to request queue
      AppController.getInstance().addToRequestQueue(jsonObjReq1);


    }
  }


  /**
   * Function fetchFavorites() Fetch the favorite items from API
   */
  public void fetchFavorites(String urlPart) {

    //getting cache of the request
    com.android.volley.Cache mRequestCache = AppController.getInstance().getRequestQueue().getCache();
    //create new cache url
    String cachedUrl = getString(R.string.domain_name) + getString(R.string.Get_Fav_List) + urlPart;
    //now check whether cached url exist or not
    com.android.volley.Cache.Entry cacheEntry = mRequestCache.get(cachedUrl);
    // Loads the customer's favorites with a GET to Get_Fav_List + urlPart and passes the reply to
    // parseFavoriteItems. The cache handling matches fetchCart: a stale entry is removed when
    // online and replayed when offline. No dialog is shown and errors are only logged.
    Log.d("TAG",mRequestCache.toString());
    //if cached url exist and network connection is alive, delete that cached url
    if(commonUtils.isNetworkAvailable(getActivity()) && cacheEntry != null){
      //Remove the specific cached data
      mRequestCache.remove(cachedUrl);
      // Logs the key being removed.
      Log.v("Cache url removed",cachedUrl);
    }
    // Logs the request URL.
    Log.d("orderurl", getString(R.string.domain_name) + getString(R.string.Get_Fav_List) + urlPart);

    //if there is no network connection
    if (!commonUtils.isNetworkAvailable(getActivity()) && cacheEntry != null) {
      // Offline replay of the favorites.
      try {
        String response = new String(cacheEntry.data, "UTF-8");
        JSONObject jObj = new JSONObject(response.toString());
        Log.d("From Cache", response.toString());

        //Process the response
        parseFavoriteItems(jObj);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {

      //Call the GET service
      Log.d("-----","get_love_data response in LoginFragment:"+getString(R.string.domain_name) + getString(R.string.Get_Fav_List) + urlPart);
      com.android.volley.toolbox.JsonObjectRequest jsonObjReq1 = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,
          getString(R.string.domain_name) + getString(R.string.Get_Fav_List) + urlPart, null, new com.android.volley.Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
          // Both lines log the same reply.
          Log.d("-----","get_love_data response in LoginFragment:"+response.toString());
          Log.d("getcart", response.toString());

          // A null reply leaves the static favorites list unchanged.
          if (response != null) {
            //Process the response
            parseFavoriteItems(response);
          }
        }
      }, new com.android.volley.Response.ErrorListener() {

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
          try {
            // Favorite failures are only logged.
            com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
          } catch (Exception e) {
          }
        }
      }){
        @Override
        public Map<String, String> getHeaders() {
          return commonUtils.getAuthHeaders();
        }
      };

      //Allow the request to cache
      jsonObjReq1.setShouldCache(true);
      // 50 s timeout with one retry.
      jsonObjReq1.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0F));
      // Adding request to request queue
      AppController.getInstance().addToRequestQueue(jsonObjReq1);
    }
  }


  /**
   * Function parseCartItems() for getting cart items.
   */
  public void parseCartItems(JSONObject jObjFavList) {

    // The static cart list is replaced before parsing, so getCartQuantity below sees only items
    // added during this call. The reply is read as cart_data.stores[].items[]. Items with a
    // quantity above 0 become OrderRecords carrying a favorite flag, a discount, slabs and a
    // slab-based price, and their amount is quantity × final offer price.
    AppUtils.cartItems = new ArrayList<OrderRecord>();
    JSONArray stores, items;
    try {
      // Only flag "1" carries cart data; any other value leaves the new empty list.
      if (jObjFavList.getString("flag").equals("1")) {
        Log.d("-----","response in Get_Cart:"+jObjFavList.toString());

        stores = jObjFavList.getJSONObject("cart_data").getJSONArray("stores");
        for (int j = 0; j < stores.length(); j++) {
          items = stores.getJSONObject(j).getJSONArray("items");

          for (int i = 0; i < items.length(); i++) {
            // Skips zero-quantity lines and any article number already added in this call.
            // Example: two entries for article "A1", with quantities 2 and 3, keep only the first.
            if (items.getJSONObject(i).getInt("quantity") > 0 && getCartQuantity(items.getJSONObject(i).getString("no"))==0) {
              OrderRecord record = new OrderRecord();
              record.setStoreNo(stores.getJSONObject(j).getString("store_no"));
              record.setStoreName(stores.getJSONObject(j).getString("store_name"));
              record.setArticleNo(items.getJSONObject(i).getString("no"));
              record.setArticleDesc(items.getJSONObject(i).getString("descp"));
              record.setMake(items.getJSONObject(i).getString("make"));
              record.setModel(items.getJSONObject(i).getString("model"));
              record.setYear(items.getJSONObject(i).getString("year"));
              record.setOemNo(items.getJSONObject(i).getString("oemno"));
              record.setBrandName(items.getJSONObject(i).getString("brandname"));
              record.setSplitStoreNo(items.getJSONObject(i).optString("split_store_no"));
              Log.d("-------","item.getJSONObject(i)"+items.getJSONObject(i).optString("split_store_no"));
              record.setSingleImage(items.getJSONObject(i).getString("image"));
              record.setUnit(items.getJSONObject(i).getString("unit"));
              // "1" when the article is in the favorites list as it stands at this moment,
              // otherwise "0".
              record.setFavoriteFlag(isInFavorites(items.getJSONObject(i).getString("no")));
              record.setVolume(items.getJSONObject(i).getString("volume"));
              record.setUnitPrice(items.getJSONObject(i).getString("unit_price"));
              record.setOfferPrice(items.getJSONObject(i).getString("offer_price"));
              record.setSchemeId(items.getJSONObject(i).getString("scheme_id"));
              record.setSchemeName(items.getJSONObject(i).getString("scheme_name"));
              record.setSchemePrice(items.getJSONObject(i).getString("scheme_price"));
              // The quantity from the reply; the amount and the slab choice below depend on it.
              record.setQuantity(items.getJSONObject(i).getInt("quantity"));
              record.setTechSpec(items.getJSONObject(i).getString("tech_spec"));
              record.setProductPdf(items.getJSONObject(i).getString("product_pdf"));
              record.setUnitRate(items.getJSONObject(i).getString("unit_rate"));
              record.setOfferRate(items.getJSONObject(i).getString("offer_rate"));
              record.setCaseSize(items.getJSONObject(i).getString("case_size"));
              record.setGst(items.getJSONObject(i).getString("gst"));
              // Example: quantity 3 at offer "95" gives 285.0. This amount is replaced at the end,
              // once the slab price is known.
              Double lineTotal = record.getQuantity() * Double.parseDouble(record.getOfferPrice().toString());
              record.setMinAmount(stores.getJSONObject(j).getString("min"));
              record.setFreeAmount(stores.getJSONObject(j).getString("min_free"));
              record.setDeliveryCharges(stores.getJSONObject(j).getString("charge"));
              record.setAmount(lineTotal);

              Double discount;
              try {
                // The discount uses the offer price from the reply, before any slab price.
                // Example: "95" against "100" gives 5, which is then formatted.
                discount = 100 - Double.valueOf((Double.valueOf(record.getOfferPrice()) * 100) / Double.valueOf(record.getUnitPrice()));
              } catch (NumberFormatException ex) { // handle your exception
                discount = 0.0;
              }
              // "#.00" gives two decimals, for example 5 becomes "5.00", while the fallback 0
              // becomes ".00".
              record.setDiscount(new DecimalFormat("#.00").format(discount));

              // Marks slab pricing when the flag contains "Y".
              record.setHasSlabsFlag(items.getJSONObject(i).getString("slabs_flag"));
              JSONArray ja_data2 = items.getJSONObject(i).optJSONArray("slabs");
              // A new list for each record.
              slabs = new ArrayList<>();
              for (int i2 = 0; i2 < ja_data2.length(); i2++) {
                JSONObject jObj = ja_data2.getJSONObject(i2);
                CartItem2 item = new CartItem2();
                // Min_Qty is required; the other slab fields default to "".
                item.setMinQuantity(jObj.getString("Min_Qty"));
                item.setMaxQuantity(jObj.optString("Max_Qty").toString());
                item.setSupplierPrice(jObj.optString("Supplier_Price").toString());
                item.setSkOfferPrice(jObj.optString("SK_Offer_Price").toString());
                item.setOfferFrom(jObj.optString("Offer_From").toString());
                item.setOfferTo(jObj.optString("Offer_To").toString());
                slabs.add(item);
              }
              //end of slab
              record.setSlabs(slabs);

              //Image Start
              JSONArray ja_data = items.getJSONObject(i).optJSONArray("more_images");
              // Keeps only Large_Image_Url from each more_images entry.
              ArrayList<Remark> feedImages = new ArrayList<>();
              for (int i2 = 0; i2 < ja_data.length(); i2++) {
                JSONObject jObj = ja_data.getJSONObject(i2);
                Remark item = new Remark();
                item.setImageUrl(jObj.optString("Large_Image_Url"));
                feedImages.add(item);
                Log.i("---", "feedImages in OrderListAdapter"+feedImages.get(i2).toString());
              }
              record.setMoreImages(feedImages);
              //Image End

              //Where to Use Start
              JSONArray ja_data1 = items.getJSONObject(i).optJSONArray("where_use");
              // Keeps make, model and year from each where_use entry.
              ArrayList<Contact> feedImages1 = new ArrayList<>();
              for (int i2 = 0; i2 < ja_data1.length(); i2++) {
                JSONObject jObj = ja_data1.getJSONObject(i2);
                Contact item = new Contact();
                item.setMake(jObj.optString("make"));
                item.setModel(jObj.optString("model"));
                item.setYear(jObj.optString("year"));
                feedImages1.add(item);
                Log.i("---", "whereUse in getCart in LoginFragment"+feedImages1.get(i2).toString());
              }
              record.setWhereUse(feedImages1);
              Double finalCost=0.0;
              //Tierwise Price
              if(record.getHasSlabsFlag().contains("Y")){
                // Same slab search as in parseFavoriteItems, but with the real cart quantity. With
                // slabs 1–9 at 100, 10–49 at 95 and 50–99 at 90: quantity 1 is 1 or less, so 100.
                // Quantity 12 is between 1 and 99, and the matching slab gives 95. Quantity 120 is
                // 99 or more, so 90.
                int minSlabQty = 99999, maxSlabQty = 0;
                String minSlabQtyPrice = "0.0", maxSlabQtyPrice = "0.0";

                int slabListSize = record.getSlabs().size();
                for (int i2 = 0; i2 < slabListSize; i2++) {
                  CartItem2 cartItem2 = (CartItem2) record.getSlabs().get(i2);
                  if (Integer.parseInt(cartItem2.getMinQuantity()) < minSlabQty) {
                    minSlabQty = Integer.parseInt(cartItem2.getMinQuantity());
                    minSlabQtyPrice = cartItem2.getSupplierPrice();
                  }
                }

                for (int i2 = 0; i2 < slabListSize; i2++) {
                  CartItem2 cartItem2 = (CartItem2) record.getSlabs().get(i2);
                  // Strictly greater, so on a tie the first slab's price is kept.
                  if (Integer.parseInt(cartItem2.getMaxQuantity()) > maxSlabQty) {
                    maxSlabQty = Integer.parseInt(cartItem2.getMaxQuantity());
                    maxSlabQtyPrice = cartItem2.getSupplierPrice();
                  }
                }

                if(record.getQuantity() <= minSlabQty) {
                  record.setOfferPrice(minSlabQtyPrice);
                }else if( record.getQuantity() < maxSlabQty){
                  // Takes the first slab whose range contains the quantity; if none does, the
                  // reply's offer price remains.
                  for (int i2 = 0; i2 < slabListSize; i2++) {
                    CartItem2 cartItem2 = (CartItem2) record.getSlabs().get(i2);
                    if (record.getQuantity() >= Integer.parseInt(cartItem2.getMinQuantity()) &&
                        record.getQuantity() <= Integer.parseInt(cartItem2.getMaxQuantity())){
                      record.setOfferPrice(cartItem2.getSupplierPrice());
                      Log.v("slab", cartItem2.getSupplierPrice());
                      break;
                    }
                  }
                }else{
                  // Quantities at or above the largest Max_Qty take the price of that top slab.
                  record.setOfferPrice(maxSlabQtyPrice);
                }
              } else {
                // Without slabs, the price from the reply is used.
                record.setOfferPrice(items.getJSONObject(i).getString("offer_price"));
              }

              // Example: quantity 12 at the slab price "95" gives 1140.0, which replaces the
              // earlier amount.
              Double quantity = new Double(record.getQuantity());
              Double unitPrice = Double.parseDouble(record.getOfferPrice().toString());
              finalCost =quantity*unitPrice;
              record.setAmount(finalCost);
              //CartList
              com.callatia.b2b_demo.Util.AppUtils.cartItems.add(record);
              // Logs the whole cart list after each addition.
              Log.d("-----","epage.CartList in sendrequest_Get_Cart of LoginFragment:"+com.callatia.b2b_demo.Util.AppUtils.cartItems.toString());
            }
          }
        }

      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }



  /**
   * Function fetchSuppliers() Fetch the supplier from API
   */
  public void fetchSuppliers(String url) {

    //getting cache of the request
    com.android.volley.Cache mRequestCache = AppController.getInstance().getRequestQueue().getCache();
    //create new cache url
    String cachedUrl = getString(R.string.domain_name) + getString(R.string.Get_Suppliers) + url;
    //now check whether cached url exist or not
    com.android.volley.Cache.Entry cacheEntry = mRequestCache.get(cachedUrl);
    // Loads the suppliers for the customer with a GET to Get_Suppliers + url, where url is
    // "<customer number>&login_type=<type>". No stale entry is removed when online. Offline with
    // an entry, the cached reply goes to handleSupplierResponse. There is no progress dialog, but
    // errors show alerts, because the user is left on this screen.
    Log.d("TAG",cachedUrl);

    //if there is no network connection
    if (!commonUtils.isNetworkAvailable(getActivity()) && cacheEntry != null) {
      // Offline replay of the supplier list.
      try {
        String response = new String(cacheEntry.data, "UTF-8");
        JSONObject jObj = new JSONObject(response.toString());
        Log.d("From Cache", response.toString());

        //Process the response
        handleSupplierResponse(jObj);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {

      //Call the GET service
      com.android.volley.toolbox.JsonObjectRequest jsonObjReq1 = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,
          cachedUrl, null, new com.android.volley.Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {

          // A null reply does nothing, so the user stays on the login screen.
          if (response != null) {
            //Process the response
            handleSupplierResponse(response);
          }
        }
      }, new com.android.volley.Response.ErrorListener() {

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
          try {
            // Failures are logged with the tag "VolleyTAG" and shown as alerts by error type.
            Log.d("VolleyTAG", "Error: " + error.getMessage());
            String errorMsg = "";
            if (error instanceof com.android.volley.NetworkError) {
              errorMsg = LoginFragment.this.getString(R.string.NetworkError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.ServerError) {
              errorMsg = LoginFragment.this.getString(R.string.ServerError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.AuthFailureError) {
              // no message for this error
            } else if (error instanceof com.android.volley.ParseError) {
              errorMsg = LoginFragment.this.getString(R.string.ServerError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.NoConnectionError) {
              errorMsg = LoginFragment.this.getString(R.string.NoConnectionError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            } else if (error instanceof com.android.volley.TimeoutError) {
              errorMsg = LoginFragment.this.getString(R.string.NoConnectionError);
              commonUtils.showAlert("Error", errorMsg, getActivity());
            }
          } catch (Exception e) {
          }
        }
      }){
        @Override
        public Map<String, String> getHeaders() {
          return commonUtils.getAuthHeaders();
        }
      };

      //Allow the request to cache
      jsonObjReq1.setShouldCache(true);
      // 50 s timeout with one retry.
      jsonObjReq1.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0F));
      // Adding request to request queue
      AppController.getInstance().addToRequestQueue(jsonObjReq1);
    }
  }


  /**
   * Returns the quantity of the first cart entry with this article number, or 0 when there is
   * none. parseCartItems uses it to skip duplicates within one reply.
   */
  public Integer getCartQuantity(String no) {
    Integer qty = 0;
    for (int i = 0; i < AppUtils.cartItems.size(); i++) {
      if (AppUtils.cartItems.get(i).getArticleNo().equals(no)) {
        qty = AppUtils.cartItems.get(i).getQuantity();
        break;
      }
    }
    return qty;
  }

  /**
   * Returns "1" when any favorite has this article number, otherwise "0". It is returned as text
   * because OrderRecord stores the favorite flag as a string.
   */
  public String isInFavorites(String no) {
    String fav = "0";
    for (int i = 0; i < AppUtils.favoriteItems.size(); i++) {
      if (AppUtils.favoriteItems.get(i).getArticleNo().equals(no)) {
        fav = "1";
        break;
      }
    }
    return fav;
  }


  /**
   * forgotMobile is set by the forgot links and by verifyButton, and is read by showOutletSpinner
   * and requestPasswordForOutlet. selectedOutlet keeps the outlet last sent in a customer reset.
   */
  String forgotMobile, selectedOutlet;

  /**
   * Finds the clicked view by reference. Each test is a separate if, but a click comes from one
   * view, so only one branch runs. url holds the form string for the FSO and DO logins.
   */
  @Override
  public void onClick(View v) {

    String url="";

    // Generic login: validateLoginInputs, then performLogin, whose reply goes to
    // handleLoginResponse.
    if (v == loginButton) {
      mobileNumber = mobileInput.getText().toString().trim();
      password = passwordInput.getText().toString().trim();

      if (validateLoginInputs()) {
        com.callatia.b2b_demo.Util.AppUtils.hideKeyboard(v, getActivity());
        performLogin();
      }
    }

    // The generic reset needs the network, because requestNewPassword has no cached fallback.
    // validateMobile reads the widget, while the request uses the trimmed field set just above.
    if (v == forgotPasswordLink) {
      mobileNumber = mobileInput.getText().toString().trim();
      if(commonUtils.isNetworkAvailable(getActivity())){
        if (validateMobile()) {
          com.callatia.b2b_demo.Util.AppUtils.hideKeyboard(v, getActivity());
          //Send password request
          requestNewPassword();
        }
      }else{
        commonUtils.showAlert("Network Error", "No internet connection. Please connect to internet and try again.", getActivity());
      }
    }
    // Opens sign-up with cust_type "I".
    if (v == signUpLink) {
      Bundle args = new Bundle();
      //add cust type to bundle
      args.putString("cust_type", "I");
      ((MainActivity)getActivity()).showFragmentWithArgs(new com.callatia.b2b_demo.fragment.UserSignUpFragment(), args);
    }
    // loginType is set before validation, so it becomes "FSO" even when the inputs fail. Example
    // body: "username=9876543210&password=<hash>&cust_type=FSO".
    if (v == fsoLoginButton) {
      //Fetch user entered details
      mobileNumber = mobileInput.getText().toString().trim();
      password = passwordInput.getText().toString().trim();
      AppConstants.loginType = "FSO";
      if (validateLoginInputs()) {
        AppUtils.hideKeyboard(v,getActivity());
        //Login through FSO
        url = "username="+mobileNumber+"&password="+ com.callatia.b2b_demo.Util.AppUtils.md5Hash(password)+"&cust_type="+AppConstants.loginType;
        fsoLogin(url);
      }
    }
    // AppConstants gets the number and hash before validation runs. The login then goes through
    // the outlet lookup, not a direct POST.
    if (v == customerLoginButton) {
      //Fetch user entered details
      mobileNumber = mobileInput.getText().toString().trim();
      password = passwordInput.getText().toString().trim();
      AppConstants.loginType = "Self";
      AppConstants.mobileNumber = mobileNumber;
      AppConstants.password = com.callatia.b2b_demo.Util.AppUtils.md5Hash(password);
      if (validateLoginInputs()) {
        //Login through retailer flow
        AppUtils.hideKeyboard(v,getActivity());
        //Fetch the outlet names
        fetchOutletNames(mobileNumber);
      }
      // fetchOutletNames returns before its reply arrives, so these lines show the list from an
      // earlier lookup, if any.
      Log.d("OUTLETNAMES", outletList.toString());
      System.out.println(outletList.size());
    }
    // Same as the FSO branch with cust_type "DO"; both go to fsoLogin and handleFsoLoginResponse.
    if (v == doLoginButton) {
      //Fetch user entered details
      mobileNumber = mobileInput.getText().toString().trim();
      password = passwordInput.getText().toString().trim();
      AppConstants.loginType = "DO";
      if (validateLoginInputs()) {
        //Login through DO
        AppUtils.hideKeyboard(v,getActivity());
        url = "username="+mobileNumber+"&password="+ com.callatia.b2b_demo.Util.AppUtils.md5Hash(password)+"&cust_type="+AppConstants.loginType;
        fsoLogin(url);
      }
    }
    // No request is sent. It prefills the number, shows the verification layout without the
    // spinner, and sets loginType "FSO" so that verifyButton calls forgotPasswordFso.
    if (v == fsoForgotLink) {

      //Fetch the inputs
      forgotMobile = mobileInput.getText().toString().trim();
      //Set the edit text
      forgotNumberInput.setText(forgotMobile);

      AppUtils.hideKeyboard(v,getActivity());
      //Open verification layout
      ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.Forgot));
      loginLayout.setVisibility(View.GONE);
      verificationLayout.setVisibility(View.VISIBLE);
      spinnerLayout.setVisibility(View.GONE);
      AppConstants.loginType = "FSO";

      //Set the cursor position in forgot password text box
      forgotNumberInput.setSelection(forgotNumberInput.getText().length());
    }
    // Same as the FSO forgot link, but sets loginType "DO".
    if (v == doForgotLink) {

      //Fetch the inputs
      forgotMobile = mobileInput.getText().toString().trim();
      //Set the edit text
      forgotNumberInput.setText(forgotMobile);

      AppUtils.hideKeyboard(v,getActivity());
      //Open verification layout
      ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.Forgot));
      loginLayout.setVisibility(View.GONE);
      verificationLayout.setVisibility(View.VISIBLE);
      spinnerLayout.setVisibility(View.GONE);
      AppConstants.loginType = "DO";

      //Set the cursor position in forgot password text box
      forgotNumberInput.setSelection(forgotNumberInput.getText().length());
    }
    // Customer reset: the outlets must be loaded first, and showOutletSpinner opens the
    // verification layout only if any exist.
    if (v == customerForgotLink) {
      //Fetch the inputs
      forgotMobile = mobileInput.getText().toString().trim();
      if (validateMobile()) {
        fetchOutletsForSpinner(forgotMobile);
      }
    }
    // Returns from the verification layout to the login form.
    if (v == loginLink) {
      //Open login layout
      AppUtils.hideKeyboard(v,getActivity());
      ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.Login));
      loginLayout.setVisibility(View.VISIBLE);
      verificationLayout.setVisibility(View.GONE);
    }
    // Reads the number from the verification field, so it can differ from the login field.
    // Anything other than 10 characters shows the phone error.
    if(v == verifyButton){
      forgotMobile = forgotNumberInput.getText().toString().trim();
      AppUtils.hideKeyboard(v,getActivity());
      if (forgotMobile.length() != 10) {
        commonUtils.showAlert(getString(R.string.Error),getString(R.string.PhoneError),getActivity());
      } else {
        // "Self" was set by showOutletSpinner; "FSO" and "DO" by their forgot links. For a
        // customer, the outlets are checked again before forgotPassword runs.
        if (AppConstants.loginType.equals("Self")) {
          if (forgotMobile.isEmpty() && outletSpinner.getSelectedItem()==null){
            commonUtils.showAlert(getString(R.string.Error),getString(R.string.ForgotError),getActivity());
          } else {
            fetchOutletNamesForForgot(forgotMobile);
          }
        } else {
          // Example: "9876543210&cust_type=DO" is appended to the fso_forgot_pwd path.
          forgotPasswordFso(forgotMobile+"&cust_type="+AppConstants.loginType);
        }
      }
    }

  }

  @Override
  public void onResume() {
    // Each time the screen comes back, it resets pageState and puts the drawer back into its guest
    // state, since no one is logged in while this screen shows.
    super.onResume();
    AppConstants.pageState = "";
    Log.v("Login resume","resume");
    navigationView.getMenu().findItem(R.id.ActiveUser).setVisible(true);
    navigationView.getMenu().findItem(R.id.retailersignup).setVisible(false);
    ((MainActivity)getActivity()).resetMenuForGuest();
    ((MainActivity)getActivity()).hideRetailerText();

    // Selection changes need no immediate handling; requestPasswordForOutlet reads the selected
    // item when the reset is sent.
    outletSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> arg0, View arg1,
                                 int arg2, long arg3) {

      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0) {

      }
    });
  }

}
