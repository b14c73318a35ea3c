/*
 * Collects a feedback title, description and category from a form and sends them to the server as
 * query parameters of a Volley POST request. A submit click copies the two text fields into
 * fields, validateInputs checks them, and onClick builds the URL from string resources, session
 * values and AppConstants before sendFeedback queues the request behind a non-cancelable progress
 * dialog. The spinner's adapter is attached in onActivityCreated, and the listener set in onResume
 * keeps feedbackType equal to the selected item's text. A JSON reply whose flag contains "1" shows
 * a success dialog that routes by login type, one containing "0" shows the server's message, and
 * Volley errors are mapped to alerts.
 */
package com.callatia.b2b_demo.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends android.support.v4.app.Fragment implements View.OnClickListener{
    private String mParam1;
    private String mParam2;
    /**
     * title and description are filled only by a submit click, so validateInputs must not run
     * before onClick has set them; feedbackType is written only by the spinner listener and stays
     * null until it fires.
     */
    String title, description, feedbackType;
    Spinner categorySpinner;
    EditText titleInput, descriptionInput;
    Button submitButton;
    SessionManager session;
    MenuItem searchMenuItem;

    public FeedbackFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_feedback, container, false);
        categorySpinner = (Spinner) v.findViewById(R.id.sp_category);
        titleInput = (EditText) v.findViewById(R.id.ettitle);
        descriptionInput = (EditText) v.findViewById(R.id.etdescription);
        submitButton = (Button) v.findViewById(R.id.btnfeedback);
        submitButton.setOnClickListener(this);
        // The session supplies the customer and FSO numbers placed in the feedback URL.
        session = new SessionManager(getActivity());

        // Without this call onCreateOptionsMenu is never invoked, and the search action would stay
        // visible on this screen.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu must already contain action_search; findItem returns null otherwise, and
        // setVisible would then throw.
        searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setVisible(false);
    }

    public void sendFeedback(String url) {
        // The dialog cannot be cancelled, so it stays up until one of the two Volley listeners
        // dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.PleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        Log.d("Feedback", url);
        // 1 is the POST method
        com.android.volley.toolbox.StringRequest req = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(response != null) {
                            progressDialog.dismiss();
                            // The response can arrive after the fragment is detached; the progress
                            // dialog is dismissed first so it never lingers, and no result dialog
                            // is built without an activity.
                            if (getActivity() == null) {
                                return;
                            }

                            try {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                Log.d("-----feedbackResponse", response.toString());
                                // A reply missing "message" or "flag" throws JSONException here,
                                // which the catch below only logs, so the user sees no result
                                // dialog.
                                String message = jsonObject.getString("message");
                                String flag = jsonObject.getString("flag");

                                // Flags are matched with contains, checked in this order: "1"
                                // gives success, "0" gives failure, and a flag such as "2" matches
                                // neither branch and shows nothing.
                                if (jsonObject.getString("flag").contains("1")) {
                                    // Add dialog to show success
                                    android.support.v7.app.AlertDialog.Builder successDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());

                                    successDialogBuilder.setTitle("Success");

                                    successDialogBuilder.setCancelable(false);

                                    successDialogBuilder.setMessage(jsonObject.getString("message"));

                                    successDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Handle OK button press
                                            dialog.dismiss();

                                            // After a successful send, login type "DO" returns to
                                            // the order list and every other type to the category
                                            // screen.
                                            if(AppConstants.loginType.equals("DO")) {
                                                ((MainActivity)getActivity()).showFragment(new OrderListFragment());
                                            }

                                            else ((MainActivity)getActivity()).showFragment(new CategoryFragment());
                                        }
                                    });

                                    // The created dialog is only queried with isShowing; calling
                                    // show() on the builder builds and shows a separate dialog
                                    // with the same settings.
                                    android.support.v7.app.AlertDialog successDialog = successDialogBuilder.create();

                                    if (!getActivity().isFinishing()) {   // make sure activity is not finishing before showing the dialog
                                        if(!successDialog.isShowing())
                                            successDialogBuilder.show();
                                    }
                                }

                                else if (flag.contains("0")) {
                                    // Add dialog to show failure
                                    android.support.v7.app.AlertDialog.Builder failedDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());

                                    failedDialogBuilder.setTitle("Add Address");

                                    failedDialogBuilder.setCancelable(false);

                                    // The failure dialog shows the server's own message text.
                                    failedDialogBuilder.setMessage(message);

                                    failedDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Handle OK button press
                                            dialog.dismiss();
                                        }
                                    });

                                    android.support.v7.app.AlertDialog failedDialog = failedDialogBuilder.create();

                                    if (!getActivity().isFinishing()) {   // make sure activity is not finishing before showing the dialog
                                        if(!failedDialog.isShowing())
                                            failedDialogBuilder.show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // The whole handler sits in a try block so that resource lookups or alert display
                // failing after detachment cannot crash the app.
                try {
                    progressDialog.dismiss();
                    String errorTitle = "Error";
                    String errorMsg = "";
                    Log.d("VolleyTAG", "Error: " + error.getMessage());
                    // Each error subtype gets its own message resource. The AuthFailureError type
                    // shows nothing, and any exception thrown while showing an alert is swallowed.
                    if (error instanceof com.android.volley.NetworkError) {
                        // Fragment.getString throws IllegalStateException when the fragment is not
                        // attached; the empty catch below absorbs it.
                        errorMsg = FeedbackFragment.this.getString(R.string.NetworkError);
                        AppUtils.showAlert(errorTitle,errorMsg,getActivity());
                    } else if (error instanceof com.android.volley.ServerError) {
                        // ServerError and ParseError share one message, as do NoConnectionError
                        // and TimeoutError further down.
                        errorMsg = FeedbackFragment.this.getString(R.string.ServerError);
                        AppUtils.showAlert(errorTitle,errorMsg,getActivity());
                    } else if (error instanceof com.android.volley.AuthFailureError)
                    {
                        // this error type is ignored
                    }
                    else if (error instanceof com.android.volley.ParseError) {
                        errorMsg = FeedbackFragment.this.getString(R.string.ServerError);
                        AppUtils.showAlert(errorTitle,errorMsg,getActivity());
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        errorMsg = FeedbackFragment.this.getString(R.string.NoConnectionError);
                        AppUtils.showAlert(errorTitle,errorMsg,getActivity());
                    } else if (error instanceof com.android.volley.TimeoutError) {
                        errorMsg = FeedbackFragment.this.getString(R.string.NoConnectionError);
                        AppUtils.showAlert(errorTitle,errorMsg,getActivity());
                    }
                } catch (Exception e) {
                }
            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                // The authentication headers are attached to every attempt of this request,
                // including the retry.
                return AppUtils.getAuthHeaders();
            }
        };

        // 50000 ms timeout with one retry; Volley grows the timeout by timeout × multiplier on
        // each retry, so with 1.0 the retry waits 100000 ms, up to about 150 s in all before
        // onErrorResponse.
        req.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                50000,
                1,
                1.0F));

        req.setShouldCache(true);

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Returns true only when both fields are non-empty, checking the title first, so at most one
     * alert appears; with both empty the user sees only the "Title" alert.
     */
    public boolean validateInputs() {
        // Allows only alphabets numbers and spaces
        String checkString = new String("^[a-zA-Z0-9\\s]*$");
        Pattern pattern = Pattern.compile(checkString);
        String errorTitle;
        String errorMsg;

        if(title.isEmpty()) {
            errorTitle = "Title";
            errorMsg = "Title cannot be empty";
            AppUtils.showAlert(errorTitle, errorMsg, getActivity());
        }

        else if(description.isEmpty()) {
            errorTitle = "Description";
            errorMsg = "Description cannot be empty";
            AppUtils.showAlert(errorTitle, errorMsg, getActivity());
        }

        else {
            return true;
        }

        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        categories.add("Select Type");
        categories.add("Complaint");
        categories.add("Suggestion");
        categories.add("Other");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),R.layout.autocomplete_textview,categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        categorySpinner.setAdapter(dataAdapter);
    }

    @Override
    public void onClick(View v) {
        // submitButton is the only view that registers this fragment as its click listener.
        if(v == submitButton) {
            title = titleInput.getText().toString();
            description = descriptionInput.getText().toString();

            if(validateInputs()) {
                // All data travels in the query string, and appendQueryParameter encodes each
                // value; for example a title "Late delivery" becomes Title=Late%20delivery.
                String url = Uri.parse(getString(R.string.domain_name) + getString(R.string.feedback)).buildUpon()
                        .appendQueryParameter("Cust_No", session.getCustomerNo())
                        .appendQueryParameter("Store_No", AppConstants.storeNo)
                        .appendQueryParameter("FSO_No", session.getFsoNo())
                        .appendQueryParameter("Cust_Type", AppConstants.loginType)
                        .appendQueryParameter("Title", title)
                        .appendQueryParameter("Type", feedbackType)
                        .appendQueryParameter("Message", description)
                        .build().toString();

                Log.d("-----Feedback Details","Title:" + title + " Type:" + feedbackType + " Feedback:" + description + url);
                // The request is queued only after validation passes; an invalid form leaves only
                // the alert on screen.
                sendFeedback(url);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setToolbarTitle("Feedback");

        // The listener is set again on each resume, replacing the one from any earlier resume.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                feedbackType = categorySpinner.getSelectedItem().toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }
}
