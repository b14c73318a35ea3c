/*
 * Lists the projects whose licenses the app shows, fetched from the server, and opens a project's
 * license link when its row is tapped. Each onResume sets the toolbar title and calls
 * loadLicenses, which posts an authenticated request while a blocking progress dialog is shown. A
 * successful response fills two parallel lists, projectNames for the adapter and licenseLinks for
 * the click handler, so row position and link index must stay aligned. Errors are reported with
 * toasts that depend on the Volley error type.
 */
package com.callatia.b2b_demo.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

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
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.adapter.LicenseAdapter;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.s244_myfamilymart.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicensesFragment extends Fragment {


    private String mParam1;
    private String mParam2;

    private View rootView;
    private Context context;

    ListView licensesListView;
    /**
     * Parallel lists filled from the same response: index i of both belongs to one project, and
     * the click handler relies on row positions matching these indexes.
     */
    ArrayList<String> projectNames = new ArrayList<String>();
    ArrayList<String> licenseLinks = new ArrayList<String>();
    SessionManager session;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_licenses, container, false);

        context = getActivity();
        session = new SessionManager(getActivity());


        // Lets onPrepareOptionsMenu run, which hides the search action on this screen.
        setHasOptionsMenu(true);

        licensesListView = (ListView)rootView.findViewById(R.id.licenses_lv);

        licensesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // ACTION_VIEW with the parsed link lets the system pick an app to open the license
                // page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(licenseLinks.get(position)));
                startActivity(intent);
            }
        });


        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(false);
    }


    /**
     * Posts to the domain_name resource followed by the get_app_projects resource, with no JSON
     * body and the shared auth headers, and blocks the screen with a progress dialog until one of
     * the listeners runs.
     */
    public void loadLicenses() {

        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setIndeterminate(true);
        pDialog.setMessage(getString(R.string.PleaseWait));
        // With both set, neither Back nor a touch outside closes the dialog; only the listeners
        // below dismiss it.
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();

        JsonObjectRequest getAppProjectsRequest = new JsonObjectRequest(Request.Method.POST,
                getString(R.string.domain_name) + getString(R.string.get_app_projects), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject Response) {
                        // Dismissed before parsing, so the dialog closes even when the JSON turns
                        // out to be malformed.
                        pDialog.dismiss();
                        try {
                            Log.d("get_app_projects", "get_app_projectsResponse:" + Response.toString());
                            // getString throws JSONException when status or message is missing;
                            // the catch below only prints the trace.
                            String status = Response.getString("status");
                            String message = Response.getString("message");
                            projectNames = new ArrayList<String>();
                            licenseLinks = new ArrayList<String>();
                            // Status is compared as text, so only the exact string "true" counts
                            // as success.
                            if(status.equals("true")){

                                JSONArray jsonArray = Response.getJSONArray("data");

                                // Example: data
                                // [{Project_Name:"A",License_Link:"x"},{Project_Name:"B",License_Link:"y"}]
                                // gives names [A, B] and links [x, y], so tapping row 1 opens y.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    projectNames.add(jsonArray.getJSONObject(i).getString("Project_Name"));
                                    licenseLinks.add(jsonArray.getJSONObject(i).getString("License_Link"));
                                }

                                // A new adapter replaces any earlier one, so the list shows only
                                // the names from this response.
                                LicenseAdapter licenseAdapter = new LicenseAdapter(context, projectNames);
                                licensesListView.setAdapter(licenseAdapter);

                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The try swallows any exception thrown while reporting, such as getString
                        // failing once the fragment is no longer attached.
                        try{
                            pDialog.dismiss();
                            VolleyLog.e("TAG", "Error: " + error.getMessage());
                            String alertMessage;
                            // Network and server errors show their own toast text, no-connection
                            // and timeout errors share the NoConnectionError text, and auth and
                            // parse failures show nothing.
                            if (error instanceof NetworkError) {
                                alertMessage = getString(R.string.NetworkError);
                                AppUtils.showToast(alertMessage, getActivity());
                            } else if (error instanceof ServerError) {
                                alertMessage = getString(R.string.ServerError);
                                AppUtils.showToast(alertMessage, getActivity());
                            } else if (error instanceof AuthFailureError) {
                            } else if (error instanceof ParseError) {
                            } else if (error instanceof NoConnectionError) {
                                alertMessage = getString(R.string.NoConnectionError);
                                AppUtils.showToast(alertMessage, getActivity());
                            } else if (error instanceof TimeoutError) {
                                alertMessage = getString(R.string.NoConnectionError);
                                AppUtils.showToast(alertMessage, getActivity());
                            }
                        }catch (Exception e){}
                    }
                }
        ) {


            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getAuthHeaders();
            }
        };

        // Adding request to request queue
        getAppProjectsRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                1,
                1.0f));
        // With the retry policy above (50,000 ms timeout and one retry, where the 1.0 multiplier
        // raises the retry's timeout to 100,000 ms) and caching off, each call reaches the server
        // and can take about 150 seconds before failing.
        getAppProjectsRequest.setShouldCache(false);
        // Sent through the app-wide queue, which tags the request with AppController.TAG.
        AppController.getInstance().addToRequestQueue(getAppProjectsRequest);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.license));

        // Runs on every resume, so each return to this screen fetches the list again and replaces
        // it.
        loadLicenses();
    }


}
