/*
 * Runs the checkout screen for one store's share of the shared cart. onCreate copies totals,
 * addresses, promo and delivery settings from the arguments, onCreateView binds the views, and
 * onActivityCreated creates the working lists and asks the server for time slots, saved addresses
 * and payment methods. The response goes to populateDeliveryData, which fills those lists,
 * requests the delivery charge and builds the delivery-type and payment controls. amountSource is
 * the shared state for money and delivery details; every price text and order JSON reads from it,
 * and every cart pass keeps only lines whose store number equals storeNo. An address id of "-"
 * means none is chosen yet. Confirm builds one order, or one order per brand, and posts it;
 * choosing online payment instead saves that JSON to the session for the online adapter.
 */
package com.callatia.b2b_demo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AmountSource;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.ExpandableListView;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.OnlinePaymentAdapter;
import com.callatia.b2b_demo.adapter.OrderItemAdapter;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.AccountInfo;
import com.callatia.b2b_demo.model.AddressLine;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.b2b_demo.model.Product2;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final order details fragment.
 */
public class OrderSummaryFragment2 extends android.support.v4.app.Fragment implements View.OnClickListener {

    Button applyButton, confirmButton;
    /**
     * storeNo and storeName come from AppConstants in onCreate, not from the arguments. storeNo
     * filters every pass over AppUtils.cartItems, so only this store's lines are listed, priced,
     * sent and removed after a successful order. homeDeliverySelected and instorePickupSelected
     * are set to "1" by the delivery type listener and are not reset anywhere in this class.
     */
    String storeNo, storeName,
            homeDeliverySelected = null, instorePickupSelected = null;
    TextView totalView, deliveryChargeView, amountPayView,
            productDetailsToggle, promoToggleView, promoStatusView,
            deliveryAddressIcon, deliveryAddressNameView, deliveryAddressDetailView,
            billAddressIcon, billAddressNameView, billAddressDetailView,
            storeNameView, discountView, deliveryDateView, deliveryDateLabel, deliveryOptionsView;

    /**
     * Seeded from the arguments in onCreate and overwritten by populateDeliveryData when the
     * server's address list picks a different address. An empty promoCode means no promo; it is
     * still sent as promo_code in every order JSON.
     */
    String deliveryName = null, billName = null, deliveryAddressDetail = null, billAddressDetail = null,
            promoCode = "", pendingDateText = "", currentDate = "",
            deliveryLandmark = "", billLandmark = "";
    /**
     * Read from the "available_instorepickup" argument with no default, so it is null when the
     * caller leaves it out.
     */
    String availableInstorePickup;

    /**
     * Shared by fetchTimeSlots, which creates it, and by populateDeliveryData, checkDeliveryCharge
     * and their error listeners, which dismiss it. Whichever response arrives dismisses the dialog
     * currently held here.
     */
    private ProgressDialog progressDialog;
    /**
     * Written into the address line's delivery type by the delivery type listener and sent to the
     * server as delivery_type in both order builders.
     */
    public static String HOME_DELIVERY = "home_delivery";
    public static String INSTORE_PICKUP = "instore_pickup";

    EditText promoCodeInput, dateInput;
    TextView toolbarTitle;
    RelativeLayout discountLayout, paymentParentLayout,billingAddressView;
    ExpandableListView orderList;
    LinearLayout promoLayout, productLayout;
    CheckBox favoriteProductsCheckbox, sameBillingCheckbox;
    /**
     * Delivery option strings read from the arguments with no defaults. instorePickupEnabled and
     * homeDeliveryEnabled are instead forced to "1" in onActivityCreated.
     */
    String availableTodayInstorePickup, instoreTodayTimeslot, instoreLaterDays, instoreLaterTimeslots, availableHomeDelivery,
            deliveryChargeType, nowHomeDelivery, nowInstorePickup, availableTodayHomeDelivery, homeDeliveryTodayTimeslot,
            homeDeliveryLaterDays, homeDeliveryLaterTimeslots, instorePickupEnabled, homeDeliveryEnabled;
    /**
     * favoriteFlag is 0 or 1 and is sent as set_product_favourite; placeOrder sets it to 1 when
     * the favourites box is checked. checkedRadioId is read from the "radio_check_id" argument.
     */
    int selectedTimeSlotIndex = 1, slotStatus = 1,checkedRadioId = 0, favoriteFlag = 0;
    /**
     * "-" is the marker for no address chosen. Every check uses contains("-"), so any id that
     * contains a hyphen is also treated as unset.
     */
    String deliveryAddressId = "-", billAddressId = "-";
    /**
     * Parsed in onCreate from the "minamount" and "freeamount" arguments, each defaulting to "0".
     */
    Double minAmount, freeAmount;
    SessionManager customerSession;
    Spinner timeSlotSpinner, dateSlotSpinner;
    /**
     * Written by the spinner listeners in onResume together with the matching address-line fields.
     * selectedDateSlot is also handed to the online payment adapter when the payment buttons are
     * built.
     */
    String selectedDateSlot = "", selectedTimeSlot = "";
    /**
     * Read from the "meback" argument, false when absent.
     */
    boolean isReturning = false;
    OrderItemAdapter orderItemsAdapter;
    /**
     * Rebuilt on every onResume from this store's cart lines and shown through orderItemsAdapter.
     */
    public ArrayList<Product2> orderItems;
    /**
     * Filled in onActivityCreated with the three days after today, in getFutureDate's format.
     */
    public ArrayList<String> upcomingDates;

    /**
     * Rebuilt from cartArticleIds and cartQuantities by the two load methods; they stay null while
     * this store has no cart lines.
     */
    JSONArray cartArticleIdsJson, cartQuantitiesJson;
    RadioGroup timeSlotGroup, deliveryTypeGroup;
    RadioButton todayRadio, nowRadio, laterDayRadio, homeDeliveryRadio, storePickupRadio;
    String selectedDate, paymentType;
    String deliveryTypeLabel = "Home Delivery";
    /**
     * Created in onActivityCreated and filled by populateDeliveryData. They are only ever appended
     * to, so a second server response adds its slots after the first.
     */
    ArrayList<String> pendingSlots, instoreTodaySlots, instoreLaterSlots, pendingHomeSlots,
            homeDeliveryTodaySlots, homeDeliveryLaterSlots, instoreLaterDayList, homeDeliveryLaterDayList,
            cartArticleIds;
    /**
     * Parallel to cartArticleIds: both loaders walk the cart in the same order with the same store
     * filter, so index i of each describes the same line.
     */
    ArrayList<Integer> cartQuantities;
    public OrderSummaryFragment2() {

    }
    /**
     * Returns each distinct brand name across the whole cart, every store included. All brand
     * names are first collected into a list, and the HashSet then drops the repeats. For cart
     * brands X, Y, X the result holds X and Y once each, in HashSet iteration order rather than
     * cart order. An empty cart gives an empty list.
     */
    public static ArrayList<String> uniqueBrandNames(ArrayList<OrderRecord> cartItems) {
        ArrayList<String> uniqueBrands = new ArrayList<>();

        ArrayList<String> duplicates = new ArrayList<String>();
        for (OrderRecord recordCart : cartItems) {
            String brandNameCart = recordCart.getBrandName();
            if (duplicates.equals(brandNameCart)) {

            } else {
                duplicates.add(brandNameCart);
            }
        }
        // The set removes the repeats collected above; its iteration order decides the order of
        // the brand orders built from this list.
        Set<String> result = new HashSet<>(duplicates);

        for (String s : result) {
            String brandName = String.valueOf(s);
            uniqueBrands.add(brandName);
        }
        return uniqueBrands;
    }
    /**
     * paymentLabels holds one label per offline type plus at most one "Online Payment" label; a
     * label's position is also the id of its radio button. onlinePaymentDetails holds the
     * formatted online method descriptions passed to OnlinePaymentAdapter.
     */
    private List<String> paymentLabels, onlinePaymentDetails;
    private RecyclerView paymentOptionsView;
    private TextView paymentDetailsView, paymentTitleView;

    /**
     * Puts back the listener stored for each group in paymentListeners. It runs right after
     * clearOtherRadioGroups detaches the listeners, so the cleared groups react again to later
     * taps.
     */
    private void restorePaymentListeners() {
        for (RadioGroup group : paymentGroups) {
            group.setOnCheckedChangeListener(paymentListeners.get(group));
        }
    }


    /**
     * Groups in creation order; each holds at most two buttons. The groups are separate because
     * each row is its own RadioGroup.
     */
    private List<RadioGroup> paymentGroups;
    /**
     * Keeps each group's listener so it can be detached during clearCheck and attached again
     * afterwards.
     */
    private Map<RadioGroup, RadioGroup.OnCheckedChangeListener> paymentListeners;
    private LinearLayout paymentLayout;
    /**
     * Set only when an offline option is picked, converted back to the server's name. It stays
     * null until then, which makes confirm show the payment alert.
     */
    private String selectedPaymentCode;

    /**
     * Android keeps a single check only inside one RadioGroup, so this clears every other row to
     * make all rows act as one choice. The listener is removed before clearCheck because
     * clearCheck reports a change with id -1, which would reach paymentLabels.get(-1) in the
     * listener.
     */
    private void clearOtherRadioGroups(RadioGroup selectedGroup) {
        for (RadioGroup group : paymentGroups) {
            if (group != selectedGroup) {
                group.setOnCheckedChangeListener(null);
                group.clearCheck();
            }
        }
    }

    /**
     * Formats today in the default locale as two-digit day, short month name and four-digit year,
     * the same pattern getFutureDate uses. setupPaymentOptions passes currentDate to the online
     * adapter.
     */
    private void setCurrentDate() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        currentDate = df.format(c.getTime());
    }

    /**
     * Shared money and delivery state: total and discount come from the arguments, the delivery
     * charge from the server, and the delivery type, date and slot go through its AddressLine.
     * Every payable text calls getNetPayable again, so it always reflects the latest of these
     * values.
     */
    AmountSource amountSource = new AmountSource(new AddressLine());

    /**
     * Only binds views and sets click listeners; the data is filled in later by onActivityCreated,
     * which relies on every field bound here. Back navigation is enabled here and disabled again
     * in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if(getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).enableBackNavigation();
        }

        View v = inflater.inflate(R.layout.fragment_final__order__details, container, false);
        // Looked up in the activity, not in the inflated view, because the toolbar belongs to the
        // activity; onResume sets its text.
        toolbarTitle = (TextView)getActivity().findViewById(R.id.toolbar_title);
        confirmButton = (Button) v.findViewById(R.id.txtconform);
        totalView = (TextView) v.findViewById(R.id.txttotal);

        deliveryChargeView = (TextView) v.findViewById(R.id.txtdelivery);
        deliveryDateView = (TextView) v.findViewById(R.id.txtdeliverydate);
        deliveryDateLabel = (TextView)v.findViewById(R.id.txtdeliverydatelbl);
        deliveryOptionsView = (TextView)v.findViewById(R.id.txtDeliveryOptions);
        amountPayView = (TextView) v.findViewById(R.id.txtamountpay);


        // The fragment itself listens for these clicks; onClick tells them apart by comparing the
        // clicked view with these fields.
        confirmButton.setOnClickListener(this);
        customerSession = new SessionManager(getActivity());
        //discount..
        applyButton = (Button) v.findViewById(R.id.btnOk);
        applyButton.setOnClickListener(this);

        promoCodeInput = (EditText) v.findViewById(R.id.edtpromocode);
        promoLayout = (LinearLayout) v.findViewById(R.id.promolayout);
        promoToggleView = (TextView) v.findViewById(R.id.txtpromotext);
        promoToggleView.setOnClickListener(this);

        discountLayout = (RelativeLayout)v.findViewById(R.id.discountlayout);
        discountView = (TextView) v.findViewById(R.id.txtdiscount);
        promoStatusView = (TextView) v.findViewById(R.id.txtpromostatus);

        deliveryAddressIcon = (TextView) v.findViewById(R.id.txtaddicon);
        deliveryAddressIcon.setOnClickListener(this);
        deliveryAddressNameView = (TextView) v.findViewById(R.id.txtaddname);
        deliveryAddressDetailView = (TextView) v.findViewById(R.id.txtadddis);
        billAddressIcon = (TextView) v.findViewById(R.id.txtaddiconbill);
        billAddressIcon.setOnClickListener(this);
        billAddressNameView = (TextView) v.findViewById(R.id.txtaddnamebill);
        billAddressDetailView = (TextView) v.findViewById(R.id.txtadddisbill);
        billingAddressView = (RelativeLayout) v.findViewById(R.id.billingaddview);

        timeSlotGroup = (RadioGroup) v.findViewById(R.id.rbtntimeslot);
        todayRadio = (RadioButton) v.findViewById(R.id.rbtntoday);
        nowRadio = (RadioButton) v.findViewById(R.id.rbtnnow);
        laterDayRadio = (RadioButton)v.findViewById(R.id.rbtnday);

        dateInput = (EditText) v.findViewById(R.id.etdate);
        dateSlotSpinner = (Spinner) v.findViewById(R.id.spdate_slot);
        timeSlotSpinner = (Spinner) v.findViewById(R.id.sptime_slot);
        productDetailsToggle = (TextView) v.findViewById(R.id.tvproductdetails);
        orderList = (ExpandableListView) v.findViewById(R.id.listpost);
        productLayout = (LinearLayout) v.findViewById(R.id.productlayout);
        storeNameView = (TextView) v.findViewById(R.id.tvstorename);

        //payment
        paymentOptionsView = (RecyclerView) v.findViewById(R.id.online_payment_options);
        paymentDetailsView = (TextView) v.findViewById(R.id.payment_details);
        paymentLayout = (LinearLayout) v.findViewById(R.id.payment_layout);
        paymentTitleView = (TextView) v.findViewById(R.id.payment_title);
        paymentParentLayout = (RelativeLayout) v.findViewById(R.id.parent_payment_layout);

        deliveryTypeGroup = (RadioGroup) v.findViewById(R.id.rbtndeliverytype);
        homeDeliveryRadio = (RadioButton) v.findViewById(R.id.rbtnhomedelivery);
        storePickupRadio = (RadioButton) v.findViewById(R.id.rbtnstorepickup);

        favoriteProductsCheckbox = (CheckBox) v.findViewById(R.id.checkbox_favproducts);
        sameBillingCheckbox = (CheckBox) v.findViewById(R.id.checkbox_billadd);
        //set menu
        setHasOptionsMenu(true);
        return v;

    }

    String minAmountString, freeAmountString;

    /**
     * Copies the arguments into fields. Without arguments storeNo stays null, and every later
     * storeNo.equals call throws, so a bundle is required. The money strings are parsed with
     * Double.valueOf: "total" = "250.5" becomes 250.5, a missing key becomes 0.0, and a
     * non-numeric value throws NumberFormatException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            storeNo = AppConstants.storeNo;
            storeName = AppConstants.storeName;
            minAmountString = getArguments().getString("minamount", "0").toString();
            freeAmountString = getArguments().getString("freeamount", "0").toString();
            amountSource.setTotal(Double.valueOf(getArguments().getString("total", "0")));
            minAmount = Double.valueOf(minAmountString);
            freeAmount = Double.valueOf(freeAmountString);
            deliveryAddressId = getArguments().getString("address_id", "-").toString();
            deliveryName = getArguments().getString("address_name", "").toString();
            deliveryAddressDetail = getArguments().getString("address_dis", "").toString();
            deliveryLandmark = getArguments().getString("landmark_pick", "").toString();
            billAddressId = getArguments().getString("billaddress_id", "-").toString();
            billFlatNo = getArguments().getString("billflatno", "-").toString();
            billName = getArguments().getString("billaddress_name", "").toString();
            billAddressDetail = getArguments().getString("billaddress_dis", "").toString();
            billLandmark = getArguments().getString("billlandmark_pick", "").toString();
            promoCode = getArguments().getString("promo", "").toString();
            // Unlike total, the discount is stored in the bundle as a double, which is also how
            // onClick writes it back before opening the address picker.
            amountSource.setDiscount(getArguments().getDouble("discount", 0));
            isReturning = getArguments().getBoolean("meback", false);
            checkedRadioId = getArguments().getInt("radio_check_id", 0);
            selectedDate = getArguments().getString("date", "");
            // These have no defaults, so they are null when absent. populateDeliveryData later
            // calls contains on nowHomeDelivery and availableTodayHomeDelivery, so the caller has
            // to supply them.
            availableInstorePickup = getArguments().getString("available_instorepickup");
            nowInstorePickup = getArguments().getString("now_instorepickup");
            availableTodayInstorePickup = getArguments().getString("available_today_instorepickup");
            instoreTodayTimeslot = getArguments().getString("instore_today_timeslot");
            instoreLaterDays = getArguments().getString("instore_later_days");
            instoreLaterTimeslots = getArguments().getString("instore_later_timeslots");

            availableHomeDelivery = getArguments().getString("available_homedelivery");
            deliveryChargeType = getArguments().getString("delivery_charge_type");
            nowHomeDelivery = getArguments().getString("now_homedelivery");
            availableTodayHomeDelivery = getArguments().getString("available_today_homedelivery");
            homeDeliveryTodayTimeslot = getArguments().getString("homedelivery_today_timeslot");
            homeDeliveryLaterDays = getArguments().getString("homedelivery_later_days");
            homeDeliveryLaterTimeslots = getArguments().getString("homedelivery_later_timeslots");
            deliveryFlatNo = getArguments().getString("flatno");
            custNo = getArguments().getString("Cust_No");
        }


    }

    //MAIN FRAGMENT
    public void replaceFragment(android.support.v4.app.Fragment frag, Bundle bundle) {

        // Sets the arguments only when a bundle is given, so a null bundle leaves whatever frag
        // already holds. The new fragment replaces the content of R.id.frame, and the unnamed
        // back-stack entry lets Back return to this screen.
        android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (bundle != null) {
            frag.setArguments(bundle);
        }
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.replace(R.id.frame,frag);
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu must contain action_search, otherwise findItem returns null and setVisible
        // throws.
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(false);
    }


    /**
     * Starts true and is assigned only inside the checkDeliveryCharge branch that runs when it is
     * false, so that branch does not run and checkDeliveryCharge shows no dialog of its own.
     */
    private boolean showProgress = true;
    String custNo;

    /**
     * Shows a non-cancelable alert whose only button leaves checkout for CategoryFragment. context
     * is cast to Activity, so it has to be one.
     */
    public void showAlert(String title, String message, Context context) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                replaceFragment(new CategoryFragment(), null);
            }
        });

        android.support.v7.app.AlertDialog alert = builder.create();
        // The alert is skipped while the activity is finishing, since attaching a dialog window to
        // an activity that is going away can fail.
        if(!((Activity)context).isFinishing() && !alert.isShowing())
        {
            //show dialog
            builder.show();
        }
    }

    /**
     * Adds days through Calendar, so month and year rollover is handled: adding 1 on the last day
     * of a month gives the first day of the next one. The pattern matches setCurrentDate.
     */
    private String getFutureDate(int daysCount) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, daysCount);
        //Here dayCount is the number of days to be added to the current date
        Date date = c.getTime();
        //Formatting the date
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        return sdf.format(date);
    }

    /**
     * Turns a server type into a display label: "cash_on_delivery" becomes "Cash on delivery".
     * Only the first character changes case, and an empty label throws
     * StringIndexOutOfBoundsException from charAt(0).
     */
    private String formatPaymentLabel(String label) {
        // Replace underscores with spaces
        String modifiedLabel = label.replace("_", " ");

        // Capitalize first letter
        StringBuilder builder = new StringBuilder(modifiedLabel);
        builder.setCharAt(0, Character.toTitleCase(modifiedLabel.charAt(0)));

        return builder.toString();
    }

    /**
     * Builds one radio button per paymentLabels entry, two buttons to a row, then attaches the
     * online adapter and one listener per row. paymentLabels, paymentGroups and paymentListeners
     * must already exist and the labels be filled, which populateDeliveryData does before calling
     * this.
     */
    private void setupPaymentOptions() {

        boolean isOnlineSelected = false;
        int idCounter = 0;  // Counter to assign unique IDs to radio buttons
        RadioGroup radioGroup = null;
        for (int i = 0; i < paymentLabels.size(); i++) {
            // A new row starts at every even index. With three labels, indices 0 and 1 share the
            // first row and index 2 starts a second row alone.
            if (i % 2 == 0) {
                // Create a new RadioGroup for every pair of radio buttons
                radioGroup = new RadioGroup(getContext());
                radioGroup.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                radioGroup.setOrientation(LinearLayout.HORIZONTAL);
                radioGroup.setEnabled(false);

                // Add the new RadioGroup to the list and to the layout
                paymentGroups.add(radioGroup);
                paymentLayout.addView(radioGroup);
            }

            RadioButton radioButton = new RadioButton(getContext());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                radioButton.setButtonTintList(getResources().getColorStateList(R.color.radio_selector));
            radioButton.setText(paymentLabels.get(i));
            // The id is the label's index, and the listener relies on it through
            // paymentLabels.get(checkedId). These small ids are not resource ids.
            radioButton.setId(idCounter);  // Set unique ID
            radioButton.setTextColor(getResources().getColorStateList(R.color.radio_text_selector));
            radioGroup.addView(radioButton);

            idCounter++;  // Increment the ID for the next radio button
        }

        // Set up the RecyclerView for online payment options
        paymentOptionsView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the values these fields hold now, for example the address ids and
        // selectedDateSlot. Assigning new values to the fields later does not change what the
        // adapter already holds.
        OnlinePaymentAdapter adapter = new OnlinePaymentAdapter(onlinePaymentDetails, amountSource, getActivity(),
                customerSession, storeNo, deliveryAddressId, billAddressId, selectedDateSlot, promoCode,
                customerSession.getCustomerNo(), currentDate, "Online sydavik",storeName);
        paymentOptionsView.setAdapter(adapter);

        // Attach a listener to each payment radio group
        for (RadioGroup group : paymentGroups) {
            RadioGroup.OnCheckedChangeListener listener =
                    new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Clear the other rows first, then reattach their listeners, so the
                            // clearing itself does not fire them.
                            clearOtherRadioGroups(group);
                            restorePaymentListeners();
                            // checkedId is the button's index, which maps straight back to its
                            // label.
                            String title = paymentLabels.get(checkedId);

                            switch (title) {
                                // Online payment is not posted from here. After the same checks
                                // confirm uses, the order JSON is stored in the session and the
                                // online option list replaces the confirm button. payment_type in
                                // that JSON is whatever selectedPaymentCode holds at this point.
                                case "Online Payment":
                                    Log.d("TAG", " online Payment ");

                                    if(customerSession.isLoggedIn()){
                                        if (deliveryAddressId.contains("-"))
                                            AppUtils.showAlert("Pick Address","Please Select Delivery Address",getActivity());
                                        if (billAddressId.contains("-"))
                                            AppUtils.showAlert("Pick Address","Please Select Billing Address",getActivity());
                                        else if (deliveryAddressId.contains("-"))
                                            return; // its alert is shown above
                                        else if ((!(homeDeliveryRadio.isChecked())) && (!(storePickupRadio.isChecked())))
                                            AppUtils.showAlert("Delivery Type","Please Select Delivery Type",getActivity());
                                        else if ((!(nowRadio.isChecked())) && (!(todayRadio.isChecked())) && (!(laterDayRadio.isChecked())) )
                                            AppUtils.showAlert("Time Slot","Please Select Date & Time",getActivity());
                                        else {
                                            JSONObject jsonObject;
                                            if(AppConstants.brandWiseOrder.equals("Y"))
                                                jsonObject = buildBrandOrdersJson();
                                            else
                                                jsonObject = buildSingleOrderJson();
                                            customerSession.saveOrderJson(jsonObject.toString());
                                            confirmButton.setVisibility(View.GONE);
                                            paymentDetailsView.setVisibility(View.GONE);
                                            paymentOptionsView.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // A guest is sent to log in with the same arguments bundle
                                        // plus type "final", so the login screen receives the
                                        // checkout data.
                                        Bundle bundle = getArguments();
                                        bundle.putString("type", "final");
                                        replaceFragment(new LoginFragment(), bundle);
                                    }
                                    break;
                                // Any other label is an offline method: the confirm button returns
                                // and the label is turned back into the server name, so "Cash on
                                // delivery" becomes "cash_on_delivery".
                                default:
                                    paymentDetailsView.setVisibility(View.VISIBLE);
                                    confirmButton.setVisibility(View.VISIBLE);
                                    paymentOptionsView.setVisibility(View.GONE);
                                    selectedPaymentCode = toServerName(title);
                                    Log.d("TAG", " server name for payment "+selectedPaymentCode);
                                    paymentDetailsView.setText(title);
                                    break;

                            }

                        }
                    };

            group.setOnCheckedChangeListener(listener);
            paymentListeners.put(group, listener);
        }

    }



    /**
     * Reverses formatPaymentLabel: spaces become underscores and the first character is
     * lower-cased. "Cash on delivery" gives "cash_on_delivery". The round trip restores the server
     * type only when that type started lower-case and had no spaces of its own.
     */
    private String toServerName(String title) {
        String s = title.replace(" ", "_");
        StringBuilder builder = new StringBuilder(s);
        builder.setCharAt(0, Character.toLowerCase(s.charAt(0)));
        return builder.toString();
    }

    /**
     * Hides the date and slot controls, clears any delivery type choice and enables only home
     * delivery. The listener is attached after clearCheck, so the clearing does not trigger it;
     * populateDeliveryData checks home delivery right afterwards, which does.
     */
    private void setupDeliveryTypeListener() {
        timeSlotGroup.setVisibility(View.GONE);
        dateInput.setVisibility(View.GONE);
        dateSlotSpinner.setVisibility(View.GONE);
        timeSlotSpinner.setVisibility(View.GONE);
        deliveryOptionsView.setVisibility(View.GONE);
        nowRadio.setVisibility(View.GONE);
        todayRadio.setVisibility(View.GONE);
        laterDayRadio.setVisibility(View.GONE);
        deliveryTypeGroup.clearCheck();
        homeDeliveryRadio.setEnabled(true);
        storePickupRadio.setEnabled(false);

        deliveryTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Home delivery stores the type, shows the payable and charge at once from
                // amountSource, and, once a delivery date is known, asks the server for a new
                // charge. The charge response then rewrites these same texts.
                if(checkedId == R.id.rbtnhomedelivery){
                    amountSource.getAddressLine().setDeliveryType(HOME_DELIVERY);
                    // "#.00" always shows two decimals but no leading zero, so 120 gives "120.00"
                    // while 0.5 gives ".50". For that reason a zero charge is written as the
                    // literal "0.00" instead of format(0), which would give ".00".
                    DecimalFormat decim = new DecimalFormat("#.00");
                    amountPayView.setText(getString(R.string.Rs) + decim.format(amountSource.getNetPayable()));
                    if(amountSource.getDeliveryCharge() == 0)
                        deliveryChargeView.setText(getString(R.string.Rs) + "0.00");
                    else
                        deliveryChargeView.setText(getString(R.string.Rs) + decim.format(amountSource.getDeliveryCharge()));

                    homeDeliverySelected = "1";

                    if (amountSource.getAddressLine() != null) {
                        if (amountSource.getAddressLine().getDeliveryDate() != null)
                            fetchDeliveryCharge();

                    }
                } else {
                    // Store pickup only stores the type and refreshes the texts from the charge
                    // already held; it sends no new charge request.
                    amountSource.getAddressLine().setDeliveryType(INSTORE_PICKUP);
                    DecimalFormat decim = new DecimalFormat("#.00");
                    amountPayView.setText(getString(R.string.Rs) + decim.format(amountSource.getNetPayable()));
                    if(amountSource.getDeliveryCharge() == 0)
                        deliveryChargeView.setText(getString(R.string.Rs) + "0.00");
                    else
                        deliveryChargeView.setText(getString(R.string.Rs) + decim.format(amountSource.getDeliveryCharge()));
                    instorePickupSelected = "1";

                }
            }
        });

    }

    /**
     * Builds the delivery charge GET URL through Uri.Builder, which encodes each value. The cart
     * lists are sent as ArrayList.toString text, so ids A1 and B2 go as "[A1, B2]". The load
     * methods must have filled both lists, and the address line should carry a date, slot and day.
     */
    private void fetchDeliveryCharge() {
        String domain = getString(R.string.domain_name);
        String function = getString(R.string.checkdeliverychangeapp);
        Double totalAmount = amountSource.getTotal();
        String URL = Uri.parse(domain + function).buildUpon().appendQueryParameter("Store_No", storeNo)
                .appendQueryParameter("address_id", deliveryAddressId).appendQueryParameter("cart_details", cartArticleIds.toString())
                .appendQueryParameter("cart_qty", cartQuantities.toString())
                .appendQueryParameter("delivery_date",amountSource.getAddressLine().getDeliveryDate())
                .appendQueryParameter("delivery_day", amountSource.getAddressLine().getDeliveryDay())
                .appendQueryParameter("time_slot", amountSource.getAddressLine().getTimeSlot())
                .appendQueryParameter("total_amount", totalAmount.toString()).
                        build().toString();
        Log.d("SK DELIVERY CHARGE URL", "OnClick: " + URL);
        checkDeliveryCharge(URL);
    }

    String deliveryFlatNo = "", billFlatNo = "";

    /**
     * Handles the time-slot response, whether it came from the network or the cache. It dismisses
     * the dialog from fetchTimeSlots, fills addresses, the estimated date, slot and day lists and
     * payment labels, then requests the charge and builds the controls. A missing required key
     * throws JSONException, which ends the method before the setup calls at the end.
     */
    public void populateDeliveryData(JSONObject response) {
        progressDialog.dismiss();
        try {
            // optJSONArray gives null when "address" is missing, and then length() throws a
            // NullPointerException, which the JSONException catch below does not handle.
            JSONArray currentAddressArray = response.optJSONArray("address");
            for (int i = 0; i < currentAddressArray.length(); i++) {
                AccountInfo list = new AccountInfo();
                list.setCustNo(currentAddressArray.getJSONObject(i).getString("Cust_No").toString());
                list.setAddressId(currentAddressArray.getJSONObject(i).getString("Address_ID").toString());
                list.setName(currentAddressArray.getJSONObject(i).getString("Name").toString());
                list.setFlatNo(currentAddressArray.getJSONObject(i).getString("Flat_No").toString());
                list.setPincode(currentAddressArray.getJSONObject(i).getString("pincode").toString());
                list.setLocality(currentAddressArray.getJSONObject(i).getString("Locality").toString());
                list.setCityCode(currentAddressArray.getJSONObject(i).getString("City_Code").toString());
                list.setCityName(currentAddressArray.getJSONObject(i).getString("City_Name").toString());
                list.setStateCode(currentAddressArray.getJSONObject(i).getString("State_Code").toString());
                list.setStateName(currentAddressArray.getJSONObject(i).getString("State_Name").toString());
                list.setDefaultFlag(currentAddressArray.getJSONObject(i).getString("Default_Flag").toString());
                list.setAddressLine(currentAddressArray.getJSONObject(i).getString("Address").toString());
                list.setLandmarkName(currentAddressArray.getJSONObject(i).getString("landmark").toString());
                // Every address goes into the shared AppUtils.addresses list. onActivityCreated
                // empties it first, so this response starts from a clean list.
                AppUtils.addresses.add(list);
                // Only the view updates wait for the fragment to be attached; the list append
                // above happens in any case.
                if(getActivity() != null){
                    if (isAdded()) {

                        // An address is taken when its Default_Flag contains "A" or no delivery
                        // address is set yet. With none preset and addresses P (flag "N") then Q
                        // (flag "A"), P is taken at index 0 and Q replaces it at index 1. Billing
                        // stays P, because P set billAddressId at index 0.
                        if((currentAddressArray.getJSONObject(i).getString("Default_Flag").toString().contains("A")) || (deliveryAddressId.contains("-"))){
                            deliveryAddressNameView.setText(currentAddressArray.getJSONObject(i).getString("Name").toString());
                            deliveryAddressDetailView.setVisibility(View.VISIBLE);
                            deliveryAddressDetailView.setText(currentAddressArray.getJSONObject(i).getString("Flat_No") + ", " +
                                    currentAddressArray.getJSONObject(i).getString("Address"));
                            deliveryAddressId = currentAddressArray.getJSONObject(i).getString("Address_ID").toString();
                            deliveryLandmark = currentAddressArray.getJSONObject(i).getString("landmark").toString();
                            deliveryAddressIcon.setText(getString(R.string.icon_pencil));
                            Log.v("Billing Address ID", "--" + billAddressId);
                            // Billing copies the delivery choice only while no billing address is
                            // set; otherwise the billing fields from the arguments are shown
                            // again.
                            if (billAddressId.contains("-")){
                                billAddressNameView.setText(currentAddressArray.getJSONObject(i).getString("Name").toString());
                                billAddressDetailView.setVisibility(View.VISIBLE);
                                billAddressDetailView.setText(currentAddressArray.getJSONObject(i).getString("Flat_No") + ", " +
                                        currentAddressArray.getJSONObject(i).getString("Address"));
                                billAddressId = currentAddressArray.getJSONObject(i).getString("Address_ID").toString();
                                billLandmark = currentAddressArray.getJSONObject(i).getString("landmark").toString();
                                billName = currentAddressArray.getJSONObject(i).getString("Name").toString();
                                billFlatNo = currentAddressArray.getJSONObject(i).getString("Flat_No").toString();
                                billAddressDetail = currentAddressArray.getJSONObject(i).getString("Address").toString();
                                billAddressIcon.setText(getString(R.string.icon_pencil));
                            } else {
                                billAddressDetailView.setVisibility(View.VISIBLE);
                                billAddressNameView.setText(billName);
                                billAddressDetailView.setText(billFlatNo + ", " + billAddressDetail + "," + billLandmark);
                                billAddressIcon.setText(getString(R.string.icon_pencil));
                            }
                        }
                        // When the list has exactly one address, that address is shown even if the
                        // arguments preset a different delivery address, because the length check
                        // alone is enough.
                        if ((currentAddressArray.length() == 1) || (deliveryAddressId.contains("-"))) {
                            deliveryAddressNameView.setText(currentAddressArray.getJSONObject(i).getString("Name").toString());
                            deliveryAddressDetailView.setVisibility(View.VISIBLE);
                            deliveryAddressDetailView.setText(currentAddressArray.getJSONObject(i).getString("Flat_No") + ", " +
                                    currentAddressArray.getJSONObject(i).getString("Address"));
                            deliveryAddressId = currentAddressArray.getJSONObject(i).getString("Address_ID").toString();
                            deliveryLandmark = currentAddressArray.getJSONObject(i).getString("landmark").toString();
                            deliveryAddressIcon.setText(getString(R.string.icon_pencil));
                            Log.v("Billing Address ID", "--" + billAddressId);
                            if (billAddressId.contains("-")) {
                                billAddressNameView.setText(currentAddressArray.getJSONObject(i).getString("Name").toString());
                                billAddressDetailView.setVisibility(View.VISIBLE);
                                billAddressDetailView.setText(currentAddressArray.getJSONObject(i).getString("Flat_No") + ", " +
                                        currentAddressArray.getJSONObject(i).getString("Address"));
                                billAddressId = currentAddressArray.getJSONObject(i).getString("Address_ID").toString();
                                billLandmark = currentAddressArray.getJSONObject(i).getString("landmark").toString();
                                billName = currentAddressArray.getJSONObject(i).getString("Name").toString();
                                billFlatNo = currentAddressArray.getJSONObject(i).getString("Flat_No").toString();
                                billAddressDetail = currentAddressArray.getJSONObject(i).getString("Address").toString();
                                billAddressIcon.setText(getString(R.string.icon_pencil));
                            }
                        }
                    }
                }
            }
            //Delivery date
            deliveryDateView.setText(response.getString("est_del_date"));
            amountSource.getAddressLine().setDeliveryDate(response.getString("est_del_date"));

            //Store Delivery details
            JSONObject storeDeliveryDetails = response.getJSONObject("store_delivery_details");
            //Instore pickup details
            JSONObject instorePickupResponse = storeDeliveryDetails.getJSONObject("instore_pickup");

            JSONObject todayInstorePickupObj = instorePickupResponse.getJSONObject("today");
            JSONArray slotsIns = todayInstorePickupObj.getJSONArray("time_slots");
            for (int i = 0; i < slotsIns.length(); i++) //fetch time slots
                instoreTodaySlots.add(slotsIns.getString(i));

            JSONObject laterInstorePickupObj = instorePickupResponse.getJSONObject("later");
            JSONArray datesIns = laterInstorePickupObj.getJSONArray("days");
            JSONArray timeSlotIns = laterInstorePickupObj.getJSONArray("time_slots");
            for (int i = 0; i < timeSlotIns.length(); i++) //fetch time slots
                instoreLaterSlots.add(timeSlotIns.getString(i));
            for (int i = 0; i < datesIns.length(); i++) //fetch days
                instoreLaterDayList.add(datesIns.getString(i));


            //home delivery details
            JSONObject homeDeliveryResponse = storeDeliveryDetails.getJSONObject("home_delivery");
            // The value is thrown away; the call only makes delivery_charge_type a required key.
            homeDeliveryResponse.getString("delivery_charge_type");
            JSONObject todayHomeDeliveryObj = homeDeliveryResponse.getJSONObject("today");
            JSONArray slotHomeToday = todayHomeDeliveryObj.getJSONArray("time_slots");
            for (int i = 0; i < slotHomeToday.length(); i++) //fetch time slots
                homeDeliveryTodaySlots.add(slotHomeToday.getString(i));

            JSONObject laterHomeDeliveryObj = homeDeliveryResponse.getJSONObject("later");
            JSONArray datesbjAr = laterHomeDeliveryObj.getJSONArray("days");
            JSONArray timeSlotHomeDel = laterHomeDeliveryObj.getJSONArray("time_slots");
            for (int i = 0; i < timeSlotHomeDel.length(); i++) //fetch time slots
                homeDeliveryLaterSlots.add(timeSlotHomeDel.getString(i));
            for (int i = 0; i < datesbjAr.length(); i++) //fetch days
                homeDeliveryLaterDayList.add(datesbjAr.getString(i));


            // The payments block is optional; without it, cash on delivery becomes the only
            // choice.
            JSONObject jsonObject = response.optJSONObject("payments");
            if (jsonObject != null) {
                JSONArray offline = jsonObject.optJSONArray("offline");
                JSONArray online = jsonObject.optJSONArray("online");

                if (offline != null) {
                    for (int i = 0; i < offline.length(); i++) {
                        JSONObject offlineObject = offline.getJSONObject(i);
                        String type = offlineObject.getString("Type");
                        String info = offlineObject.getString("Payment_Info");
                        // paymentType is overwritten on each pass and ends up holding the last
                        // type read.
                        paymentType = type;
                        String labelCandidate = formatPaymentLabel(paymentType);
                        paymentLabels.add(labelCandidate);
                    }
                }

                // A single "Online Payment" label stands for all online methods, however many
                // there are; each method's Payment_Info, formatted, goes to the list the online
                // adapter shows.
                if (online != null && online.length() > 0) {
                    String labelCandidate = "Online Payment";
                    paymentLabels.add(labelCandidate);
                    JSONObject onlineObject;
                    for (int i = 0; i < online.length(); i++) {
                        onlineObject = online.getJSONObject(i);
                        paymentType = onlineObject.getString("Type");
                        String info = onlineObject.getString("Payment_Info");
                        Log.v("Type", paymentType);
                        Log.v("Info", info);
                        String onlineLabel = formatPaymentLabel(info);
                        onlinePaymentDetails.add(onlineLabel);
                    }
                }

                // When both lists are missing or empty, cash on delivery is offered so there is
                // always at least one label.
                if ((offline == null || offline.length() <= 0) && (online == null || online.length() <= 0)) {
                    String type = "cash_on_delivery";
                    String labelCandidate = formatPaymentLabel(type);
                    paymentLabels.add(labelCandidate);
                }
            } else {
                String type = "cash_on_delivery";
                String labelCandidate = formatPaymentLabel(type);
                paymentLabels.add(labelCandidate);
            }
            // Order matters here. The charge request goes out first, then the delivery listener is
            // attached after its clearCheck, then the payment buttons are built. Checking home
            // delivery then fires the listener, which sends a second charge request because a
            // delivery date is now set.
            fetchDeliveryCharge();
            setupDeliveryTypeListener();
            setupPaymentOptions();
            homeDeliveryRadio.setChecked(true);
            // The default time choice falls from now to today to a later day. instorePickupEnabled
            // is "1" from onActivityCreated, so a later day is chosen whenever neither earlier
            // flag holds.
            if (nowHomeDelivery.contains("1")) {
                nowRadio.setChecked(true);
            }else if(availableTodayHomeDelivery.contains("1")){
                todayRadio.setChecked(true);
            } else if (instorePickupEnabled.contains("1")){
                laterDayRadio.setChecked(true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends this store's quantities in cart order so they match cartArticleIds index by index.
     * The list is never cleared, so a second call would add every quantity again.
     */
    public void loadCartQuantities() {

        for (int i = 0; i < AppUtils.cartItems.size(); i++) {
            OrderRecord recordCart = AppUtils.cartItems.get(i);
            String storeNoCart = recordCart.getStoreNo();
            if (storeNo.equals(storeNoCart)) {
                cartQuantities.add(recordCart.getQuantity());
            }
            // Rebuilt on every pass, so its final value covers the whole loop. With an empty cart
            // it stays null.
            cartQuantitiesJson = new JSONArray(cartQuantities);
        }
    }

    /**
     * Produces one order: {"Order_Details":[{customer, address, payment and delivery type fields,
     * "stores":[{store fields, "items":[...]}]}]}. A JSONException from the outer puts is printed,
     * and the object built up to that point is still returned.
     */
    public JSONObject buildSingleOrderJson() {

        JSONObject productsObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonRequest = new JSONObject();
        try {
            productsObject.put("cust_no", customerSession.getCustomerNo());
            productsObject.put("store_no", storeNo);
            productsObject.put("address", deliveryAddressId);
            productsObject.put("billaddress", billAddressId);
            productsObject.put("default_store", storeNo);
            productsObject.put("payment_type", selectedPaymentCode);
            productsObject.put("set_product_favourite", favoriteFlag);
            productsObject.put("delivery_type", amountSource.getAddressLine().getDeliveryType());
            //Create an array based data!
            JSONArray storeArray = new JSONArray();
            JSONObject currentStoreDetails = new JSONObject();
            /**
             * Store details
             */
            currentStoreDetails.put("delivery_charge", amountSource.getDeliveryCharge().intValue());

            JSONArray itemsArray = new JSONArray();

            for (int i = 0; i < AppUtils.cartItems.size(); i++) {
                try {
                    OrderRecord recordCart = AppUtils.cartItems.get(i);

                    if (recordCart.getStoreNo().equals(storeNo)) {
                        JSONObject productDetails = new JSONObject();
                        // A scheme id of "0" sends the offer price, and any other number sends the
                        // scheme price. A non-numeric scheme id throws NumberFormatException,
                        // which this JSONException catch does not handle.
                        if (Integer.parseInt(recordCart.getSchemeId()) == 0) {
                            productDetails.put("offer_price", recordCart.getOfferPrice());
                        } else {
                            productDetails.put("offer_price", recordCart.getSchemePrice());
                        }

                        productDetails.put("articleId", recordCart.getArticleNo());
                        productDetails.put("quantity", recordCart.getQuantity());
                        productDetails.put("unit_price", recordCart.getUnitPrice());
                        productDetails.put("brand_name", recordCart.getBrandName());
                        productDetails.put("scheme_id", recordCart.getSchemeId());
                        itemsArray.put(productDetails);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            currentStoreDetails.put("items", itemsArray);
            currentStoreDetails.put("promo_code", promoCode);
            currentStoreDetails.put("discount_amount", amountSource.getDiscountAmount().intValue());
            currentStoreDetails.put("time_slot", amountSource.getAddressLine().getTimeSlot());
            currentStoreDetails.put("pref_date", amountSource.getAddressLine().getDeliveryDate());
            currentStoreDetails.put("store_no", storeNo);
            currentStoreDetails.put("custType", AppConstants.loginType);
            currentStoreDetails.put("fsoNo", customerSession.getFsoNo());
            //Add the initial default object in the array
            storeArray.put(0, currentStoreDetails);
            /**
             * Store details ends
             */
            productsObject.put("stores", storeArray);
            jsonArray.put(productsObject);
            jsonRequest.put("Order_Details", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequest;
    }

    /**
     * Records only the customer number and AppUtils' current date; confirm adds it to the day's
     * order list before placing the order.
     */
    public JSONObject buildTodayOrderJson() {
        JSONObject ordersObject = new JSONObject();
        try {
            ordersObject.put("cust_no", customerSession.getCustomerNo());
            ordersObject.put("date", AppUtils.getCurrentDate());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ordersObject;
    }

    /**
     * Builds one order per distinct brand in the cart. Each order holds only this store's lines of
     * that brand, and a brand with none is left out. The promo code is copied into every brand
     * order; the delivery charge and discount go with the first only. The brand order follows
     * HashSet iteration, so it is not the cart order.
     */
    public JSONObject buildBrandOrdersJson() {
        // jsonArray.length() == 0 below means that no brand order has been added yet. It is that
        // first emitted order, not the first brand visited, that carries the charge and the
        // discount.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonRequest = new JSONObject();
        // Brands come from every store's cart lines; brands with no lines at this store are
        // dropped by the empty-items check further down.
        ArrayList<String> list = uniqueBrandNames(AppUtils.cartItems);

        try {
            for (int i = 0; i<list.size(); i++){
                JSONObject productsObject = new JSONObject();
                productsObject.put("cust_no", customerSession.getCustomerNo());
                productsObject.put("store_no", storeNo);
                productsObject.put("address", deliveryAddressId);
                productsObject.put("billaddress", billAddressId);
                productsObject.put("default_store", storeNo);
                productsObject.put("payment_type", selectedPaymentCode);
                productsObject.put("set_product_favourite", favoriteFlag);
                productsObject.put("delivery_type", amountSource.getAddressLine().getDeliveryType());
                //Create an array based data!
                JSONArray storeArray = new JSONArray();
                JSONObject currentStoreDetails = new JSONObject();
                /**
                 * Store details
                 */
                currentStoreDetails.put("delivery_charge", jsonArray.length() == 0 ? amountSource.getDeliveryCharge().intValue() : 0);

                JSONArray itemsArray = new JSONArray();

                for (int j = 0; j < AppUtils.cartItems.size(); j++) {
                    try {
                        OrderRecord recordCart = AppUtils.cartItems.get(j);

                        if (recordCart.getStoreNo().equals(storeNo) && recordCart.getBrandName().equals(list.get(i))) {
                            JSONObject productDetails = new JSONObject();
                            if (Integer.parseInt(recordCart.getSchemeId()) == 0) {
                                productDetails.put("offer_price", recordCart.getOfferPrice());
                            } else {
                                productDetails.put("offer_price", recordCart.getSchemePrice());
                            }

                            productDetails.put("articleId", recordCart.getArticleNo());
                            productDetails.put("quantity", recordCart.getQuantity());
                            productDetails.put("unit_price", recordCart.getUnitPrice());
                            productDetails.put("brand_name", recordCart.getBrandName());
                            productDetails.put("scheme_id", recordCart.getSchemeId());
                            itemsArray.put(productDetails);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The skipped brand's object is discarded before it is added, so the charge and
                // discount stay reserved for the next brand that has items.
                if (itemsArray.length() == 0) {
                    continue;
                }

                currentStoreDetails.put("items", itemsArray);
                currentStoreDetails.put("promo_code", promoCode);
                currentStoreDetails.put("discount_amount", jsonArray.length() == 0 ? amountSource.getDiscountAmount().intValue() : 0);
                currentStoreDetails.put("time_slot", amountSource.getAddressLine().getTimeSlot());
                currentStoreDetails.put("pref_date", amountSource.getAddressLine().getDeliveryDate());
                currentStoreDetails.put("store_no", storeNo);
                currentStoreDetails.put("custType", AppConstants.loginType);
                currentStoreDetails.put("fsoNo", customerSession.getFsoNo());
                //Add the initial default object in the array
                storeArray.put(0, currentStoreDetails);
                /**
                 * Store details ends
                 */
                productsObject.put("stores", storeArray);
                jsonArray.put(productsObject);

            }

            jsonRequest.put("Order_Details", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequest;
    }

    /**
     * Shows a blocking dialog, builds the order JSON by the brandWiseOrder setting and POSTs it.
     * On success it removes this store's lines from the shared cart and opens OrderPlacedFragment
     * with the order number.
     */
    public void placeOrder() {
        final ProgressDialog progress;
        progress = new ProgressDialog(getActivity());
        progress.setIndeterminate(true);
        progress.setMessage(getString(R.string.PleaseWait));
        progress.setCancelable(false);
        progress.show();

        //Get favorite flag
        if (favoriteProductsCheckbox.isChecked())
            favoriteFlag = 1;

        JSONObject jsonRequest ;
        if(AppConstants.brandWiseOrder.equals("Y"))
            jsonRequest = buildBrandOrdersJson();
        else
            jsonRequest = buildSingleOrderJson();
        Log.d("------Order","------" + jsonRequest.toString());
        // Both builders only read fields and create new objects, so these extra calls for logging
        // do not change the request.
        Log.v("BrandOrders",buildBrandOrdersJson().toString());
        Log.v("SingleOrders",buildSingleOrderJson().toString());
        // method 1 is POST
        com.android.volley.toolbox.JsonObjectRequest req = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST, getString(R.string.domain_name) + getString(R.string.Order_Placed), jsonRequest,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.dismiss();
                        try {
                            Log.d("order", response.toString());
                            Log.d("store no", storeNo);
                            JSONObject result = new JSONObject(response.toString());
                            // Success is any status text that contains "true"; any other response
                            // shows showAlert, which leads to the category screen.
                            if (result.optString("status").toString().contains("true")) {

                                // Iterate though the list and remove the items of this store
                                Iterator iterator = AppUtils.cartItems.iterator();
                                Log.v("has Next", String.valueOf(iterator.hasNext()));
                                while (iterator.hasNext()) {
                                    OrderRecord record = (OrderRecord) iterator.next();
                                    String storeNameInCart = record.getStoreNo();
                                    if (storeNo.equals(storeNameInCart)) {
                                        Log.v("Article", iterator.toString());
                                        iterator.remove();
                                    }
                                }

                                Bundle data = new Bundle();
                                // getString gives the value as text whether the server sent "data"
                                // as a nested object or as a JSON string, and re-parsing handles
                                // both forms.
                                String obj = result.getString("data");
                                JSONObject jsonObj = new JSONObject(obj);
                                data.putString("Order_No", jsonObj.optString("Order_No"));
                                data.putString("store_name", storeName);
                                data.putString("OnlineOrder","false");

                                //recreate order for customer for this store
                                if(OrderSummaryFragment2.this.getString(R.string.app_name).contains("Corner Grocer")){
                                    String orderNo = jsonObj.optString("Order_No");
                                    Log.v("Recreate Order",orderNo);
                                    if(Integer.parseInt(AppConstants.storeNo) == 4){
                                        Log.v("Recreate Order","For Corner Grocer");

                                        reorderForCustomer("order_no="+orderNo+"&cust_no=11&store_no=5");
                                    }
                                }

                                ((MainActivity) getActivity()).showFragmentWithArgs(new OrderPlacedFragment(), data);

                            } else
                                showAlert("Error", "Sorry! something wrong,please try later", getActivity());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            // Dismisses the dialog and shows a toast by error type. Auth and parse failures show
            // nothing. The whole body sits in a catch-all, so a failure such as a detached
            // fragment's getString is swallowed.
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                try {

                    progress.dismiss();
                    com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                    String message = null;

                    if (error instanceof com.android.volley.NetworkError) {
                        message = OrderSummaryFragment2.this.getString(R.string.NetworkError);
                        AppUtils.showToast(message,getActivity());
                    } else if (error instanceof com.android.volley.ServerError) {
                        message = OrderSummaryFragment2.this.getString(R.string.ServerError);
                        AppUtils.showToast(message,getActivity());
                    } else if (error instanceof com.android.volley.AuthFailureError) {

                    } else if (error instanceof com.android.volley.ParseError) {

                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        message = OrderSummaryFragment2.this.getString(R.string.NoConnectionError);
                        AppUtils.showToast(message,getActivity());
                    } else if (error instanceof com.android.volley.TimeoutError) {
                        message = OrderSummaryFragment2.this.getString(R.string.NoConnectionError);
                        AppUtils.showToast(message,getActivity());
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
        // Volley's DefaultRetryPolicy here means a 50-second timeout, one retry and a backoff
        // multiplier of 1.0, so up to two attempts of 50 seconds each. No caching keeps order
        // responses out of the cache.
        int socketTimeout = 50000;
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        req.setRetryPolicy(policy);
        req.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(req);

    }

    /**
     * Same walk as loadCartQuantities, keeping this store's article numbers in cart order;
     * appended, never cleared.
     */
    public void loadCartArticleIds() {

        for (int i = 0; i < AppUtils.cartItems.size(); i++) {
            OrderRecord recordCart = AppUtils.cartItems.get(i);
            String storeNoCart = recordCart.getStoreNo();
            if (storeNo.equals(storeNoCart)) {
                cartArticleIds.add(recordCart.getArticleNo());
            }
            cartArticleIdsJson = new JSONArray(cartArticleIds);
        }
    }

    /**
     * Loads time slots, addresses and payment methods for the query. The dialog created here is
     * dismissed by populateDeliveryData, by this request's error listener or by the charge
     * response. With the network up it always asks the server; without it, a cached copy is used
     * when one exists.
     */
    public void fetchTimeSlots(final String query) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        // set message of the dialog
        progressDialog.setMessage(getString(R.string.PleaseWait));
        // show dialog
        progressDialog.setCancelable(false);
        progressDialog.show();

        com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        // The key is the same string as the request URL, which is the key Volley stores GET
        // responses under.
        String cacheKey = getString(R.string.domain_name) + getString(R.string.Get_Time_Slot) + query;
        com.android.volley.Cache.Entry entry = cache.get(cacheKey);
        Log.d("-----TAG", cache.toString() + ""+cacheKey);

        // With the network up, the cached copy is dropped so the fresh response takes its place.
        if (AppUtils.isNetworkAvailable(getActivity()) && entry != null) {
            // remove the request from cache
            cache.remove(cacheKey);
            Log.v("---Cache url removed", cacheKey);
        }
        // fetch the data from cache if no network
        if (!AppUtils.isNetworkAvailable(getActivity()) && entry != null) {
            try {
                Log.d("From Cache", entry.data.toString());
                String data = new String(entry.data, "UTF-8");
                JSONObject jsonObject = new JSONObject(data.toString());
                Log.d("From Cache", data.toString());
                populateDeliveryData(jsonObject);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {  // fetch the data from server
            Log.d("Delivery Charge url", getString(R.string.domain_name) + getString(R.string.Get_Time_Slot) + query);
            // method 0 is GET
            com.android.volley.toolbox.JsonObjectRequest req = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, getString(R.string.domain_name) + getString(R.string.Get_Time_Slot) + query, null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Log.d("TAG", "response rcvd" + response);
                            populateDeliveryData(response);

                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    try {

                        progressDialog.dismiss();
                        Log.d("VolleyTAG", "Error: " + error.getMessage());
                        String message = null;

                        if (error instanceof com.android.volley.NetworkError) {
                            message = OrderSummaryFragment2.this.getString(R.string.NetworkError);
                            AppUtils.showAlert("Error", message, getActivity());
                        } else if (error instanceof com.android.volley.ServerError) {
                            message = OrderSummaryFragment2.this.getString(R.string.ServerError);
                            AppUtils.showAlert("Error", message, getActivity());
                        } else if (error instanceof com.android.volley.AuthFailureError) {
                        } else if (error instanceof com.android.volley.ParseError) {
                            message = OrderSummaryFragment2.this.getString(R.string.ServerError);
                            AppUtils.showAlert("Error", message, getActivity());
                        } else if (error instanceof com.android.volley.NoConnectionError) {
                            message = OrderSummaryFragment2.this.getString(R.string.NoConnectionError);
                            AppUtils.showAlert("Error", message, getActivity());
                        } else if (error instanceof com.android.volley.TimeoutError) {
                            message = OrderSummaryFragment2.this.getString(R.string.NoConnectionError);
                            AppUtils.showAlert("Error", message, getActivity());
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

            int socketTimeout = 50000;
            com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1,
                    1.0f);
            req.setRetryPolicy(policy);
            // Cached so that a later offline visit can find this response.
            req.setShouldCache(true);

            // add the request to queue
            AppController.getInstance().addToRequestQueue(req);

        }
    }

    /**
     * Requests the delivery charge for the given URL and shows it. Because showProgress stays
     * true, no dialog is created here, and the response dismisses the progressDialog created
     * earlier by fetchTimeSlots.
     */
    public void checkDeliveryCharge(String URL) {
        Log.d("SENDREQ", "check delivery change");
        if (!(showProgress)) {
            showProgress = false;
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            // set message of the dialog
            progressDialog.setMessage(getString(R.string.PleaseWait));
            // show dialog
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        com.android.volley.toolbox.JsonObjectRequest req = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET,
                URL, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            // A flag containing "0" means the charge was accepted. For
                            // "Delivery_Charge" = "40" the charge becomes 40.0, and the payable
                            // and charge texts are rebuilt from amountSource.
                            if (response.getString("flag").toString().contains("0")) {
                                try {
                                    amountSource.setDeliveryCharge(Double.valueOf(response.getString("Delivery_Charge")));
                                    DecimalFormat decim = new DecimalFormat("#.00");
                                    amountPayView.setText(OrderSummaryFragment2.this.getString(R.string.Rs) + decim.format(amountSource.getNetPayable()));
                                    if (amountSource.getDeliveryCharge() == 0)
                                        deliveryChargeView.setText(OrderSummaryFragment2.this.getString(R.string.Rs) + "0.00");
                                    else
                                        deliveryChargeView.setText(OrderSummaryFragment2.this.getString(R.string.Rs) + decim.format(amountSource.getDeliveryCharge()));

                                    Log.d("Delivery charge: ", "" + amountSource.getDeliveryCharge());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                AppUtils.showAlert("Delivery Charge", response.optString("message", "No delivery charge "), getActivity());
                                deliveryChargeView.setText("-");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                try {
                    progressDialog.dismiss();
                    Log.d("VolleyTAG", "Error: " + error.getMessage());
                    String message = null;

                    if (error instanceof com.android.volley.NetworkError) {
                        message = OrderSummaryFragment2.this.getString(R.string.NetworkError);
                        AppUtils.showAlert("Error", message, getActivity());
                    } else if (error instanceof com.android.volley.ServerError) {
                        message = OrderSummaryFragment2.this.getString(R.string.ServerError);
                        AppUtils.showAlert("Error", message, getActivity());
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                    } else if (error instanceof com.android.volley.ParseError) {
                        message = OrderSummaryFragment2.this.getString(R.string.ServerError);
                        AppUtils.showAlert("Error", message, getActivity());
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        message = OrderSummaryFragment2.this.getString(R.string.NoConnectionError);
                        AppUtils.showAlert("Error", message, getActivity());
                    } else if (error instanceof com.android.volley.TimeoutError) {
                        message = OrderSummaryFragment2.this.getString(R.string.NoConnectionError);
                        AppUtils.showAlert("Error", message, getActivity());
                    }
                } catch (Exception ex) {

                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                return AppUtils.getAuthHeaders();
            }
        };

        int socketTimeout = 50000;
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1,
                1.0f);
        req.setRetryPolicy(policy);
        // Unlike the order POST, charge responses are cached.
        req.setShouldCache(true);

        // add the request to queue
        AppController.getInstance().addToRequestQueue(req);
    }


    /**
     * Runs after onCreateView, so every bound view is available. It creates the working lists
     * before starting the time-slot request, because that request's callback writes into them. The
     * cart ids and quantities are then loaded, and the promo state from the arguments is restored.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /**
         * Setup the layout for final order page
         */
        favoriteProductsCheckbox.setVisibility(View.GONE);
        sameBillingCheckbox.setVisibility(View.GONE);

        //Set store name and initialize cart lists
        storeNameView.setText(storeName);
        // Recreated each time the activity is created, so data from an earlier pass is dropped
        // before the new response arrives.
        pendingSlots = new ArrayList<>();
        instoreTodaySlots = new ArrayList<>();
        instoreLaterSlots = new ArrayList<>();
        pendingHomeSlots = new ArrayList<>();
        homeDeliveryTodaySlots = new ArrayList<>();
        homeDeliveryLaterSlots = new ArrayList<>();
        instoreLaterDayList = new ArrayList<>();
        homeDeliveryLaterDayList = new ArrayList<>();
        cartArticleIds = new ArrayList<>();
        cartQuantities = new ArrayList<>();
        paymentLabels = new ArrayList<>();
        onlinePaymentDetails = new ArrayList<>();
        paymentGroups = new ArrayList<>();
        paymentListeners = new HashMap<>();
        // Emptied before the request so that populateDeliveryData does not add to addresses from
        // an earlier visit.
        AppUtils.addresses = new ArrayList<>();

        //Address detail setup
        if (!(deliveryAddressId.contains("-"))) {
            //Address view
            deliveryAddressNameView.setText(deliveryName);
            deliveryAddressDetailView.setText(deliveryFlatNo + ", " + deliveryAddressDetail + "," + deliveryLandmark);
        } else {
            deliveryAddressNameView.setText("Select Delivery Address");
            deliveryAddressDetailView.setVisibility(View.GONE);
        }

        if (!(billAddressId.contains("-"))) {
            // The box is hidden above, but its checked state still records that a billing address
            // was passed in.
            sameBillingCheckbox.setChecked(true);
            billAddressNameView.setText(billName);
            billAddressDetailView.setText(billFlatNo + ", " + billAddressDetail + "," + billLandmark);
        } else {
            billAddressNameView.setText("Select Billing Address");
            billAddressDetailView.setVisibility(View.GONE);
        }

        DecimalFormat df = new DecimalFormat("#.00");
        totalView.setText(getString(R.string.Rs) + df.format(amountSource.getTotal()));
        if (amountSource.getDeliveryCharge() == 0)
            deliveryChargeView.setText(getString(R.string.Rs) + "0.00");
        else
            deliveryChargeView.setText(getString(R.string.Rs) + df.format(amountSource.getDeliveryCharge()));
        deliveryDateView.setText("");
        deliveryDateLabel.setVisibility(View.VISIBLE);
        deliveryDateView.setVisibility(View.VISIBLE);


        // Forced to "1" whatever the arguments said; populateDeliveryData depends on
        // instorePickupEnabled being non-null.
        homeDeliveryEnabled = "1";
        instorePickupEnabled = "1";

        ////Fetch delivery details here
        /**
         * URL : Time Slots
         */
        String cust_no = customerSession.getCustomerNo(),store_no = storeNo;
        // The query string is appended to the time-slot URL as it is. On the network path the
        // response comes later on the main thread, after this method has filled the cart lists
        // below.
        fetchTimeSlots("Cust_No="+cust_no+"&Store_No="+store_no);

        /**
         * URL : Delivery Charge
         */
        loadCartArticleIds();
        loadCartQuantities();
        // Plain Double concatenation is used here, so 250.0 shows as "250.0" rather than the
        // two-decimal format used elsewhere.
        amountPayView.setText(getString(R.string.Rs) + amountSource.getNetPayable());
        Log.d("discount", amountSource.getDiscountAmount() + "Promo" + promoCode);

        // A discount carried in the arguments puts the screen back into its promo-applied state:
        // the discount row is shown, and the input and apply button are hidden.
        if (amountSource.getDiscountAmount() > 0) {
            promoLayout.setVisibility(View.VISIBLE);
            promoToggleView.setVisibility(View.GONE);
            discountLayout.setVisibility(View.VISIBLE);
            amountPayView.setText(getString(R.string.Rs) + amountSource.getNetPayable());
            discountView.setText("-" + getString(R.string.Rs) + amountSource.getDiscountAmount());
            promoStatusView.setVisibility(View.VISIBLE);
            promoStatusView.setText(promoCode + " applied successfully");
            promoCodeInput.setVisibility(View.GONE);
            applyButton.setText("Cancel");
            applyButton.setVisibility(View.GONE);
            promoCodeInput.setText("");
        }

        // The button's label drives onClick: "Apply" while there is text, "Cancel" while the field
        // is empty.
        promoCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 0)
                    applyButton.setText("Apply");
                else
                    applyButton.setText("Cancel");

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Toggles the product list and swaps the arrow icon to match the new state.
        productDetailsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productLayout.getVisibility() == View.VISIBLE) {
                    AppUtils.collapse(productLayout);
                    productDetailsToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_b, 0);
                } else {
                    AppUtils.expand(productLayout);
                    productDetailsToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrowup, 0);
                }
            }
        });
        upcomingDates = new ArrayList<>();


        /**
         * Pushing upcoming dates into a list
         */
        for (int i = 1; i <= 3; i++) {
            upcomingDates.add(getFutureDate(i));
        }

        // On the network path this runs before the response arrives, so currentDate is set by the
        // time setupPaymentOptions passes it to the adapter.
        setCurrentDate();
    }

    //Apply promocode to server
    public void applyPromoCode(String promoSuffix) {

        // Sends the promo request with the given query suffix. On success it stores the server's
        // discount and switches the promo section to its applied state. On failure it clears
        // promoCode and resets the discount to zero.
        final ProgressDialog progress;
        progress = new ProgressDialog(getActivity());
        progress.setIndeterminate(true);
        progress.setMessage(getString(R.string.PleaseWait));
        progress.setCancelable(false);
        progress.show();


        // The suffix is appended to the URL as it is.
        String purl = getString(R.string.domain_name) + getString(R.string.promo_code) + promoSuffix;
        Log.d("Promourl", purl);
        com.android.volley.toolbox.JsonObjectRequest req = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.GET, purl, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.dismiss();
                        try {

                            // As with the charge endpoint, a flag containing "0" means success;
                            // "discount_applied" replaces the discount, and the payable is
                            // recomputed from amountSource.
                            if (response.getString("flag").toString().contains("0")) {
                                AppUtils.showAlert("Promo Code", response.optString("offer_desc", "") + "\n" + "Congratulations! Promo code applied successfully.", getActivity());
                                try {

                                    amountSource.setDiscount(Double.valueOf(response.getString("discount_applied")));
                                    discountLayout.setVisibility(View.VISIBLE);
                                    amountPayView.setText(OrderSummaryFragment2.this.getString(R.string.Rs) + amountSource.getNetPayable());
                                    discountView.setText("-" + OrderSummaryFragment2.this.getString(R.string.Rs) + amountSource.getDiscountAmount());
                                    promoStatusView.setVisibility(View.VISIBLE);
                                    promoStatusView.setText("Congratulations! Promo code applied successfully.");
                                    promoCodeInput.setVisibility(View.GONE);
                                    promoCodeInput.setText("");
                                    applyButton.setText("Cancel");
                                    applyButton.setVisibility(View.GONE);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // A rejected code clears the input, promoCode and the discount, so
                                // a later order sends no promo.
                                AppUtils.showAlert("Promo Code", response.optString("message", "Sorry,Invalid Promo Code"), getActivity());
                                promoCodeInput.setText("");
                                applyButton.setText("Cancel");
                                promoCode = "";
                                amountSource.setDiscount(0.00);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                try {
                    progress.dismiss();
                    Log.d("VolleyTAG", "Error: " + error.getMessage());
                    String message = null;

                    if (error instanceof com.android.volley.NetworkError) {
                        message = OrderSummaryFragment2.this.getString(R.string.NetworkError);
                        AppUtils.showAlert("Error", message, getActivity());
                    } else if (error instanceof com.android.volley.ServerError) {
                        message = OrderSummaryFragment2.this.getString(R.string.ServerError);
                        AppUtils.showAlert("Error", message, getActivity());
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                    } else if (error instanceof com.android.volley.ParseError) {
                        message = OrderSummaryFragment2.this.getString(R.string.ServerError);
                        AppUtils.showAlert("Error", message, getActivity());
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        message = OrderSummaryFragment2.this.getString(R.string.NoConnectionError);
                        AppUtils.showAlert("Error", message, getActivity());
                    } else if (error instanceof com.android.volley.TimeoutError) {
                        message = OrderSummaryFragment2.this.getString(R.string.NoConnectionError);
                        AppUtils.showAlert("Error", message, getActivity());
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

        int socketTimeout = 50000;
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1,
                1.0f);
        req.setRetryPolicy(policy);
        req.setShouldCache(true);

        // add the request to queue
        AppController.getInstance().addToRequestQueue(req);
    }

    //Reorder for customer
    public void reorderForCustomer(String suffixUrl) {

        // Requires the fragment to be attached, since the URL is built through getActivity(). This
        // endpoint treats a flag of "1" as success, unlike the promo and charge endpoints, which
        // use "0". The result is only logged.
        String url = getActivity().getString(R.string.domain_name) + getActivity().getString(R.string.ReorderForCustomer) + suffixUrl;
        Log.d("TAG REORDER", url);
        com.android.volley.toolbox.StringRequest req = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jObj = new JSONObject(response.toString());
                                String message = jObj.getString("message");
                                if(jObj.getString("flag").equals("1"))
                                    Log.d("Re Order","UPDATED CART FOR CUSTOMER ");
                                else
                                    Log.d("Re Order","Sorry! something wrong,please try later");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                try {
                    Log.d("VolleyTAG", "Error: " + error.getMessage());
                } catch (Exception e) {

                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                return AppUtils.getAuthHeaders();
            }
        };

        int socketTimeout = 50000;
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        req.setRetryPolicy(policy);
        // Not cached, with the same 50-second, one-retry policy as placeOrder.
        req.setShouldCache(false);

        // add the request to queue
        AppController.getInstance().addToRequestQueue(req);

    }

    @Override
    public void onDestroyView() {
        // Undoes the back navigation enabled in onCreateView.
        super.onDestroyView();

        if(getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).disableBackNavigation();
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        android.support.v4.app.Fragment frag = null;

        if (confirmButton == v) {
            // The checks run in a fixed order: delivery address, billing address, delivery type,
            // time choice, payment option. An order is placed only when every check passes.
            if(customerSession.isLoggedIn()){
                if (deliveryAddressId.contains("-"))
                    AppUtils.showAlert("Pick Address","Please Select Delivery Address",getActivity());
                if (billAddressId.contains("-"))
                    AppUtils.showAlert("Pick Address","Please Select Billing Address",getActivity());
                else if (deliveryAddressId.contains("-"))
                    return; // its alert is shown above
                else if ((!(homeDeliveryRadio.isChecked())) && (!(storePickupRadio.isChecked())))
                    AppUtils.showAlert("Delivery Type","Please Select Delivery Type",getActivity());
                else if ((!(nowRadio.isChecked())) && (!(todayRadio.isChecked())) && (!(laterDayRadio.isChecked())) )
                    AppUtils.showAlert("Time Slot","Please Select Date & Time",getActivity());
                else if(selectedPaymentCode == null || selectedPaymentCode.isEmpty()) {
                    AppUtils.showAlert("Payment Option", "Please Select Payment Option", getActivity());
                }
                else {
                    // Before posting, a summary of today's order is added to AppUtils.todayOrders,
                    // and the whole list's text is saved under TODAY_ORDERS. apply() writes it in
                    // the background.
                    JSONObject jsonObject = buildTodayOrderJson();
                    AppUtils.todayOrders.add(jsonObject);
                    SharedPreferences prefs = getActivity().getSharedPreferences("TODAY_ORDERS", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("TODAY_ORDERS", AppUtils.todayOrders.toString());
                    editor.apply();
                    placeOrder();
                }
                return;
            } else {
                // The arguments bundle itself is changed and passed on, so "type" stays set in
                // this fragment's own arguments as well.
                bundle = getArguments();
                bundle.putString("type", "final");
                frag = new LoginFragment();
            }
        }
        else if (applyButton == v) {
            // The button's label, set by the text watcher, decides between applying and
            // cancelling.
            if (applyButton.getText().toString().contains("Apply")) {
                // Codes shorter than three characters are refused: "AB" shows the invalid hint,
                // while "ABC" is sent. Codes are upper-cased before sending, so "save10" goes as
                // "SAVE10".
                if (promoCodeInput.getText().length() > 2) {
                    promoCode = promoCodeInput.getText().toString().toUpperCase();
                    AppUtils.hideKeyboard(v, getActivity());
                    applyPromoCode("store_no=" + storeNo + "&total_amount=" + amountSource.getTotal() +
                            "&promo_code=" + promoCode + AppConstants.buildParams(AppConstants.storeNo, AppConstants.storeName));

                } else {
                    promoCodeInput.setHint("Invalid Promo Code");
                    promoCodeInput.setHintTextColor(getActivity().getResources().getColor(R.color.red));
                    applyButton.setText("Cancel");
                    promoCodeInput.setEnabled(true);
                }

            } else {
                // Cancel hides the promo section, sets the discount to zero and recomputes the
                // payable.
                promoLayout.setVisibility(View.GONE);
                promoToggleView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left));
                promoToggleView.setVisibility(View.VISIBLE);
                amountSource.setDiscount(0.00);
                discountLayout.setVisibility(View.GONE);
                amountPayView.setText(getString(R.string.Rs) + amountSource.getNetPayable());
                discountView.setText("-" + getString(R.string.Rs) + amountSource.getDiscountAmount());
                promoStatusView.setVisibility(View.GONE);
                promoCodeInput.setVisibility(View.VISIBLE);
                promoCodeInput.setHint("Enter Promo Code");
            }
            return;

        } else if (promoToggleView == v) {
            promoLayout.setVisibility(View.VISIBLE);
            promoToggleView.setVisibility(View.GONE);
            promoLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right));
            return;

        } else if ((deliveryAddressIcon == v)) {

            Log.v("address_id", deliveryAddressId + "this");

            // Both branches open AddressPickFragment with addrtype "delivery" and the current
            // promo and discount added to the arguments, so they survive the round trip through
            // address selection.
            if ((deliveryAddressId.trim().isEmpty()) || (deliveryAddressId.trim() == "-") || (deliveryAddressId.trim() == null)) {
                bundle = getArguments();
                bundle.putString("type", "final");
                bundle.putString("addrtype", "delivery");
                bundle.putString("promo", promoCode);
                bundle.putDouble("discount", amountSource.getDiscountAmount());

                ((MainActivity) getActivity()).showFragmentWithArgs(new AddressPickFragment(), bundle);
                return;

            } else {
                // This path marks the address as unset before leaving and goes through
                // replaceFragment, which adds the slide animation and a back-stack entry.
                deliveryAddressId = "-";
                bundle = getArguments();
                bundle.putString("type", "final");
                bundle.putString("addrtype", "delivery");
                bundle.putString("promo", promoCode);
                bundle.putDouble("discount", amountSource.getDiscountAmount());
                Log.d("discount1",amountSource.getDiscountAmount()+"Promo"+promoCode);
                frag = new AddressPickFragment();
            }
        } else if ((billAddressIcon == v)) {

            Log.v("address_id", deliveryAddressId + "this");

            // Same as the delivery branch, with addrtype "bill", and the billing id reset on the
            // replaceFragment path.
            if ((billAddressId.trim().isEmpty()) || (billAddressId.trim() == "-") || (billAddressId.trim() == null)) {
                bundle = getArguments();
                bundle.putString("type", "final");
                bundle.putString("addrtype", "bill");
                bundle.putString("promo", promoCode);
                bundle.putDouble("discount", amountSource.getDiscountAmount());

                ((MainActivity) getActivity()).showFragmentWithArgs(new AddressPickFragment(), bundle);
                return;

            } else {
                billAddressId = "-";
                bundle = getArguments();
                bundle.putString("type", "final");
                bundle.putString("addrtype", "bill");
                bundle.putString("promo", promoCode);
                bundle.putDouble("discount", amountSource.getDiscountAmount());
                Log.d("discount1",amountSource.getDiscountAmount()+"Promo"+promoCode);
                frag = new AddressPickFragment();
            }
        } else {
            // Any other view needs no navigation.
            return;
        }
        // Reached only from branches that set frag and bundle.
        replaceFragment(frag, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();

        toolbarTitle.setText("Order Summary");
        productLayout.setVisibility(View.GONE);
        orderItems = new ArrayList<>();

        for (int i = 0; i < AppUtils.cartItems.size(); i++) { //initialize cart array list for post

            OrderRecord recordCart = AppUtils.cartItems.get(i);

            String storeNoCart = recordCart.getStoreNo();
            if (storeNo.equals(storeNoCart)) {
                Product2 itemRecord = new Product2();
                itemRecord.setCategory(recordCart.getArticleDesc());
                itemRecord.setTaxRate(recordCart.getMake());
                itemRecord.setDiscountRate(recordCart.getModel());
                itemRecord.setUnitLabel(recordCart.getYear());
                itemRecord.setExpiry(recordCart.getOemNo());
                itemRecord.setManufacturer(recordCart.getBrandName());
                itemRecord.setTagline(recordCart.getBrandName());
                itemRecord.setBatch(recordCart.getSplitStoreNo().toString());
                itemRecord.setUnit(String.valueOf(recordCart.getQuantity()));
                itemRecord.setBrand(recordCart.getUnitPrice());
                // Same price rule as the order JSON: scheme id "0" uses the offer price, any other
                // number uses the scheme price.
                if(Integer.parseInt(recordCart.getSchemeId()) == 0)
                    itemRecord.setProductName(recordCart.getOfferPrice());
                else
                    itemRecord.setProductName(recordCart.getSchemePrice());
                itemRecord.setHsnCode(recordCart.getSingleImage());
                itemRecord.setBarcode(recordCart.getArticleNo());
                itemRecord.setImageUrl(recordCart.getSingleImage());
                itemRecord.setPrice(recordCart.getUnitRate());
                itemRecord.setMrp(recordCart.getOfferRate());
                itemRecord.setItemId(recordCart.getUnit());
                itemRecord.setDescription(recordCart.getVolume());
                itemRecord.setSellerName(recordCart.getGst());
                itemRecord.setSellerId(recordCart.getCaseSize());
                orderItems.add(itemRecord);
            }
        }
        orderItemsAdapter = new OrderItemAdapter(getActivity(), orderItems, true, false);

        orderList.setAdapter(orderItemsAdapter);
        orderItemsAdapter.notifyDataSetChanged();
        dateSlotSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The chosen date goes into the address line, which the charge URL and both order
                // builders read as delivery_date and pref_date.
                selectedDateSlot = dateSlotSpinner.getSelectedItem().toString();
                amountSource.getAddressLine().setDeliveryDate(selectedDateSlot);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        timeSlotSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The chosen slot goes into the address line, which supplies time_slot to the
                // charge URL and the order JSON.
                selectedTimeSlot = timeSlotSpinner.getSelectedItem().toString();
                amountSource.getAddressLine().setTimeSlot(selectedTimeSlot);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

    }
}
