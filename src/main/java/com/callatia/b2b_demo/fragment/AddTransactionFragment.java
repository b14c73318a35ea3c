/*
 * Records a store payment (NEFT/UTR, cheque or cash, either on account or against an invoice) from
 * a form, checks it, and then queues it offline, posts it to the server, or passes it on to the
 * next screen. onCreateView binds the views and sets listeners that keep paymentFlag, invoiceMode
 * and fieldsHidden in step with the radio buttons. onResume resets the form to the cheque and
 * on-account defaults and loads the bank suggestions through fetchBanks and parseBankList. On
 * submit, validateInputs must find no error before the click handler copies the inputs into
 * fields. buildRequestJson reads those fields, so it is only meaningful after that copy. Offline,
 * the JSON is appended to AppUtils.offlineTransactions and saved to shared preferences; online,
 * postTransaction sends it or a Bundle goes to AddTransactionFragment2.
 */
package com.callatia.b2b_demo.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.DatePickerFragment;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.Coupon;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTransactionFragment extends android.support.v4.app.Fragment {

    /**
     * Raw text of the date view, captured on submit and combined with the clock time into
     * paymentDateTime.
     */
    String chosenDate;
    /**
     * Value sent as Payment_Date and passed as "finalDate". It has the form "<date view text>
     * HH:mm:ss".
     */
    String paymentDateTime;
    private String firstParam;
    private String secondParam;
    private Context hostContext;
    SessionManager sessionHelper;
    TextView paymentModeLabel;
    TextView amountLabel;
    TextView chequeNoLabel;
    TextView bankNameLabel;
    TextView branchNameLabel;
    TextView remarkLabel;
    TextView dateLabel;
    TextView dateView;
    RadioGroup paymentModeGroup;
    RadioGroup invoiceGroup;
    RadioButton neftRadio;
    RadioButton chequeRadio;
    RadioButton cashRadio;
    RadioButton onAccountRadio;
    RadioButton invoiceRadio;
    EditText amountInput;
    EditText chequeNoInput;
    AutoCompleteTextView bankNameInput;
    AutoCompleteTextView branchNameInput;
    EditText remarkInput;
    Button submitButton;
    Button resetButton;
    /**
     * Adapters are rebuilt by parseBankList whenever the server or cache returns a non-empty list.
     * The name adapter feeds bankNameInput and the code adapter feeds branchNameInput.
     */
    private ArrayAdapter<String> bankNameAdapter;
    private ArrayAdapter<String> bankCodeAdapter;
    String storeNo;
    String customerNo;
    String fsoNo;

    /**
     * Payment mode code: 1 for NEFT/UTR, 2 for cheque, 4 for cash. validateInputs and
     * buildRequestJson branch on it, and it is sent as Payment_Mode. The field starts at 0, but
     * onCreateView sets it to 2 before any input.
     */
    int paymentFlag = 0;
    /**
     * Nothing in this class changes this value. It is sent as Transaction_Type and, in the invoice
     * Bundle, under the key "deposit".
     */
    int transactionType = 1;
    /**
     * Amount text with its leading zeros removed on submit.
     */
    String amountValue;
    /**
     * Neither utrNo nor chequeNo is cleared between submits. buildRequestJson picks one of them by
     * paymentFlag, while the invoice Bundle carries both.
     */
    String utrNo;
    String chequeNo;
    String bankName;
    String branchName;
    String remark;
    String defaultDate;
    /**
     * Parallel lists: index i of bankNames and index i of bankCodes describe the same bank. Both
     * stay null until parseBankList receives a non-empty array.
     */
    public ArrayList<String> bankNames;
	public ArrayList<String> bankCodes;
    /**
     * Set to 1 by the cash listener. The NEFT and cheque listeners call showPaymentFields only
     * when it is 1, and that call resets it to 0.
     */
    int fieldsHidden = 0;
    /**
     * 0 means on account, where submit asks for confirmation and posts. 1 means with invoice,
     * where submit forwards the data and the button reads "Next".
     */
    int invoiceMode = 0;

    /**
     * Name/code pairs from the bank response, stored as Coupon objects with the name as value and
     * the code as code.
     */
    ArrayList<Coupon> bankList = new ArrayList<>();
    private View rootView;

    public AddTransactionFragment() {
        // Required empty public constructor
    }

    /**
     * Binds the views, keeps the two bank fields disabled until suggestions arrive, and forces the
     * cheque and on-account defaults so the flags match the checked buttons. It then installs
     * every listener and returns the inflated layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_add_transaction, container, false);

        hostContext = getActivity();
        sessionHelper = new SessionManager(getActivity());

        setHasOptionsMenu(true); // Enabling Options Menu
        paymentModeLabel = (TextView) rootView.findViewById(R.id.tv_Payment_Mode);
        amountLabel = (TextView) rootView.findViewById(R.id.tv_Amount);
        chequeNoLabel = (TextView) rootView.findViewById(R.id.tv_Cheque_No);
        bankNameLabel = (TextView) rootView.findViewById(R.id.tv_Bank_Name);
        branchNameLabel = (TextView) rootView.findViewById(R.id.tv_Branch_Name);
        remarkLabel = (TextView) rootView.findViewById(R.id.tv_Remark);
        dateLabel = (TextView) rootView.findViewById(R.id.tv_Date);
        dateView = (TextView)rootView.findViewById(R.id.etDate);
        paymentModeGroup = (RadioGroup) rootView.findViewById(R.id.rg_payment_mode);
        invoiceGroup = (RadioGroup) rootView.findViewById(R.id.rg_Invoice);
        neftRadio = (RadioButton) rootView.findViewById(R.id.rb_NEFT);
        chequeRadio = (RadioButton) rootView.findViewById(R.id.rb_Cheque);
        cashRadio = (RadioButton) rootView.findViewById(R.id.rb_Cash);
        onAccountRadio = (RadioButton) rootView.findViewById(R.id.rb_OnAccount);
        invoiceRadio = (RadioButton) rootView.findViewById(R.id.rb_Invoice);
        amountInput = (EditText) rootView.findViewById(R.id.edt_Amount);
        chequeNoInput = (EditText) rootView.findViewById(R.id.edt_Cheque_No);
        bankNameInput = (AutoCompleteTextView) rootView.findViewById(R.id.edt_Bank_Name);
        branchNameInput = (AutoCompleteTextView) rootView.findViewById(R.id.edt_Branch_Name);
        remarkInput = (EditText) rootView.findViewById(R.id.edt_Remark);
        submitButton = (Button) rootView.findViewById(R.id.btn_Submit);
        resetButton = (Button) rootView.findViewById(R.id.btn_Reset);

        // Captured once when the view is created. Reset and onResume write this same string back
        // instead of reading the clock again.
        defaultDate = AppUtils.getCurrentDate();
        dateView.setText(defaultDate);
        // parseBankList enables these fields after it attaches adapters. showPaymentFields also
        // enables them.
        bankNameInput.setEnabled(false);
        branchNameInput.setEnabled(false);

        // Choosing a bank name puts its code in the code field. The loop matches by name text
        // because position indexes the filtered dropdown, not bankNames.
        bankNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v("Branch",bankCodes.get(position));
                String bankText = bankNameInput.getText().toString();
                Log.v("Bank",bankText);
                // The bank whose name equals the chosen text fills the branch field.
                for(int i=0;i<bankNames.size();i++){
                    if(bankNames.get(i).equals(bankText)){
                        Spannable colored = new SpannableString(bankCodes.get(i));
                        // Greys characters 4 through 10, since the end index 11 is exclusive. For
                        // an 11-character code such as ABCD0123456, "0123456" turns grey and
                        // "ABCD" keeps the default colour. setSpan throws if the text is shorter
                        // than 11 characters.
                        colored.setSpan(new ForegroundColorSpan(Color.GRAY), 4, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        branchNameInput.setText(colored, TextView.BufferType.SPANNABLE);
                    }
                }
                // Closes the soft keyboard once a suggestion is picked so the rest of the form is
                // visible.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(bankNameInput.getWindowToken(), 0);
            }
        });

        // Choosing a code copies into the bank field the name of every code that contains the
        // chosen text. When more than one code matches, the last match in list order stays. The
        // chosen code is then rewritten with the same grey span as above.
        branchNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v("Bank",bankNames.get(position));
                String bankText = branchNameInput.getText().toString();
                Log.v("Bank",bankText);
                for(int i=0;i<bankCodes.size();i++) {
                    if (bankCodes.get(i).contains(bankText)) {
                        bankNameInput.setText(bankNames.get(i));
                    }
                }
                Spannable colored = new SpannableString(bankText);
                colored.setSpan(new ForegroundColorSpan(Color.GRAY), 4, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                branchNameInput.setText(colored, TextView.BufferType.SPANNABLE);
            }
        });

        // setting default radio button checked
        if(!chequeRadio.isChecked()){
            chequeRadio.setChecked(true);
            paymentFlag = 2;
            chequeNoLabel.setText(getString(R.string.tv_cheque_no));
            chequeNoInput.setHint(getString(R.string.edt_chequeno_hint));
            chequeNoInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // defaultly Submit button text is setted
        submitButton.setText(getString(R.string.btn_Submit));
        // On account is the default. invoiceMode 0 goes with the "Submit" label set just above.
        if(!onAccountRadio.isChecked()){
            invoiceRadio.setChecked(false);
            onAccountRadio.setChecked(true);
            invoiceMode = 0;
        }

        //Payment Mode Option On Account Selected, and button text changed accordingly
        onAccountRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invoiceMode = 0;
                submitButton.setText(getString(R.string.btn_Submit));
            }
        });

        //Payment Mode Option Transaction with Invoice Selected, and button text changed accordingly
        invoiceRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invoiceMode = 1;
                submitButton.setText(getString(R.string.btn_Next));
            }
        });


        // For a UTR, the number field is emptied, its error dropped, and its input switched from
        // digits to general text. If cash had hidden the instrument fields, showPaymentFields
        // brings them back and also empties the bank and code fields.
        neftRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For NEFT Transaction
                paymentFlag = 1;
                chequeNoLabel.setText(getString(R.string.tv_UTR_No));
                chequeNoInput.setText("");
                chequeNoInput.setHint(getString(R.string.edt_UTR_No));
                chequeNoInput.setInputType(InputType.TYPE_CLASS_TEXT);
                if(chequeNoInput.getError()!=null) chequeNoInput.setError(null);
                if(fieldsHidden == 1) showPaymentFields();
            }
        });

        // Mirrors the NEFT listener but restores the cheque label, hint and numeric input.
        chequeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For Cheque Payment
                paymentFlag = 2;
                chequeNoLabel.setText(getString(R.string.tv_cheque_no));
                chequeNoInput.setText("");
                chequeNoInput.setHint(getString(R.string.edt_chequeno_hint));
                chequeNoInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                if(chequeNoInput.getError()!=null) chequeNoInput.setError(null);
                if(fieldsHidden == 1) showPaymentFields();
            }
        });

        // Cash carries no instrument details. Those fields are emptied, unhinted, disabled and
        // hidden. validateInputs skips them while paymentFlag is 4, and buildRequestJson sends
        // "NA" for them.
        cashRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For Cash Payment
                paymentFlag = 4; //Payment Flag No 4, for Cash Payment
                fieldsHidden = 1;
                chequeNoLabel.setTextColor(Color.GRAY);
                bankNameLabel.setTextColor(Color.GRAY);
                branchNameLabel.setTextColor(Color.GRAY);
                chequeNoInput.setText("");
                bankNameInput.setText("");
                branchNameInput.setText("");
                chequeNoInput.setHint("");
                bankNameInput.setHint("");
                branchNameInput.setHint("");
                //Disable editing for Chequeno and bank details
                chequeNoInput.setFocusable(false);
                bankNameInput.setFocusable(false);
                branchNameInput.setFocusable(false);
                chequeNoInput.setEnabled(false);
                bankNameInput.setEnabled(false);
                branchNameInput.setEnabled(false);
                //Hiding the field for Chequeno. and Bank details
                chequeNoLabel.setVisibility(View.GONE);
                chequeNoInput.setVisibility(View.GONE);
                bankNameLabel.setVisibility(View.GONE);
                bankNameInput.setVisibility(View.GONE);
                branchNameLabel.setVisibility(View.GONE);
                branchNameInput.setVisibility(View.GONE);
                // Stale errors are cleared so they do not show when the fields reappear under
                // another mode.
                if(chequeNoInput.getError()!=null || bankNameInput.getError()!=null || branchNameInput.getError()!=null){
                    chequeNoInput.setError(null);
                    bankNameInput.setError(null);
                    branchNameInput.setError(null);
                }
            }
        });

        // The picker is built from the tapped view. It is shown through the activity's framework
        // FragmentManager because DialogFragment here is android.app's, not the support library's.
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Date Picker
                DialogFragment dateFragment = new DatePickerFragment().newInstance(v);
                FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
                dateFragment.show(fragmentTransaction, "DatePicker");

            }
        });

        // Restores the same defaults that onResume applies. Unchecking NEFT, cash and invoice
        // first lets the following checks find cheque and on account unchecked and re-apply their
        // flags and labels.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset button which clear all fields and set to default position
                // If some radio option selected, It's deselected
                if(neftRadio.isChecked()) neftRadio.setChecked(false);
                if(cashRadio.isChecked()) cashRadio.setChecked(false);
                if(invoiceRadio.isChecked()) invoiceRadio.setChecked(false);
                //Default Submit button text is setted
                submitButton.setText(getString(R.string.btn_Submit));
                if(!onAccountRadio.isChecked()){
                    onAccountRadio.setChecked(true);
                    invoiceMode = 0;
                }
                // Default mode: cheque field is visible
                if(!chequeRadio.isChecked()){
                    chequeRadio.setChecked(true);
                    paymentFlag = 2;
                    chequeNoLabel.setText(getString(R.string.tv_cheque_no));
                    chequeNoInput.setHint(getString(R.string.edt_chequeno_hint));
                    chequeNoInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                // Besides restoring visibility, this also empties the bank and code fields, so a
                // reset drops the chosen bank.
                showPaymentFields();
                dateView.setText(defaultDate);
                amountInput.setText("");
                chequeNoInput.setText("");
                remarkInput.setText("");
                amountInput.setError(null);
                chequeNoInput.setError(null);
                bankNameInput.setError(null);
                branchNameInput.setError(null);
                remarkInput.setError(null);
            }
        });

        // Collecting the inputs and submitting the transaction (offline, directly or with invoice)
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!validateInputs()) {
                    // fsoNo becomes "0" when AppConstants.loginType equals "Self". Otherwise it
                    // comes from the session.
                    fsoNo = (com.callatia.b2b_demo.Util.AppConstants.loginType.equals("Self")) ? "0" : sessionHelper.getFsoNo();
                    customerNo = sessionHelper.getCustomerNo();
                    storeNo = com.callatia.b2b_demo.Util.AppConstants.storeNo;
                    // paymentFlag is re-derived from whichever payment button is checked. If none
                    // of the three is checked, the earlier value stays.
                    if(neftRadio.isChecked()) paymentFlag = 1;
                    if(chequeRadio.isChecked()) paymentFlag = 2;
                    if(cashRadio.isChecked()) paymentFlag = 4;
                    // Strips leading zeros but keeps a lone zero. "007.5" becomes "7.5", "000"
                    // becomes "0", and "0.5" becomes ".5" because the negative lookahead only
                    // blocks removing a zero that ends the string.
                    amountValue = amountInput.getText().toString().replaceFirst("^0+(?!$)", "");
                    Log.d("-----str_Amount:", "--------str_Amount:" + amountValue);

                    // For cash, the bank fields are not read. utrNo, chequeNo, bankName and
                    // branchName keep their earlier values, but buildRequestJson writes "NA" for
                    // cash.
                    if (paymentFlag != 4) {
                        if (paymentFlag == 1) utrNo = chequeNoInput.getText().toString();
                        if (paymentFlag == 2) chequeNo = chequeNoInput.getText().toString();
                        bankName = bankNameInput.getText().toString();
                        branchName = branchNameInput.getText().toString();
                    }
                    remark = remarkInput.getText().toString();
                    chosenDate = dateView.getText().toString();
                    // Only the time of day comes from the clock; the date part is whatever the
                    // date view shows. For example, "12-05" plus "15:15:20" gives "12-05
                    // 15:15:20". The pattern is 24-hour.
                    SimpleDateFormat currentTimeFormat = new SimpleDateFormat("HH:mm:ss");
                    String currentTime = currentTimeFormat.format(new Date());
                    paymentDateTime = chosenDate + " " + currentTime;
                    Log.d("------changedDate:", chosenDate);
                    Log.d("------Time:", currentTime);
                    Log.d("------finalDate+time:", paymentDateTime);
                    // Debug Info
                    Log.d("FSO_No:", fsoNo);
                    Log.d("Cust_No:", customerNo);
                    Log.d("Store_No:", storeNo);

                    // Without a network connection, the transaction is queued instead of sent, and
                    // the confirmation and invoice steps are skipped.
                    if(!AppUtils.isNetworkAvailable(getActivity())) {
                        JSONObject transactionJson = buildRequestJson();
                        // offlineTransactions is shared through AppUtils. The whole list is
                        // serialised after each add, so the saved string holds every queued
                        // transaction, not just this one.
                        AppUtils.offlineTransactions.add(transactionJson);
                        String trnsactionJSONList = AppUtils.offlineTransactions.toString();
                        Log.v("trnsactionJSONList",trnsactionJSONList);
                        // Stored under the preference file "OFFLINE_ORDERS" with the key
                        // "OFFLINE_TRANSACTIONS". Each save overwrites the previous string.
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("OFFLINE_ORDERS", Context.MODE_PRIVATE).edit();
                        editor.putString("OFFLINE_TRANSACTIONS", trnsactionJSONList);
                        editor.apply();
                        // The dialog cannot be cancelled. Its Ok button moves to CategoryFragment.
                        showMessageDialog("Offline Transaction","Your Transaction will be placed Offline, Please Sync your Transaction once Network connection is available",getActivity());
                    }
                    else {
                        //Without Invoice Transaction
                        if (invoiceMode == 0) {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                            builder.setMessage("Do you want to add this transaction?");
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogueInterface, int which) {
                                    dialogueInterface.dismiss();
                                    postTransaction();
                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogueInterface, int which) {
                                    dialogueInterface.dismiss();
                                }
                            });
                            android.support.v7.app.AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else {
                            // Transaction With Invoice
                            Bundle transactionData = new Bundle();
                            transactionData.putInt("deposit", transactionType);
                            transactionData.putString("Cust_No", customerNo);
                            transactionData.putString("Store_No", storeNo);
                            transactionData.putString("FSO_No", fsoNo);
                            transactionData.putString("str_Amount", amountValue);
                            transactionData.putInt("Payment_Flag", paymentFlag);
                            transactionData.putString("str_UTR_No", utrNo);
                            transactionData.putString("str_Cheque_No", chequeNo);
                            transactionData.putString("str_Bank_Name", bankName);
                            transactionData.putString("str_Branch_Name", branchName);
                            transactionData.putString("str_Remark", remark);
                            transactionData.putString("finalDate", paymentDateTime);

                            ((MainActivity) getActivity()).showFragmentWithArgs(new com.callatia.b2b_demo.fragment.AddTransactionFragment2(), transactionData);
                        }
                    }
                }
            }
        });

        return rootView;
    }
    //Verifying the inputs entered, stops at the first error
    private boolean validateInputs() {
        // Checks in a fixed order and stops at the first failure, marking that field's error. The
        // order is amount empty, amount not positive, then (unless cash) number, bank, code and
        // code length, then remark. Returns true on a failure and false when every check passes.
        if (amountInput.getText().toString().equals("")) {
            amountInput.setError(getString(R.string.edt_amount_error));
            return true;
        } else if((Double.valueOf(amountInput.getText().toString()) <= 0)){
            amountInput.setError(getString(R.string.zero_amount_error));
            return true;
        }
        if (paymentFlag!=4) { // if the payment mode is not cash
            // The UTR and cheque checks read the same field. paymentFlag only chooses which error
            // message appears.
            if (paymentFlag == 1 && chequeNoInput.getText().toString().equals("")) {
                chequeNoInput.setError(getString(R.string.edt_UTR_error));
                return true;
            } else if (paymentFlag == 2 && chequeNoInput.getText().toString().equals("")) {
                chequeNoInput.setError(getString(R.string.edt_chequeno_error));
                return true;
            } else if (bankNameInput.getText().toString().equals("")) {
                bankNameInput.setError(getString(R.string.edt_bankname_error));
                return true;
            } else if (branchNameInput.getText().toString().equals("")) {
                branchNameInput.setError(getString(R.string.edt_branchname_error));
                return true;
            } else if(branchNameInput.getText().length() != 11){
                branchNameInput.setError(getString(R.string.edt_branchnamelength_error));
                return true;
            }
        }
        // A remark is required in every mode, cash included.
        if (remarkInput.getText().toString().equals("")) {
            remarkInput.setError(getString(R.string.edt_remark_error));
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them, both parameters stay null.
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    /**
     * Runs because onCreateView called setHasOptionsMenu(true). It hides the search action while
     * this screen is shown.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu_extra_icons) {
        /**
         * Hiding Search View
         */
        menu_extra_icons.findItem(R.id.action_search).setVisible(false);

    }

    /**
     * Shows a non-cancellable message whose Ok button dismisses it and moves to CategoryFragment.
     * Navigation goes through getActivity(), not the context passed in.
     */
    public void showMessageDialog(String title, String message, Context context){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogueInterface, int which) {
                dialogueInterface.dismiss();
                ((MainActivity)getActivity()).showFragment(new CategoryFragment());
            }
        } );
        android.support.v7.app.AlertDialog alertDialog = builder.create();
        // The cast requires the context to be an Activity. The dialog is skipped if that activity
        // is finishing, which avoids showing a dialog on a closing window.
        if(!((Activity)context).isFinishing() && !alertDialog.isShowing())
        {
            //show dialog
            alertDialog.show();
            // getButton returns the button only after show() has created the dialog's views, so
            // the colour is set after showing.
            alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setBackgroundColor(Color.GREEN);
        }
    }

    @Override
    public void onResume() {
        // Runs each time the fragment comes back to the front, including returning from the next
        // screen or a dialog. It reloads the bank list and clears the form to its defaults, so
        // entered values do not survive a pause.
        super.onResume();

        // Load the banks list
        fetchBanks();

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.AddTransaction));

        // resetting the views
        if (neftRadio.isChecked()) neftRadio.setChecked(false);
        // Same default-restoring steps as the reset button. Unchecking first lets the checks below
        // re-apply the cheque and on-account flags and labels.
        if (cashRadio.isChecked()) cashRadio.setChecked(false);
        if (invoiceRadio.isChecked()) invoiceRadio.setChecked(false);
        //Default Submit button text is setted
        submitButton.setText(getString(R.string.btn_Submit));
        if (!onAccountRadio.isChecked()) {
            onAccountRadio.setChecked(true);
            invoiceMode = 0;
        }
        // Default mode: cheque field is visible
        if (!chequeRadio.isChecked()) {
            chequeRadio.setChecked(true);
            paymentFlag = 2;
            chequeNoLabel.setText(getString(R.string.tv_cheque_no));
            chequeNoInput.setHint(getString(R.string.edt_chequeno_hint));
            chequeNoInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // Also empties the bank and code fields. fetchBanks above only changes their suggestions,
        // not their text.
        showPaymentFields();
        dateView.setText(defaultDate);
        amountInput.setText("");
        chequeNoInput.setText("");
        remarkInput.setText("");

        amountInput.setError(null);
        chequeNoInput.setError(null);
        bankNameInput.setError(null);
        branchNameInput.setError(null);
        remarkInput.setError(null);
    }

    // Fields Visiblility set to defualt
    public void showPaymentFields(){
        // Undoes what the cash listener did. It makes the fields visible, turns the labels black,
        // enables the fields and makes them focusable, empties the bank and code text, and
        // restores their hints. The number field's hint and input type are left to the caller.
        fieldsHidden = 0;
        chequeNoLabel.setVisibility(View.VISIBLE);
        chequeNoInput.setVisibility(View.VISIBLE);
        bankNameLabel.setVisibility(View.VISIBLE);
        bankNameInput.setVisibility(View.VISIBLE);
        branchNameLabel.setVisibility(View.VISIBLE);
        branchNameInput.setVisibility(View.VISIBLE);
        chequeNoLabel.setTextColor(Color.BLACK);
        bankNameLabel.setTextColor(Color.BLACK);
        branchNameLabel.setTextColor(Color.BLACK);
        bankNameInput.setText("");
        branchNameInput.setText("");
        bankNameInput.setHint(getString(R.string.edt_Bank_Name_hint));
        branchNameInput.setHint(getString(R.string.edt_Branch_Name_hint));
        chequeNoInput.setFocusableInTouchMode(true);
        bankNameInput.setFocusableInTouchMode(true);
        branchNameInput.setFocusableInTouchMode(true);
        chequeNoInput.setEnabled(true);
        bankNameInput.setEnabled(true);
        branchNameInput.setEnabled(true);
        bankNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        branchNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    //Fetch the banks List from the cache or the server
    public void fetchBanks(){
        // Shows a blocking progress dialog, then takes the bank list from Volley's cache under the
        // URL key if an entry exists. Otherwise it POSTs to the server with caching on. Both paths
        // end in parseBankList.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.PleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        String url = getString(R.string.domain_name) + getString(R.string.Get_Banks);
        com.android.volley.Cache.Entry cache = AppController.getInstance().getRequestQueue().getCache().get(url);
        Log.v("bank url", url);
        if (cache != null) {
            try {
                // Dismissed before parsing so an encoding or JSON exception cannot leave the
                // dialog on screen.
                progressDialog.dismiss();
                String data = new String(cache.data, "UTF-8");
                JSONArray response = new JSONArray(data.toString());
                parseBankList(response);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            // The request is a POST with headers from AppUtils.getAuthHeaders and no body
            // parameters.
            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.v("response", response.toString());
                            // Bad JSON leaves jsonArray null, and parseBankList is then skipped.
                            if (response != null) {
                                progressDialog.dismiss();
                                JSONArray jsonArray = null;
                                try {
                                    jsonArray = new JSONArray(response.toString());
                                    parseBankList(jsonArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {

                    // Dismisses the dialog, then maps the Volley error type to an alert message.
                    // AuthFailureError shows nothing, and ParseError reuses the server-error text.
                    // Any exception raised while alerting is swallowed.
                    try {
                        progressDialog.dismiss();

                        Log.d("VolleyTAG", "Error: " + error.getMessage());

                        if ((error instanceof com.android.volley.NetworkError)) {
                            AppUtils.showAlert("Error",AddTransactionFragment.this.getString(R.string.NetworkError),getActivity());
                        } else if ((error instanceof com.android.volley.ServerError)) {
                            AppUtils.showAlert("Error",AddTransactionFragment.this.getString(R.string.ServerError),getActivity());
                        } else if ((error instanceof com.android.volley.AuthFailureError)) {
                            // nothing is shown for this error
                        } else if ((error instanceof com.android.volley.ParseError)) {
                            AppUtils.showAlert("Error",AddTransactionFragment.this.getString(R.string.ServerError),getActivity());
                        } else if ((error instanceof com.android.volley.NoConnectionError)) {
                            AppUtils.showAlert("Error",AddTransactionFragment.this.getString(R.string.NoConnectionError),getActivity());
                        } else if ((error instanceof com.android.volley.TimeoutError)) {
                            AppUtils.showAlert("Error",AddTransactionFragment.this.getString(R.string.NoConnectionError),getActivity());
                        }
                    }catch(Exception e){

                    }

                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = AppUtils.getAuthHeaders();
                    return params;
                }
            };

            // Waits 50000 ms for the first attempt and allows one retry. With a backoff multiplier
            // of 1.0, Volley adds 50000 × 1.0 to the timeout, so the retry waits 100000 ms.
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));
            // Lets Volley store the response so the cache lookup above can be tried on later
            // calls.
            request.setShouldCache(true);
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(request);

        }

    }

    // Fill the bank name and bank code suggestions from the server response
    public void parseBankList(JSONArray response){
        // An empty array changes nothing, so earlier lists and adapters stay. Each element must
        // have string fields "name" and "code". A missing one throws JSONException, caught below,
        // which leaves the new lists partly filled and no adapters attached.
        Log.v("response", response.toString());
        try {
            if (response.length()>0) {
                bankList = new ArrayList<>();
                bankNames = new ArrayList<>();
                bankCodes = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject b = response.getJSONObject(i);
                    Coupon coupon = new Coupon();
                    coupon.setCouponValue(b.getString("name"));
                    coupon.setCouponCode(b.getString("code"));
                    Log.d("bank", b.getString("name"));
                    bankList.add(coupon);
                    bankNames.add(b.getString("name"));
                    bankCodes.add(b.getString("code"));
                }
                // Names feed the bank field and codes feed the code field. A threshold of 1 shows
                // suggestions after one typed character.
                bankNameAdapter = new ArrayAdapter<>(getActivity(),R.layout.autocomplete_textview,bankNames);
                bankCodeAdapter = new ArrayAdapter<>(getActivity(),R.layout.autocomplete_textview, bankCodes);
                bankNameInput.setAdapter(bankNameAdapter);
                bankNameInput.setThreshold(1);
                bankNameInput.setDropDownVerticalOffset(0);
                bankNameInput.setEnabled(true);
                branchNameInput.setAdapter(bankCodeAdapter);
                branchNameInput.setThreshold(1);
                branchNameInput.setDropDownVerticalOffset(0);
                branchNameInput.setEnabled(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the JSON from buildRequestJson to the add-transaction endpoint behind a
     * non-cancellable progress dialog. It relies on the fields the submit handler filled just
     * before the confirmation.
     */
    public void postTransaction(){

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.PleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        JSONObject request = buildRequestJson();

        Log.d("addTransaction_object:", request.toString());
        Log.d("order", getString(R.string.domain_name) + getString(R.string.Add_Store_Transaction));

        com.android.volley.toolbox.JsonObjectRequest request2 = new com.android.volley.toolbox.JsonObjectRequest(
                com.android.volley.Request.Method.POST,
                getString(R.string.domain_name) + getString(R.string.Add_Store_Transaction),
                request,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        // The dialog is dismissed first. If the fragment has been detached
                        // meanwhile, the handler stops here so the Toast and navigation never use
                        // a null activity.
                        if (getActivity() == null) {
                            return;
                        }

                        try {
                            Log.d("onResponse", response.toString());
                            JSONObject jsonObj = new JSONObject(response.toString());
                            // optString returns "" for a missing flag, which counts as failure.
                            // Any flag text containing "1", such as "1", counts as success and
                            // moves to RetailerTabFragment.
                            String strResponse = jsonObj.optString("flag").toString();
                            if (strResponse.contains("1")){
                                Toast.makeText(getActivity(), "Payment is successful", Toast.LENGTH_SHORT).show();
                                ((MainActivity) getActivity()).showFragment(new RetailerTabFragment());
                            }
                            else Toast.makeText(getActivity(), "Error, Sorry! something wrong, please try again", Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                try {
                    // Same error mapping as fetchBanks, but shown with AppUtils.showErrorDialog.
                    // AuthFailureError and ParseError show nothing.
                    progressDialog.dismiss();

                    com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());

                    if ((error instanceof com.android.volley.NetworkError)) {
                        AppUtils.showErrorDialog(AddTransactionFragment.this.getString(R.string.NetworkError), getActivity());
                    } else if ((error instanceof com.android.volley.ServerError)) {
                        AppUtils.showErrorDialog(AddTransactionFragment.this.getString(R.string.ServerError), getActivity());
                    } else if ((error instanceof com.android.volley.AuthFailureError)) {
                        // nothing is shown for this error
                    } else if ((error instanceof com.android.volley.ParseError)) {
                        // nothing is shown for this error
                    } else if ((error instanceof com.android.volley.NoConnectionError)) {
                        AppUtils.showErrorDialog(AddTransactionFragment.this.getString(R.string.NoConnectionError), getActivity());
                    } else if ((error instanceof com.android.volley.TimeoutError)) {
                        AppUtils.showErrorDialog(AddTransactionFragment.this.getString(R.string.NoConnectionError), getActivity());
                    }
                }catch(Exception e){

                }


            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getAuthHeaders();
            }
        };

        // Adding request to request queue

        request2.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 0, 1.0f));
        // Transaction responses are not kept in Volley's cache.
        request2.setShouldCache(false);

        AppController.getInstance().addToRequestQueue(request2);

    }

    /**
     * Wraps the captured fields in a "transaction_details" object. Trans_Amt is sent as the
     * cleaned string and Payment_Mode as the number code. A JSONException is only printed, and the
     * object built so far is still returned.
     */
    public JSONObject buildRequestJson(){
        JSONObject obj = new JSONObject();
        JSONObject details = new JSONObject();
        try {
            details.put("Transaction_Type", transactionType);
            details.put("Store_No", storeNo);
            details.put("Cust_No", customerNo);
            details.put("FSO_No", fsoNo);
            details.put("Trans_Amt", amountValue);
            details.put("Payment_Mode", paymentFlag);

            // NEFT and cheque both use the key "Cheque_No", filled with the UTR or the cheque
            // number. Cash replaces all three instrument fields with "NA".
            if(paymentFlag != 4){ // if payment mode is not cash
                if(paymentFlag == 1) details.put("Cheque_No", utrNo);
                if(paymentFlag == 2) details.put("Cheque_No", chequeNo);
                details.put("Bank_Name", bankName);
                details.put("Branch_Name", branchName);
            } else {
                details.put("Cheque_No", "NA");
                details.put("Bank_Name", "NA");
                details.put("Branch_Name", "NA");
            }
            // JSONObject.put with a null value stores no key, so any field still null here is left
            // out of the request.
            details.put("Remark", remark);
            details.put("Payment_Date", paymentDateTime);
            Log.d("Date:", chosenDate);
            obj.put("transaction_details", details);
            Log.d("transaction details", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
