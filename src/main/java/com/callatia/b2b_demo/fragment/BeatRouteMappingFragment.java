/*
 * Lets the user pick one beat route for each store and then submits a retailer signup that
 * includes those picks. onCreate copies the retailer details from the arguments into fields.
 * onActivityCreated calls loadBeatRoutes, whose response fills storeNos, storeNames and the two
 * static maps keyed by store name, and then installs the adapter. The child-click listener changes
 * only the StatusFlag selected flags in beatRouteMap. onClick reads those flags, pairs each chosen
 * route with its store number and route number, and hands the JSON to sendSignupRequest, which
 * opens BuyerSelectFragment on success. Submitting therefore depends on a successful load having
 * filled the lists and maps.
 */
package com.callatia.b2b_demo.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AnimatedExpandableListView;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.BeatRouteAdapter;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.StatusFlag;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeatRouteMappingFragment extends android.support.v4.app.Fragment implements View.OnClickListener

{

    BeatRouteAdapter adapter;
    AnimatedExpandableListView beatRouteList;
    TextView errorMessageView;
    SessionManager session;
    TextView toolbarTitle;
    View selectedView;
    Button submitButton;
    public String cartType = "Saved Carts";
    RelativeLayout progressLayout, errorLayout;
    String retailerName, mobile, password, gstNo, panNo, custType, bName;
    /**
     * custNo is sent both in the beat route request and in the signup body. Bundle.getString
     * returns null for a missing key, so onCreate can replace these "" defaults with null.
     */
    public String custNo = "", licenseNo = "", expiryDate = "", refCode = "";
    /**
     * Starts true and is set to false in onClick when any selected flag is found. It decides
     * between the "Nothing is selected." alert and sending the request.
     */
    Boolean noneSelected = true;
    String mapFlag = "false";
    ArrayList<String> storeNos;
    List<String> storeNames, beatRouteNos;
    /**
     * -1 means no group is tracked as expanded. The load response sets it to 0 when it opens the
     * first group, and the group click listener updates it.
     */
    private int lastExpandedGroup = -1;
    /**
     * Static and keyed by store name, holding one StatusFlag per beat route. It is rebuilt on
     * every successful load and passed to the adapter as the same map object. Because the map is
     * keyed by name, a repeated store name replaces the earlier store's list.
     */
    public static HashMap<String, List<StatusFlag>> beatRouteMap;
    /**
     * Uses the same keys as beatRouteMap with parallel lists. Index j here is the route number of
     * the StatusFlag at index j in beatRouteMap, and onClick relies on that alignment.
     */
    public static HashMap<String, List<String>> beatRouteNoMap;
    boolean bNameVisible = true;

    private String param1Value;
    private String param2Value;

    public BeatRouteMappingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_fso_retailer_assign_beatroot, container, false);


        // Needed so that onCreateOptionsMenu is called to hide the home and search items.
        setHasOptionsMenu(true);
        // Looked up in the activity's view, not in this fragment's layout.
        toolbarTitle = (TextView) getActivity().findViewById(R.id.toolbar_title);
        errorLayout = (RelativeLayout) v.findViewById(R.id.errorlayout);
        progressLayout = (RelativeLayout) v.findViewById(R.id.progrssbarload);
        errorMessageView = (TextView) v.findViewById(R.id.txterrormsg);
        beatRouteList = (AnimatedExpandableListView) v.findViewById(R.id.rBr_lv);

        submitButton = (Button) v.findViewById(R.id.btn_sbmt);
        // Routes taps to this fragment's onClick, which acts only when v == submitButton.
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(true);

        // Provides the user number for both requests. It is created here, so it does not exist
        // before the view does.
        session = new SessionManager(getActivity());

        // bName was already set by onCreate, which runs before onCreateView.
        Log.d("-----", "-----BName in onCreateView in BRMFragment:" + bName);

        return v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, every field keeps its declared default.
        if (getArguments() != null) {

            param1Value = getArguments().getString("param1");
            param2Value = getArguments().getString("param2");
            custNo = getArguments().getString("Cust_No");
            mapFlag = getArguments().getString("map_flag");

            // The default applies when the key is missing, so cartType is never null here.
            cartType = getArguments().getString("type", "Saved Carts").toString();
            retailerName = getArguments().getString("rName");
            mobile = getArguments().getString("rMobileNo");
            password = getArguments().getString("rPassword");
            gstNo = getArguments().getString("rGstNo");
            panNo = getArguments().getString("rPanNo");
            custType = getArguments().getString("cust_type");
            bName = getArguments().getString("Bname");
            licenseNo = getArguments().getString("licenseNo");
            expiryDate = getArguments().getString("expDate");
            refCode = getArguments().getString("rRef_code");

            // getBoolean returns false for a missing key, which overrides the field's default of
            // true.
            bNameVisible = getArguments().getBoolean("BName_visibility");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_home).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);

    }

    /**
     * Posts postParam to the signup endpoint behind a dialog the user cannot cancel. If status is
     * "true", it toasts the server message and switches to a new BuyerSelectFragment. Any other
     * status only toasts the message.
     */
    public void sendSignupRequest(JSONObject postParam) {


        Log.d("---In Volley WS call:", getString(R.string.domain_name) + getString(R.string.fso_retailer_signup));
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setIndeterminate(true);
        pDialog.setMessage(getString(R.string.PleaseWait));
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();

        com.android.volley.toolbox.JsonObjectRequest postrequest = new com.android.volley.toolbox.JsonObjectRequest(
                com.android.volley.Request.Method.POST, getString(R.string.domain_name) + getString(R.string.fso_retailer_signup), postParam,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // response
                        Log.v("response", response.toString());

                        // The dialog is dismissed before parsing, so a response without "status"
                        // or "message" still clears it before the JSONException is logged.
                        pDialog.dismiss();
                        try {

                            String status_status = response.getString("status");
                            String status_message = response.getString("message");

                            if (status_status.equals("true")) {

                                // The new BuyerSelectFragment gets no arguments, so the
                                // getArguments() branch in its onCreate is skipped.
                                AppUtils.showToast(status_message, getActivity());

                                ((MainActivity) getActivity()).showFragment(new BuyerSelectFragment());

                            } else {

                                AppUtils.showToast(status_message, getActivity());


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        // Network, server and timeout failures produce a toast. Auth, parse and
                        // unlisted errors return without one. Any exception raised here, such as
                        // getString on a detached fragment, is caught and dropped.
                        try {
                            pDialog.dismiss();

                            com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                            String err_msg = "";
                            if (error instanceof com.android.volley.NetworkError) {
                                err_msg = BeatRouteMappingFragment.this.getString(R.string.NetworkError);
                            } else if (error instanceof com.android.volley.ServerError) {
                                err_msg = BeatRouteMappingFragment.this.getString(R.string.ServerError);
                            } else if (error instanceof com.android.volley.AuthFailureError) {
                                return;
                            } else if (error instanceof com.android.volley.ParseError) {
                                return;
                            } else if (error instanceof com.android.volley.NoConnectionError) {
                                err_msg = BeatRouteMappingFragment.this.getString(R.string.NoConnectionError);
                            }
                            else if (error instanceof com.android.volley.TimeoutError) {
                                err_msg = BeatRouteMappingFragment.this.getString(R.string.NoConnectionError);
                            } else {
                                return;
                            }
                            AppUtils.showToast(err_msg, getActivity());
                        } catch (final Exception e) {

                        }
                    }
                }) {
            // Auth headers are fetched from AppUtils each time the request is sent.
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getAuthHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // The first attempt times out after 50 000 ms. With 1 retry and a backoff multiplier of
        // 1.0, Volley raises the retry's timeout by 50 000 × 1.0 to 100 000 ms, so the worst case
        // is about 150 s before the error listener runs.
        int MY_SOCKET_TIMEOUT_MS = 50000;
        postrequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));
        // The response is not stored in Volley's cache.
        postrequest.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postrequest);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server for the stores and beat routes available to custNo. On a "true" status it
     * rebuilds all lists and maps, installs a new adapter and opens the first group. On any other
     * status it shows an error and disables submit.
     */
    public void loadBeatRoutes() {

        Log.d("---In Volley WS call:", getString(R.string.domain_name) + getString(R.string.Get_Beatroutes));

        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setIndeterminate(true);
        pDialog.setMessage(getString(R.string.PleaseWait));
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();

        JSONObject postparams = new JSONObject();
        // If a put fails, the exception is logged and the request is still sent with the keys
        // added so far. org.json's put with a null value removes the key, so a null custNo leaves
        // "Cust_No" out.
        try {
            postparams.put("Login_Type", AppConstants.loginType);
            postparams.put("Cust_No", custNo);
            postparams.put("User_No", session.getUserNo());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        com.android.volley.toolbox.JsonObjectRequest postrequest = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST, getString(R.string.domain_name) + getString(R.string.Get_Beatroutes), postparams, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // response
                Log.v("response", response.toString());

                pDialog.dismiss();
                try {

                    String status_status = response.getString("status");
                    // The value is discarded, but a response without "message" still throws here
                    // and skips everything below.
                    response.getString("message");

                    if (status_status.equals("true")) {

                        JSONObject data_object = response.getJSONObject("data");
                        JSONArray beat_routes = data_object.getJSONArray("beatroutes");

                        // New objects are created on each successful load, so a reload replaces
                        // the earlier data instead of adding to it.
                        storeNos = new ArrayList<String>();
                        storeNames = new ArrayList<String>();
                        beatRouteMap = new HashMap<String, List<StatusFlag>>();
                        beatRouteNoMap = new HashMap<String, List<String>>();

                        for (int i = 0; i < beat_routes.length(); i++) {

                            // storeNos and storeNames grow together, so index i in both refers to
                            // the same store. onClick pairs them by that index.
                            storeNos.add(beat_routes.getJSONObject(i).getString("Store_No"));
                            storeNames.add(beat_routes.getJSONObject(i).getString("Store_Name"));
                            // This local variable shadows the field of the same name. Inside this
                            // loop it is the store's StatusFlag list, not the ExpandableListView.
                            List<StatusFlag> beatRouteList = new ArrayList<>();
                            // A fresh list is made for each store, so each map value is a separate
                            // list.
                            beatRouteNos = new ArrayList<String>();

                            // The loop runs over the length of "Beat_Routes" and reads
                            // "beatroute_no" at the same index j, so a shorter "beatroute_no"
                            // throws a JSONException. For example, ["A","B"] with ["11","12"]
                            // gives StatusFlags A and B, both unselected, and numbers 11 and 12.
                            for (int j = 0; j < beat_routes.getJSONObject(i).getJSONArray("Beat_Routes").length(); j++) {
                                StatusFlag beatRouteLocal = new StatusFlag();
                                beatRouteLocal.setName(beat_routes.getJSONObject(i).getJSONArray("Beat_Routes").getString(j));
                                beatRouteLocal.setSelected(false);
                                beatRouteList.add(beatRouteLocal);

                                beatRouteNos.add(beat_routes.getJSONObject(i).getJSONArray("beatroute_no").getString(j));
                            }

                            beatRouteMap.put(storeNames.get(i), beatRouteList);
                            beatRouteNoMap.put(storeNames.get(i), beatRouteNos);
                        }

                        Log.d("-----", "-----BeatRoute_List;" + beatRouteMap.toString());
                        Log.d("-----", "-----BeatRoute_no_List;" + beatRouteNoMap.toString());

                        // The adapter receives the same list and map objects, so flag changes made
                        // by the click listener appear after notifyDataSetChanged.
                        adapter = new BeatRouteAdapter(getActivity(), storeNames, beatRouteMap);
                        beatRouteList.setAdapter(adapter);

                        // Removes the default expand/collapse arrow.
                        beatRouteList.setGroupIndicator(null);
                        beatRouteList.setVisibility(View.VISIBLE);
                        // Skipped if the server returns an empty "beatroutes" array, since there is
                        // no group 0.
                        if (!storeNames.isEmpty()) {
                            // Opens the first store on load. The click handler then collapses it
                            // when another group is opened.
                            beatRouteList.expandGroup(0);
                            lastExpandedGroup = 0;
                        }

                        Log.d("-----", "get_beatroots response:" + response);
                        Log.d("-----", "Store_No array:" + storeNos.toString());
                        Log.d("-----", "Store_Name array:" + storeNames.toString());
                        Log.d("-----", "Beat_Routes array:" + beatRouteMap.toString());

                    } else {

                        Log.d("-----", "postParam:" + postparams.toString());
                        Log.d("-----", "postParam:" + session.getUserNo());
                        // Disabling submit prevents onClick from running with no store data.
                        showError("Sorry,No Suppliers Found!!Please Contact Admin.");
                        submitButton.setEnabled(false);

                    }

                } catch (JSONException e) {
                    // On a parse failure the dialog is already gone and the list keeps whatever
                    // adapter it had before.
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                try {
                    pDialog.dismiss();

                    com.android.volley.VolleyLog.e("TAG", "Error: " + error.getMessage());
                    String err_msg = "";
                    if (error instanceof com.android.volley.NetworkError) {
                        err_msg = BeatRouteMappingFragment.this.getString(R.string.NetworkError);
                    } else if (error instanceof com.android.volley.ServerError) {
                        err_msg = BeatRouteMappingFragment.this.getString(R.string.ServerError);
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        return;
                    } else if (error instanceof com.android.volley.ParseError) {
                        return;
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        err_msg = BeatRouteMappingFragment.this.getString(R.string.NoConnectionError);
                    }
                    else if (error instanceof com.android.volley.TimeoutError) {
                        err_msg = BeatRouteMappingFragment.this.getString(R.string.NoConnectionError);
                    } else {
                        return;
                    }
                    AppUtils.showToast(err_msg, getActivity());
                } catch (final Exception e) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getAuthHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        int MY_SOCKET_TIMEOUT_MS = 50000;
        postrequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                1,
                1.0F));
        postrequest.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postrequest);

    }

    /**
     * Shows the error panel and fades the message in. onActivityCreated hides the panel, so this
     * is what makes it visible again.
     */
    public void showError(String msg) {

        errorLayout.setVisibility(View.VISIBLE);
        errorMessageView.setVisibility(View.VISIBLE);
        Animation errorAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);

        errorMessageView.setFocusable(true);

        errorMessageView.setAnimation(errorAnim);
        errorMessageView.setText(msg);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so beatRouteList, submitButton and session already exist.
        // Volley delivers the response on the main thread after this method returns, so the
        // listener setup and the reset below happen first.
        loadBeatRoutes();

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.txt_FSO_RetailerSignUp));

        // Reset before any response arrives. The response then sets the value to 0 when it opens
        // group 0.
        lastExpandedGroup = -1;
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        beatRouteList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Only logs. Child and group taps are handled by the listeners below.
        beatRouteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Log.v("ChildClick", "" + position);

            }
        });
        // Marks the tapped row and records the choice in the StatusFlag flags that onClick reads
        // later.
        beatRouteList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                Log.v("ChildClick", "Pos" + groupPosition + " " + childPosition);
                v.setSelected(true);
                // selectedView is the last tapped row view in any group. Only that one row is
                // highlighted, even though rows in other groups can still hold selected flags.
                if (selectedView != null) {
                    selectedView.setBackgroundColor(getResources().getColor(R.color.windowBackground));
                    ((RadioButton) selectedView.findViewById(R.id.rb)).setChecked(false);
                }
                selectedView = v;
                selectedView.setBackgroundColor(getResources().getColor(R.color.bg));
                ((RadioButton) selectedView.findViewById(R.id.rb)).setChecked(true);

                // One beat route per store: the clicked one in its group, earlier picks in other groups stay
                for (int i = 0; i < storeNames.size(); i++) {

                    for (int j = 0; j < beatRouteMap.get(storeNames.get(i)).size(); j++) {

                        // Example with store A (2 routes) and store B (3 routes) where A's route 1
                        // is selected. Tapping B route 2 sets B2 to true, keeps A1 because i
                        // differs from the tapped group, and clears B0 and B1. Tapping A route 0
                        // next sets A0, clears A1 and keeps B2.
                        if ((j == childPosition && i == groupPosition) || (beatRouteMap.get(storeNames.get(i)).get(j).isSelected() && i != groupPosition)) {

                            beatRouteMap.get(storeNames.get(i)).get(j).setSelected(true);
                        } else {
                            beatRouteMap.get(storeNames.get(i)).get(j).setSelected(false);
                        }
                    }
                }

                // Makes the adapter redraw every row from the updated flags.
                adapter.notifyDataSetChanged();

                // Returning true marks the tap as handled.
                return true;
            }
        });


        beatRouteList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Expand the tapped group and collapse the one expanded before
                if (!beatRouteList.isGroupExpanded(groupPosition)) {
                    beatRouteList.expandGroupAnimated(groupPosition);
                    Log.v("expandgroup", "expandgroup");

                    // Example: group 0 is open after the load. Tapping group 2 opens 2, closes 0
                    // and sets lastExpandedGroup to 2.
                    if (lastExpandedGroup != -1) {
                        beatRouteList.collapseGroupAnimated(lastExpandedGroup);
                    }
                    lastExpandedGroup = groupPosition;

                }

                // Consumes the tap so only the animated expand and collapse calls take effect.
                return true;
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Builds {"cust_details": {..., "mapping": [{"supplier", "beatroute"}, ...]}} from the
     * arguments, the session and the selected flags, then either sends it or shows an alert.
     */
    @Override
    public void onClick(View v) {

        if (v == submitButton) {

            // The network check happens before any JSON is built, so an offline tap only shows the
            // alert.
            if (AppUtils.isNetworkAvailable(getActivity())) {

                JSONObject root_param = new JSONObject();
                JSONObject cust_details = new JSONObject();
                JSONArray mapping_arr = new JSONArray();
                JSONObject mapping_obj;
                Log.d("-----", "-----BName on onClick of Submit in BRMFragment:" + bName);
                Log.d("-----", "-----cust_type_arg on onClick of Submit in BRMFragment:" + custType);

                try {

                    // Types "B" and "I" both set name and outlet_name to retailerName. Any other
                    // type leaves those two keys out.
                    if (custType.equals("B")) {
                        cust_details.put("name", retailerName);
                        cust_details.put("outlet_name", retailerName);
                    }

                    if (custType.equals("I")) {
                        cust_details.put("name", retailerName);
                        cust_details.put("outlet_name", retailerName);
                    }

                    if (custType.equals("B") || custType.equals("I")) {
                    }

                    cust_details.put("mobile", mobile);
                    // The password is sent as the value returned by AppUtils.md5Hash, not as
                    // entered.
                    cust_details.put("password", AppUtils.md5Hash(password));
                    cust_details.put("gstin", gstNo);
                    cust_details.put("pan", panNo);
                    cust_details.put("channel", "F");
                    cust_details.put("cust_type", custType);
                    // fsono comes from the session, while store_no is read from AppConstants.
                    cust_details.put("fsono", session.getUserNo());
                    cust_details.put("custno", custNo);
                    cust_details.put("store_no", AppConstants.storeNo);
                    cust_details.put("licenseno", licenseNo);
                    cust_details.put("license_expiry_date", expiryDate);
                    cust_details.put("login_type", "FSO");
                    cust_details.put("ref_code", refCode);

                    // storeNames stays null until a load succeeds. In that case the loop is
                    // skipped and mapping stays empty.
                    for (int i = 0; storeNames != null && i < storeNames.size(); i++) {

                        mapping_obj = new JSONObject();

                        // Each selected flag adds {"supplier": storeNos[i], "beatroute":
                        // beatRouteNoMap[name][j]}. For example, store i=1 with Store_No "S2" and
                        // route j=0 numbered "11" gives {"supplier":"S2","beatroute":"11"}. The
                        // click listener keeps at most one flag per store, so each store adds at
                        // most one object.
                        for (int j = 0; j < beatRouteMap.get(storeNames.get(i)).size(); j++) {

                            if (beatRouteMap.get(storeNames.get(i)).get(j).isSelected()) {
                                noneSelected = false;
                                mapping_obj.put("supplier", storeNos.get(i));
                                mapping_obj.put("beatroute", beatRouteNoMap.get(storeNames.get(i)).get(j));
                                mapping_arr.put(mapping_obj);
                            }

                            Log.d("-----", "-----mapping_obj:" + mapping_obj.toString());
                        }

                        Log.d("-----", "-----mapping:" + mapping_arr.toString());
                    }

                    // mapping is added even when it is empty.
                    cust_details.put("mapping", mapping_arr);
                    root_param.put("cust_details", cust_details);

                    if (noneSelected) {
                        AppUtils.showAlert("Error", "Nothing is selected.", getActivity());
                    } else {
                        sendSignupRequest(root_param);
                    }


                } catch (JSONException ex) {
                    // On a JSON failure the exception is logged and nothing is sent.
                    ex.printStackTrace();
                }


            } else {
                AppUtils.showAlert("Network Error", "No internet connection. Please connect to internet and try again.", getActivity());
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
