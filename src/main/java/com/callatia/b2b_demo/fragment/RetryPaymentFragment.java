/*
 * Shows an order's stored details and lets the user choose a new payment mode for it. onCreate
 * copies the order fields from the arguments, and onActivityCreated displays them and sends two
 * GET requests: one refills the shared address list, the other fills the payment-mode lists and
 * builds radio buttons from them. Picking an offline mode stores its server key and shows SUBMIT,
 * whose click POSTs order number, store and key and reports the result in a dialog. Picking
 * "Online Payment" while logged in builds the cart's order JSON, saves it in the session and shows
 * the online options list; otherwise it opens the login screen. onResume sets the toolbar title
 * and navigation menu items by login type.
 */
package com.callatia.b2b_demo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AmountSource;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.ConnectivityChecker;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.PaymentOptionAdapter;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.AccountInfo;
import com.callatia.b2b_demo.model.Address2;
import com.callatia.b2b_demo.model.AddressLine;
import com.callatia.b2b_demo.model.AppConfig;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetryPaymentFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    TextView orderNoTxt, orderDateTxt, deliveryDateTxt, orderAmountTxt, deliveryChargeTxt, netPayableTxt, paymentModeTxt, orderStatusTxt, paymentStatusTxt;
    Button btnSubmit;
    ConnectivityChecker dbHelper;
    SessionManager sessionManager;
    NavigationView navigationView;
    TextView toolbarTitle;
    /**
     * Defaults apply only when the fragment has no arguments; with arguments, a missing key gives
     * an empty string, and onActivityCreated then shows the same defaults for an empty mode, order
     * status or payment status.
     */
    String orderNo = "", orderDate = "", deliveryDate = "", orderAmount = "", deliveryCharge = "", netPayable = "", paymentMode = "online_sydavik", orderStatus = "Open", storeNo = "", paymentStatus = "Pending", storeName = "", paymentId = "";
    private String mParam1, mParam2;
    /**
     * Holds the "Type" of the last payment entry parsed in loadPaymentOptions; only the display
     * lists keep all entries.
     */
    String PaymentType;
    SessionManager sessionHelper;
    private LinearLayout layoutPaymentOptions;
    private TextView layoutPaymentDetails;
    /**
     * Display names of the selectable modes; each name's index is also the id of its radio button,
     * which is how the checked-change listener maps a checked id back to a name.
     */
    private List<String> paymentModes;
    /**
     * Formatted "Payment_Info" values of the online modes, handed to the recycler view's adapter
     * rather than shown as radio buttons.
     */
    private List<String> onlinePaymentModes;
    /**
     * Every radio group built by createRadioGroups, each holding up to two buttons, so one
     * selection across all rows needs the manual reset in resetOtherGroups.
     */
    private List<RadioGroup> radioGroups;
    /**
     * Keeps each group's listener so it can be put back after resetOtherGroups detaches it.
     */
    private Map<RadioGroup, RadioGroup.OnCheckedChangeListener> radioGroupListeners;
    /**
     * Display name of the mode last checked, such as "Online Payment"; onClick and the success
     * message read it.
     */
    String addedPayment;
    private boolean isSpinnerTouched = true;
    /**
     * Replaced by loadAddresses with one object per returned row, so the address id put in the
     * order JSON is the last row's id once that request has finished.
     */
    AccountInfo address = new AccountInfo();
    AppConfig order = new AppConfig();
    /**
     * Carries the net payable parsed in onCreate plus the delivery charge, discount, delivery type
     * and time slot that the order JSON builders read.
     */
    AmountSource checkout = new AmountSource(new AddressLine());
    private RelativeLayout mainLayout;
    private TextView layoutPaymentTitle;
    /**
     * Server key of the selected offline mode, such as "cash_on_delivery"; onClick needs it
     * non-empty and every request body or JSON built here sends it as payment_type.
     */
    private String str;

    /**
     * Unchecks every group except the one just checked, so the rows behave as one radio set.
     */
    private void resetOtherGroups(RadioGroup checkedGroup) {
        for (RadioGroup group : radioGroups) {
            if (group != checkedGroup) {
                // The listener is removed first because clearCheck fires onCheckedChanged with id
                // -1, which paymentModes.get would reject; restoreOriginalListeners reattaches it
                // afterwards.
                group.setOnCheckedChangeListener(null);
                group.clearCheck();
            }
        }
    }

    /**
     * Lays paymentModes out two per horizontal row, sets up the online options adapter, and
     * attaches one shared-logic listener per group; it must run after paymentModes is filled and
     * after the views are bound.
     */
    private void createRadioGroups() {
        RadioGroup radioGroup = null;

        int methodIndex = 0;
        for (String methodName : paymentModes) {
            // A new group starts at every even index, so 5 modes give groups holding indices 0-1,
            // 2-3 and 4; radioGroup is never null when the first button is added because index 0
            // always opens a group.
            if (methodIndex % 2 == 0) {
                radioGroup = new RadioGroup(getContext());
                radioGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                radioGroup.setOrientation(RadioGroup.HORIZONTAL);
                radioGroup.setEnabled(false);
                radioGroups.add(radioGroup);
                layoutPaymentOptions.addView(radioGroup);
            }
            RadioButton radioButton = new RadioButton(getContext());
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                radioButton.setButtonTintList(getResources().getColorStateList(R.color.radio_selector));
            }
            radioButton.setText(methodName);
            // The id is the mode's list index, so paymentModes.get(checkedId) in the listener
            // finds the matching name; ids 0, 1, 2... repeat across groups only as distinct values
            // because the index keeps counting.
            radioButton.setId(methodIndex);
            radioButton.setTextColor(getResources().getColorStateList(R.color.radio_text_selector));
            radioGroup.addView(radioButton);
            methodIndex++;

        }
        // The adapter gets the online mode names, the checkout values and the order and store
        // numbers; the list stays hidden until "Online Payment" is checked.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        PaymentOptionAdapter adapter = new PaymentOptionAdapter(onlinePaymentModes, checkout, getActivity(), sessionManager, storeNo, orderNo);
        recyclerView.setAdapter(adapter);
        for (RadioGroup group : radioGroups) {
            RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // Resetting the others then restoring the listeners keeps exactly one button
                    // checked across all groups without the clearCheck calls re-entering this
                    // handler.
                    resetOtherGroups(group);
                    restoreOriginalListeners();

                    addedPayment = paymentModes.get(checkedId);
                    switch (addedPayment) {
                        // Matches the literal name that loadPaymentOptions adds for online modes,
                        // so the two strings must stay identical.
                        case "Online Payment":
                            if (sessionManager.isLoggedIn()) {
                                btnSubmit.setText("PAY NOW");

                                // multi-store orders are built per brand
                                JSONObject jObject;
                                // With the flag "Y" the cart is split into one order entry per
                                // brand; any other value sends one entry with all of this store's
                                // items.
                                if (AppConstants.multiStoreFlag.equals("Y")) {
                                    jObject = buildMultiStoreOrderJson();
                                } else {
                                    jObject = buildOrderJson();
                                }

                                // The JSON is only saved here; the SUBMIT button is hidden, so the
                                // online options list is the only way forward from this state.
                                sessionManager.saveOrderJson(jObject.toString());
                                btnSubmit.setVisibility(View.GONE);
                                layoutPaymentDetails.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                // This is the same Bundle this fragment holds, so the "type" key
                                // is also added to this fragment's own arguments before
                                // LoginFragment receives them.
                                Bundle args = getArguments();
                                args.putString("type", "final");

                                replaceFragment(new LoginFragment(), args);
                            }
                            break;
                        default:
                            // Any offline mode shows the details text and the SUBMIT button and
                            // hides the online list.
                            layoutPaymentDetails.setVisibility(View.VISIBLE);
                            btnSubmit.setVisibility(View.VISIBLE);
                            btnSubmit.setText("SUBMIT");
                            recyclerView.setVisibility(View.GONE);
                            // Turns the display name back into the server key, e.g. "Cash on
                            // delivery" becomes "cash_on_delivery".
                            str = toServerKey(addedPayment);
                            Log.d("TAG", " server name for payment "+ str);
                            layoutPaymentDetails.setText("Your selected payment mode is "+addedPayment);

                            break;
                    }
                }
            };
            group.setOnCheckedChangeListener(listener);
            radioGroupListeners.put(group, listener);
        }
    }

    /**
     * Reattaches each group's stored listener after resetOtherGroups has detached them.
     */
    private void restoreOriginalListeners() {
        for (RadioGroup group : radioGroups) {
            group.setOnCheckedChangeListener(radioGroupListeners.get(group));
        }
    }

    /**
     * Makes a server value readable: underscores become spaces and only the first letter is
     * title-cased, so "cash_on_delivery" becomes "Cash on delivery"; raw must be non-empty or
     * charAt(0) throws.
     */
    private String formatDisplayString(String raw) {
        String withSpaces = raw.replace("_", " ");
        StringBuilder formatted = new StringBuilder(withSpaces);
        formatted.setCharAt(0, Character.toTitleCase(withSpaces.charAt(0)));
        return formatted.toString();
    }

    /**
     * Inverse of formatDisplayString for values whose other letters were lowercase: spaces become
     * underscores and the first letter is lowercased, so "Cash on delivery" returns
     * "cash_on_delivery", while "Online Payment" would give "online_Payment".
     */
    private String toServerKey(String display) {
        String withUnderscores = display.replace(" ", "_");
        StringBuilder variable = new StringBuilder(withUnderscores);
        variable.setCharAt(0, Character.toLowerCase(withUnderscores.charAt(0)));
        return variable.toString();
    }

    public RetryPaymentFragment() {
        // Required empty public constructor
    }

    // Inflates the layout and binds the views
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Runs after onCreate, so the order fields are already set; toolbarTitle and
        // navigationView come from the host activity's layout, not this fragment's.
        sessionHelper = new SessionManager(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_retry_payment, container, false);
        navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
        toolbarTitle = (TextView) getActivity().findViewById(R.id.toolbar_title);
        orderNoTxt = (TextView) rootView.findViewById(R.id.txt_orderno);
        orderDateTxt = (TextView) rootView.findViewById(R.id.txt_orderdate);
        deliveryDateTxt = (TextView) rootView.findViewById(R.id.txt_deliverydate);
        orderAmountTxt = (TextView) rootView.findViewById(R.id.txt_orderamount);
        deliveryChargeTxt = (TextView) rootView.findViewById(R.id.txt_deliverycharges);
        netPayableTxt = (TextView) rootView.findViewById(R.id.txt_netpayable);
        paymentModeTxt = (TextView) rootView.findViewById(R.id.txt_paymentmode);
        orderStatusTxt = (TextView) rootView.findViewById(R.id.txt_orderstatus);
        paymentStatusTxt = (TextView) rootView.findViewById(R.id.txt_paymentstatus);
        btnSubmit = (Button) rootView.findViewById(R.id.btn_conform);
        btnSubmit.setOnClickListener(this);
        btnSubmit.setText("SUBMIT");
        dbHelper = new ConnectivityChecker(getActivity());
        // Replaces any SessionManager made in onCreate, so the later code always uses one built
        // here.
        sessionManager = new SessionManager(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.online_payment_options);
        layoutPaymentDetails = (TextView) rootView.findViewById(R.id.payment_details);
        layoutPaymentOptions = (LinearLayout) rootView.findViewById(R.id.payment_layout);
        layoutPaymentTitle = (TextView) rootView.findViewById(R.id.payment_title);
        mainLayout=(RelativeLayout)rootView.findViewById(R.id.parent_payment_layout);
        setHasOptionsMenu(true);

        return rootView;
    }

    // Reads the order details from the arguments
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fills the order fields from the arguments before any view exists; onActivityCreated
        // later copies them into the text views.
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");

            orderNo = getArguments().getString("OrderNo", "").toString();
            orderDate = getArguments().getString("OrderDate", "").toString();
            deliveryDate = getArguments().getString("DeliveryDate", "").toString();
            orderAmount = getArguments().getString("OrderAmount", "").toString();
            deliveryCharge = getArguments().getString("DeliveryCharges", "").toString();
            netPayable = getArguments().getString("NetPayable", "").toString();
            // "NetPayable" must hold a parseable number; when the key is absent "0" is used,
            // giving 0.0, while a non-numeric value makes Double.valueOf throw.
            checkout.setNetPayable(Double.valueOf(getArguments().getString("NetPayable", "0")));
            orderStatus = getArguments().getString("OrderStatus", "").toString();
            storeNo = getArguments().getString("Store_No", "").toString();
            storeName = getArguments().getString("store_name", "").toString();
            paymentStatus = getArguments().getString("Payment_Status", "").toString();
            paymentMode = getArguments().getString("Payment_Type", "").toString();
            sessionManager = new SessionManager(getContext());
            dbHelper = new ConnectivityChecker(getContext());

            setHasOptionsMenu(true);

        }
    }


    /**
     * Shows mFragment in the activity's R.id.frame container with a slide animation.
     */
    public void replaceFragment(android.support.v4.app.Fragment mFragment, Bundle mBundle) {
        android.support.v4.app.FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (mBundle != null) {
            mFragment.setArguments(mBundle);
        }
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        fragmentTransaction.replace(R.id.frame, mFragment);
        // Adding to the back stack lets Back return to this payment screen.
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shows a non-cancelable message whose only button leads to the category screen; context must
     * be an Activity, because of the cast.
     */
    public void showMessageDialog(final String title, final String message, final Context context) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);

        builder.setNeutralButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int id) {
                        // After the dialog closes the host activity switches to CategoryFragment,
                        // so both success and failure messages leave this screen.
                        dialog.dismiss();
                        ((MainActivity) getActivity()).showFragment(new CategoryFragment());
                    }
                }
        );

        android.support.v7.app.AlertDialog alert = builder.create();

        // Nothing is shown while the activity is finishing.
        if (!((Activity) context).isFinishing()) {
            //show dialog
            if (!alert.isShowing()) {
                builder.show();
            }
        }

    }

    /**
     * Builds one Order_Details entry per distinct brand in the cart. Each entry holds only the
     * items of this store and that brand, and a brand with none is left out. Delivery charge and
     * discount go with the first entry only. Both are truncated by intValue(), so 40.75 becomes 40.
     */
    public JSONObject buildMultiStoreOrderJson() {
        // Collects the entries actually added, so its length tells whether the current brand is
        // the first one with items.
        JSONArray jsonArray = new JSONArray();
        JSONObject orderDetailsObject = new JSONObject();
        ArrayList<String> brandsList = OrderSummaryFragment2.uniqueBrandNames(AppUtils.cartItems);
        try {
            for (int h = 0; h < brandsList.size(); h++) {

                JSONObject orderObject = new JSONObject();
                orderObject.put("cust_no", sessionManager.getCustomerNo());
                orderObject.put("store_no", storeNo);
                orderObject.put("address", address.getAddressId());
                orderObject.put("default_store", storeNo);
                orderObject.put("payment_type", str);
                orderObject.put("delivery_type", checkout.getAddressLine().getDeliveryType());//delivery_type
                JSONArray jsonArray1 = new JSONArray();
                JSONObject jsonObject2 = new JSONObject();
                // Charge goes to the first entry written, not brand index 0: if the first brand
                // has no items here, the second brand's entry receives it.
                jsonObject2.put("delivery_charge", jsonArray.length() == 0 ? checkout.getDeliveryCharge().intValue() : 0);

                JSONArray jsonArray2 = new JSONArray();
                for (int i = 0; i < AppUtils.cartItems.size(); i++) {

                    try {
                        // Only items of this fragment's store and of the current brand go into
                        // this entry.
                        if (AppUtils.cartItems.get(i).getStoreNo().equals(storeNo)) {
                            if (AppUtils.cartItems.get(i).getBrandName().equals(brandsList.get(h))) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("offer_price", AppUtils.cartItems.get(i).getOfferPrice());
                                jsonObject.put("articleId", AppUtils.cartItems.get(i).getArticleNo());
                                jsonObject.put("quantity", AppUtils.cartItems.get(i).getQuantity());
                                jsonObject.put("unit_price", AppUtils.cartItems.get(i).getUnitPrice());
                                jsonObject.put("brand_name", AppUtils.cartItems.get(i).getBrandName());//brand_name

                                jsonArray2.put(jsonObject);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // No entry is written for a brand without items, which leaves jsonArray's length
                // unchanged so the next brand still counts as first.
                if (jsonArray2.length() == 0) {
                    continue;
                }
                jsonObject2.put("items", jsonArray2);
                // Uses the same first-entry test as the delivery charge, so a 12.9 discount is
                // sent as 12 on the first entry and 0 elsewhere.
                jsonObject2.put("discount_amount", jsonArray.length() == 0 ? checkout.getDiscountAmount().intValue() : 0);//discount_amount
                jsonObject2.put("time_slot", checkout.getAddressLine().getTimeSlot());//time_slot
                jsonObject2.put("store_no", storeNo);
                jsonObject2.put("custType", AppConstants.loginType);
                jsonObject2.put("fsoNo", sessionManager.getFsoNo());

                // Each order entry holds exactly one store object, at index 0.
                jsonArray1.put(0, jsonObject2);
                orderObject.put("stores", jsonArray1);

                jsonArray.put(orderObject);
            }

            orderDetailsObject.put("Order_Details", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderDetailsObject;
    }

    /**
     * Builds a single Order_Details entry with every cart item of this store, whatever its brand,
     * and the full delivery charge and discount; unlike the multi-brand form, the store object has
     * no custType or fsoNo.
     */
    public JSONObject buildOrderJson() {
        JSONObject orderDetailsObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject orderObject = new JSONObject();
        try {
            orderObject.put("cust_no", sessionManager.getCustomerNo());
            orderObject.put("store_no", storeNo);
            orderObject.put("address", address.getAddressId());
            orderObject.put("default_store", storeNo);
            orderObject.put("payment_type", str);
            orderObject.put("delivery_type", checkout.getAddressLine().getDeliveryType());//delivery_type
            JSONArray jsonArray1 = new JSONArray();
            JSONObject jsonObject2 = new JSONObject();
            // intValue() truncates, so a charge of 40.75 is sent as 40.
            jsonObject2.put("delivery_charge", checkout.getDeliveryCharge().intValue());

            JSONArray jsonArray2 = new JSONArray();
            for (int i = 0; i < AppUtils.cartItems.size(); i++) {

                try {
                    // A JSONException on one item is logged and only that item is left out,
                    // because the array put comes after the field puts.
                    if (AppUtils.cartItems.get(i).getStoreNo().equals(storeNo)) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("offer_price", AppUtils.cartItems.get(i).getOfferPrice());
                        jsonObject.put("articleId", AppUtils.cartItems.get(i).getArticleNo());
                        jsonObject.put("quantity", AppUtils.cartItems.get(i).getQuantity());
                        jsonObject.put("unit_price", AppUtils.cartItems.get(i).getUnitPrice());
                        jsonObject.put("brand_name", AppUtils.cartItems.get(i).getBrandName());//brand_name

                        jsonArray2.put(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            jsonObject2.put("items", jsonArray2);
            jsonObject2.put("discount_amount", checkout.getDiscountAmount().intValue());//discount_amount
            jsonObject2.put("time_slot", checkout.getAddressLine().getTimeSlot());//time_slot
            jsonObject2.put("store_no", storeNo);
            jsonArray1.put(0, jsonObject2);
            orderObject.put("stores", jsonArray1);

            jsonArray.put(orderObject);

            orderDetailsObject.put("Order_Details", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderDetailsObject;
    }

    /**
     * Fetches the customer's addresses into AppUtils.addressList. Each row writes into a new
     * AccountInfo instance, so after the loop address holds the last row's values and the list
     * holds one object per row.
     */
    public void loadAddresses(String strvalue) {
        final ProgressDialog dialog;

        // The dialog cannot be cancelled by the user; both the response and error handlers dismiss
        // it.
        dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.PleaseWait));
        dialog.setCancelable(false);
        dialog.show();

        // Cleared before the request, so the list is empty until a response arrives and stays
        // empty after a failure.
        AppUtils.addresses = new ArrayList<>();

        // GET request
        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(
                com.android.volley.Request.Method.GET,
                getString(R.string.domain_name) + getString(R.string.Get_Time_Slot) + strvalue,
                null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();
                        if (response != null) {
                            try {
                                try {
                                    // If "address" is absent optJSONArray gives null and length()
                                    // throws a NullPointerException, which is caught, so the list
                                    // stays empty.
                                    JSONArray jsonArray = response.optJSONArray("address");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // The JSON keys are stored in the setters named for them,
                                        // such as Address_ID into addressId. Readers of AccountInfo
                                        // must use the same mapping.
                                        address = new AccountInfo();
                                        // getString throws a JSONException when a key is missing,
                                        // which ends the loop at that row; rows added before it
                                        // stay in the list.
                                        address.setCustNo(jsonArray.getJSONObject(i).getString("Cust_No").toString());
                                        address.setAddressId(jsonArray.getJSONObject(i).getString("Address_ID").toString());
                                        address.setName(jsonArray.getJSONObject(i).getString("Name").toString());
                                        address.setFlatNo(jsonArray.getJSONObject(i).getString("Flat_No").toString());
                                        address.setPincode(jsonArray.getJSONObject(i).getString("pincode").toString());
                                        address.setLocality(jsonArray.getJSONObject(i).getString("Locality").toString());
                                        address.setCityCode(jsonArray.getJSONObject(i).getString("City_Code").toString());
                                        address.setCityName(jsonArray.getJSONObject(i).getString("City_Name").toString());
                                        address.setStateCode(jsonArray.getJSONObject(i).getString("State_Code").toString());
                                        address.setStateName(jsonArray.getJSONObject(i).getString("State_Name").toString());
                                        address.setDefaultFlag(jsonArray.getJSONObject(i).getString("Default_Flag").toString());
                                        address.setAddressLine(jsonArray.getJSONObject(i).getString("Address").toString());
                                        address.setLandmarkName(jsonArray.getJSONObject(i).getString("landmark").toString());
                                        AppUtils.addresses.add(address);

                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException ee) {
                                ee.printStackTrace();
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        // The first matching error type picks the alert text; an AuthFailureError
                        // shows nothing and any exception here is swallowed.
                        try {
                            dialog.dismiss();
                            com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                            if (error instanceof com.android.volley.NetworkError) {
                                AppUtils.showAlert(
                                        "Error",
                                        RetryPaymentFragment.this.getString(R.string.NetworkError),
                                        getActivity());
                            } else if (error instanceof com.android.volley.ServerError) {
                                AppUtils.showAlert(
                                        "Error",
                                        RetryPaymentFragment.this.getString(R.string.ServerError),
                                        getActivity());
                            } else if (error instanceof com.android.volley.AuthFailureError) {

                            } else if (error instanceof com.android.volley.ParseError) {
                                AppUtils.showAlert(
                                        "Error",
                                        RetryPaymentFragment.this.getString(R.string.ServerError),
                                        getActivity());
                            } else if (error instanceof com.android.volley.NoConnectionError) {
                                AppUtils.showAlert(
                                        "Error",
                                        RetryPaymentFragment.this.getString(R.string.NoConnectionError),
                                        getActivity());
                            } else if (error instanceof com.android.volley.TimeoutError) {
                                AppUtils.showAlert(
                                        "Error",
                                        RetryPaymentFragment.this.getString(R.string.NoConnectionError),
                                        getActivity());
                            }
                        } catch (Exception e) {

                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                // The request sends the app's shared authorization headers.
                Map<String, String> headers = AppUtils.getAuthHeaders();
                return headers;
            }
        };

        // Adding request to volley request queue
        int socketTimeout = 50000;//50 seconds
        // 50 seconds for the first try and one retry; with a backoff multiplier of 1.0 the retry's
        // timeout doubles to 100 seconds.
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjectRequest.setRetryPolicy(policy); // set retry policy
        // Caching is off so each call reads the addresses from the server.
        jsonObjectRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fetches payment modes for this customer and store, fills paymentModes and
     * onlinePaymentModes, then builds the radio buttons; both lists must already exist, which
     * onActivityCreated ensures.
     */
    public void loadPaymentOptions(String strvalue) {

        String url = getString(R.string.domain_name) + getString(R.string.Get_Time_Slot);

        Log.d("Delivery Charge url", url);
        // Creating volley GET request obj
        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(
                com.android.volley.Request.Method.GET,
                getString(R.string.domain_name) + getString(R.string.Get_Time_Slot) + strvalue,
                null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("TAG", "response rcvd" + response);
                        try {
                            // The response is expected to hold "payments" with optional "offline"
                            // and "online" arrays of objects carrying "Type" and "Payment_Info".
                            JSONObject paymentDetails = response.optJSONObject("payments");
                            if (paymentDetails != null) {
                                JSONArray offlineModes = paymentDetails.optJSONArray("offline");
                                JSONArray onlineModes = paymentDetails.optJSONArray("online");

                                if (offlineModes != null) {
                                    for (int i = 0; i < offlineModes.length(); i++) {
                                        JSONObject modeObj = offlineModes.getJSONObject(i);
                                        PaymentType = modeObj.getString("Type");
                                        String method = modeObj.getString("Payment_Info");

                                        // Offline modes are listed by their formatted Type, e.g.
                                        // "cash_on_delivery" becomes "Cash on delivery".
                                        paymentModes.add(formatDisplayString(PaymentType));
                                    }

                                }
                                // All online modes together add a single "Online Payment" choice;
                                // their Payment_Info names go to the online list, e.g. online
                                // [{Payment_Info:"net_banking"}] adds "Online Payment" here and
                                // "Net banking" there.
                                if (onlineModes != null && onlineModes.length() > 0) {
                                    paymentModes.add("Online Payment");
                                    for (int i = 0; i < onlineModes.length(); i++) {
                                        JSONObject modeObj = onlineModes.getJSONObject(i);
                                        PaymentType = modeObj.getString("Type");
                                        String method = modeObj.getString("Payment_Info");
                                        Log.v("Type", PaymentType);
                                        Log.v("Info", method);

                                        onlinePaymentModes.add(formatDisplayString(method));
                                    }

                                }
                                // The payment section is shown only when the response has a
                                // "payments" object.
                                mainLayout.setVisibility(View.VISIBLE);
                                layoutPaymentTitle.setVisibility(View.VISIBLE);
                                // When both arrays are missing or empty, cash on delivery is
                                // offered so the user still has one choice.
                                if ((offlineModes == null || offlineModes.length() <= 0) && (onlineModes == null || onlineModes.length() <= 0)) {
                                    paymentModes.add(formatDisplayString("cash_on_delivery"));
                                }
                            } else {
                                // Without a "payments" object the list holds only cash on
                                // delivery, and the section's visibility is not changed.
                                paymentModes.add(formatDisplayString("cash_on_delivery"));

                            }
                            // A JSONException from a malformed entry skips this call, so no
                            // buttons are built in that case.
                            createRadioGroups();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        try {
                            // Only a dialog held in the progressDialog field is dismissed; this
                            // request shows no dialog of its own.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Log.d("VolleyTAG", "Error: " + error.getMessage());
                            if (error instanceof com.android.volley.NetworkError) {
                                AppUtils.showAlert(
                                        "Error",
                                        RetryPaymentFragment.this.getString(R.string.NetworkError),
                                        getActivity());
                            } else if (error instanceof com.android.volley.ServerError) {
                                AppUtils.showAlert(
                                        "Error",
                                        RetryPaymentFragment.this.getString(R.string.ServerError),
                                        getActivity());
                            } else if (error instanceof com.android.volley.AuthFailureError) {

                            } else if (error instanceof com.android.volley.ParseError) {
                                AppUtils.showAlert(
                                        "Error",
                                        RetryPaymentFragment.this.getString(R.string.ServerError),
                                        getActivity());
                            } else if (error instanceof com.android.volley.NoConnectionError) {
                                AppUtils.showAlert(
                                        "Error",
                                        RetryPaymentFragment.this.getString(R.string.NoConnectionError),
                                        getActivity());
                            } else if (error instanceof com.android.volley.TimeoutError) {
                                AppUtils.showAlert(
                                        "Error",
                                        RetryPaymentFragment.this.getString(R.string.NoConnectionError),
                                        getActivity());
                            }
                        } catch (Exception e) {

                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = AppUtils.getAuthHeaders();
                return headers;
            }
        };

        // Adding request to volley request queue
        int socketTimeout = 50000;//50 seconds
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjectRequest.setRetryPolicy(policy); // set retry policy
        // Caching is on, so a cached response for the same URL may be served.
        jsonObjectRequest.setShouldCache(true);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    // Fills in the order details and loads addresses and payment options
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the views bound there and the fields set in onCreate are
        // both ready.
        super.onActivityCreated(savedInstanceState);

        orderNoTxt.setText(orderNo);
        orderDateTxt.setText(orderDate);
        deliveryDateTxt.setText(deliveryDate);
        orderAmountTxt.setText(orderAmount);
        deliveryChargeTxt.setText(deliveryCharge);
        netPayableTxt.setText(netPayable);
        // An empty value from the arguments shows the same default as the field initializer.
        if (paymentMode.equals("")) {
            paymentModeTxt.setText("online_sydavik");
        } else {
            paymentModeTxt.setText(paymentMode);
        }

        if (orderStatus.equals("")) {
            orderStatusTxt.setText("Open");
        } else {
            orderStatusTxt.setText(orderStatus);
        }
        if (paymentStatus.equals("")) {
            paymentStatusTxt.setText("Pending");
        } else {
            paymentStatusTxt.setText(paymentStatus);
        }
        // The lists are created before the requests are sent, because the payment-options response
        // handler adds to them and builds the groups from them.
        paymentModes = new ArrayList<>();
        onlinePaymentModes = new ArrayList<>();
        radioGroups = new ArrayList<>();
        radioGroupListeners = new HashMap<>();
        // Both requests use the same query, and their callbacks may arrive in either order.
        loadAddresses("Cust_No=" + sessionManager.getCustomerNo() + "&Store_No=" + storeNo);
        loadPaymentOptions("Cust_No=" + sessionManager.getCustomerNo() + "&Store_No=" + storeNo);
    }

    /**
     * POSTs the mode change and shows the server's answer in a message dialog that leads to the
     * category screen.
     */
    public void submitPaymentUpdate(String url) {

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.PleaseWait));
        dialog.setCancelable(false);
        dialog.show();

        // POST request
        com.android.volley.toolbox.StringRequest jsonObjectRequest = new com.android.volley.toolbox.StringRequest(
                com.android.volley.Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // The dialog is dismissed only inside this check, and a JSONException,
                        // including a missing "flag", is only logged.
                        if (response != null) {
                            dialog.dismiss();
                            Log.d("Response from service: ", response.toString());

                            try {
                                // show the result returned from the server
                                JSONObject jsonObject = new JSONObject(response.toString());
                                // Success means the "flag" string contains "1"; any other value
                                // shows the generic error message.
                                if (jsonObject.getString("flag").contains("1")) {
                                    showMessageDialog("Payment Mode Changed", "Payment Mode for Order" + orderNo + " has been updated to " + addedPayment + " successfully.", getActivity());

                                } else {

                                    showMessageDialog("Error", "Sorry! something wrong,please try later", getActivity());
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        try {
                            dialog.dismiss();
                            Log.d("VolleyTAG", "Error: " + error.getMessage());
                            if (error instanceof com.android.volley.NetworkError) {
                                AppUtils.showAlert(
                                        "Error",
                                        RetryPaymentFragment.this.getString(R.string.NetworkError),
                                        getActivity());
                            } else if (error instanceof com.android.volley.ServerError) {
                                AppUtils.showAlert(
                                        "Error",
                                        RetryPaymentFragment.this.getString(R.string.ServerError),
                                        getActivity());
                            } else if (error instanceof com.android.volley.AuthFailureError) {

                            } else if (error instanceof com.android.volley.ParseError) {
                                AppUtils.showAlert(
                                        "Error",
                                        RetryPaymentFragment.this.getString(R.string.ServerError),
                                        getActivity());
                            } else if (error instanceof com.android.volley.NoConnectionError) {
                                AppUtils.showAlert(
                                        "Error",
                                        RetryPaymentFragment.this.getString(R.string.NoConnectionError),
                                        getActivity());
                            } else if (error instanceof com.android.volley.TimeoutError) {
                                AppUtils.showAlert(
                                        "Error",
                                        RetryPaymentFragment.this.getString(R.string.NoConnectionError),
                                        getActivity());
                            }
                        } catch (Exception e) {

                        }
                    }
                }) {

            // The body repeats the three fields onClick also puts in the URL's query string.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("order_no", orderNo);
                params.put("store_id", storeNo);
                params.put("payment_type", str);

                return params;
            }
        };

        // Adding request to volley request queue
        int socketTimeout = 50000;//50 seconds
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjectRequest.setRetryPolicy(policy); // set retry policy
        jsonObjectRequest.setShouldCache(true);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    @Override
    public void onClick(View view) {
        // SUBMIT is accepted only after an offline mode has set str; otherwise an alert asks for a
        // selection.
        if (btnSubmit == view) {
            //validate
            if (str != null && !str.isEmpty()) {
                //send update to server
                String mainUrl;
                if (addedPayment.contains("Online Payment")) {

                    mainUrl = getString(R.string.payment_domain_name) + getString(R.string.Update_Payment);
                } else {
                    mainUrl = getString(R.string.payment_domain_name) + getString(R.string.Update_Payment);
                }

                // Uri.Builder encodes each value, so order 123, store S1 and key cash_on_delivery
                // give "...?order_no=123&store_id=S1&payment_type=cash_on_delivery".
                Uri.Builder builder = Uri.parse(mainUrl).buildUpon()
                        .appendQueryParameter("order_no", orderNo)
                        .appendQueryParameter("store_id", storeNo)
                        .appendQueryParameter("payment_type", str);
                String myUrl = builder.build().toString();
                submitPaymentUpdate(myUrl);



            } else {
                //give alert
                AppUtils.showAlert("Payment Option","Please Select Payment Option",getActivity());
            }

        }
    }

    // Updates the toolbar and the navigation menu for the current user type
    @Override
    public void onResume() {
        // Sets the toolbar title and the navigation menu each time the screen returns to the
        // foreground.
        super.onResume();

        toolbarTitle.setText("Retry Payment");
        Address2 address2 = new Address2();
        ((MainActivity) getActivity()).updateWelcomeText();
        // Field-officer logins ("FSO") also see the retailer greeting from the activity.
        if (AppConstants.loginType.contains("FSO")) {
            ((MainActivity)getActivity()).showRetailerGreeting(AppConstants.retailerName);
        }
        navigationView.getMenu().findItem(R.id.ActiveUser).setVisible(false);

        // This block's addtransaction setting is replaced by the FSO check further down, which
        // alone decides that item's final visibility.
        if(AppConstants.loginType.equals("Self")){
            navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
            navigationView.getMenu().findItem(R.id.Favorite).setVisible(true);
            navigationView.getMenu().findItem(R.id.addoutlet).setVisible(true);

        }else {
            navigationView.getMenu().findItem(R.id.Favorite).setVisible(false);
            navigationView.getMenu().findItem(R.id.addtransaction).setVisible(true);
            navigationView.getMenu().findItem(R.id.addoutlet).setVisible(false);
        }
        // The outlet item is hidden for one outlet or for FSO and DO logins, shown for more than
        // one outlet otherwise, and left unchanged when there are no outlets.
        if(AppConstants.outletNames.size()==1 || AppConstants.loginType.equals("FSO") || AppConstants.loginType.equals("DO")){
            navigationView.getMenu().findItem(R.id.Outlet).setVisible(false);
        }else if(AppConstants.outletNames.size()>1){
            navigationView.getMenu().findItem(R.id.Outlet).setVisible(true);
        }

        // The inventory item ends hidden for every login type; only FSO logins see the retailer
        // item.
        if(AppConstants.loginType.equals("FSO")){
            navigationView.getMenu().findItem(R.id.inventory).setVisible(false);
            navigationView.getMenu().findItem(R.id.Retailer).setVisible(true);
        }else {
            navigationView.getMenu().findItem(R.id.inventory).setVisible(false);
            navigationView.getMenu().findItem(R.id.Retailer).setVisible(false);
        }
        // The supplier switch appears only when more than one supplier exists.
        if(AppConstants.supplierCount>1){
            navigationView.getMenu().findItem(R.id.Supplier).setVisible(true);
        }else {
            navigationView.getMenu().findItem(R.id.Supplier).setVisible(false);
        }
        navigationView.getMenu().findItem(R.id.ledger).setVisible(true);
        navigationView.getMenu().findItem(R.id.Logout).setVisible(true);
        navigationView.getMenu().findItem(R.id.address).setVisible(true);
        navigationView.getMenu().findItem(R.id.login).setVisible(false);
        navigationView.getMenu().findItem(R.id.profile).setVisible(true);
        navigationView.getMenu().findItem(R.id.feedback).setVisible(true);
        navigationView.getMenu().findItem(R.id.order).setVisible(true);
        navigationView.getMenu().findItem(R.id.transaction).setVisible(false);
        navigationView.getMenu().findItem(R.id.bulkorder).setVisible(false);
        navigationView.getMenu().findItem(R.id.home).setVisible(true);
        navigationView.getMenu().findItem(R.id.cart).setVisible(true);
        navigationView.getMenu().findItem(R.id.aboutapp).setVisible(true);
        // Final say on addtransaction: visible only for FSO logins.
        if(AppConstants.loginType.equals("FSO")){

            navigationView.getMenu().findItem(R.id.addtransaction).setVisible(true);
        }else {
            navigationView.getMenu().findItem(R.id.addtransaction).setVisible(false);
        }
        MenuItem retailer_item = navigationView.getMenu().findItem(R.id.Retailer);

        // Only for FSO logins does the retailer item get a condensed title.
        if(AppConstants.loginType.equals("FSO")){
            retailer_item.setTitleCondensed("Change Retailer/Buyer");
        }
    }

}
