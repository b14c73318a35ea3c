/*
 * Shows a full-screen splash with a spinner, asks the server for the published and minimum version
 * numbers, and uses them to decide whether to block, offer an update or move on. onCreate prepares
 * the window, crash reporting and caches. onResume calls loadAppVersion, which replays a cached
 * reply when offline or posts a fresh request, and both routes end in handleVersionResponse. That
 * method compares this build's version code with the reply, then either shows an update dialog or,
 * after 2000 ms, opens ChooseDeliveryLocationActivity and finishes this screen. The Volley
 * response cache is shared with the rest of the app through AppController.
 */
package com.callatia.b2b_demo.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import io.fabric.sdk.android.Fabric;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.model.Reference;
import com.callatia.s244_myfamilymart.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch screen: checks the published app version against this build before forwarding to
 * the delivery-location screen (ChooseDeliveryLocationActivity, which goes on to MainActivity) or
 * prompting for an update.
 */
public class Store_HomeActivity extends AppCompatActivity implements View.OnClickListener{
    public static ArrayList<Reference> storeList = new ArrayList<>();
    ProgressBar progressBar;
    ImageView mainBg;
    LinearLayout rootLayout;
    SessionManager utilHelper;
    boolean isPending = false;
    boolean isDialogShown = false;
    boolean isRequestSent = false;
    Boolean loggedIn = false;
    String platform = "android";
    /**
     * Sent as the "login" extra to the next screen; nothing in this class assigns it, so the extra
     * is an empty string.
     */
    String loginExtra = "";

    String lastMessage = "";


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its configured fonts to
        // every view this screen inflates.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features such as removing the title must be requested before any content view is
        // set, so this runs ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        AppController.getInstance().getRequestQueue().getCache();

        // Starts Crashlytics crash reporting through Fabric for this process.
        Fabric.with(this, new com.crashlytics.android.Crashlytics());
        setContentView(R.layout.activity_store__home);
        mainBg=(ImageView)findViewById(R.id.main_bg);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        utilHelper=new SessionManager(this);
        utilHelper.checkSession();
        SessionManager.networkStatus="No";
        rootLayout = (LinearLayout)findViewById(R.id.l);

        SharedPreferences sp= getSharedPreferences("login1", Context.MODE_PRIVATE);
        // Wipes the "login1" preferences with a synchronous commit each time this screen is
        // created.
        sp.edit().clear().commit();

        // With a connection, the whole shared Volley cache is dropped, so a cached version reply
        // is only reused on a launch that starts offline.
        if (AppUtils.isNetworkAvailable(Store_HomeActivity.this))
            AppController.getInstance().getRequestQueue().getCache().clear();


    }

    @Override
    public void onResume() {
        super.onResume();
        loadAppVersion();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Runs from onResume, so every return to this screen checks the version again and may queue
     * another delayed move to the delivery-location screen.
     */
    public void loadAppVersion(){

        Log.d("---In Volley WS call:",getString(R.string.domain_name)+getString(R.string.GetAppVersion));
        JSONObject params = new JSONObject();
        try {
            params.put("packageid",getPackageName());
            Log.d("---","PackageName:"+getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        com.android.volley.Cache cache = AppController.getInstance().getRequestQueue().getCache();
        String cacheKey = getString(R.string.domain_name)+getString(R.string.GetAppVersion);
        // The request's getCacheKey returns this same string, so a reply stored after a successful
        // POST is found by the lookup on the next call.
        final String cacheUrl = cacheKey+"?packageid="+getPackageName();
        com.android.volley.Cache.Entry entry = cache.get(cacheUrl);
        Log.v("new Cache Key",cacheUrl);
        Log.v("Params",params.toString());
        // Online with a stored entry: the entry is removed, so the request below stores a fresh
        // reply.
        if(AppUtils.isNetworkAvailable(Store_HomeActivity.this) && entry !=null )
        {
            cache.remove(cacheUrl);
            Log.v("Cache url removed",cacheKey);
        }
        // The cached JSON is replayed only when offline with a stored entry; offline without an
        // entry still falls through to the network request, which then ends in the error listener.
        if (!AppUtils.isNetworkAvailable(Store_HomeActivity.this) && entry != null){
            String data = null;
            try {
                data = new String(entry.data, "UTF-8");
                JSONObject response = new JSONObject(data.toString());
                Log.d("From Cache", data.toString());
                // A cached reply goes through the same checks as a live one, so an offline launch
                // can still reach the next screen or the update prompt.
                handleVersionResponse(response);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else{

            // method 1 = POST
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.POST, getString(R.string.domain_name)+getString(R.string.GetAppVersion), params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleVersionResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Exceptions raised while building the toast, for example after the screen is
                    // gone, are swallowed by the catch below.
                    try{

                        VolleyLog.e("TAG", "Error: " + error.getMessage());
                        String message = null;
                        // Volley's NoConnectionError extends NetworkError, so a missing connection
                        // takes this first branch and shows the NetworkError text.
                        if (error instanceof NetworkError) {
                            message = getString(R.string.NetworkError);
                        } else if (error instanceof ServerError) {
                            message = getString(R.string.ServerError);

                        } else if (error instanceof com.android.volley.AuthFailureError) {

                        } else if (error instanceof com.android.volley.ParseError) {

                        } else if (error instanceof com.android.volley.NoConnectionError) {
                            message = getString(R.string.NoConnectionError);
                        } else if (error instanceof TimeoutError) {
                            message = getString(R.string.NoConnectionError);
                        }
                        // Auth and parse failures leave message null and produce no toast; in
                        // every error case the spinner stays and no navigation happens.
                        if (message!=null)
                            AppUtils.showToast(message,Store_HomeActivity.this);


                    } catch( Exception ignored){

                    }
                }
            }){
                @Override
                public Map<String, String> getHeaders() {

                    return AppUtils.getAuthHeaders();
                }

                @Override
                public String getBodyContentType(){return "application/json; charset=utf-8";}
                @Override
                public String getCacheKey() {
                    return cacheUrl;
                }
            };
            // Each attempt may wait 50000 ms, one retry is allowed, and the backoff multiplier of
            // 1.0 keeps the second timeout at 50000 ms, so an unreachable server can take about
            // 100 seconds to reach the error listener.
            jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0f));

            // Caching is enabled so the reply is stored under cacheUrl for the offline path above.
            jsonObjReq.setShouldCache(true);
            AppController.getInstance().addToRequestQueue(jsonObjReq);

        }

    }

    /**
     * Expects status plus data holding vNo, mvNo and applink; a missing key throws JSONException,
     * which is logged and leaves the user on the splash screen.
     */
    public void handleVersionResponse(JSONObject response){
        Log.d("------onResponse", response.toString());
        try {
            JSONObject jsonResponse = new JSONObject(response.toString());
            // optString turns a boolean true into the string "true", so either a boolean or a
            // string status passes this check.
            if(jsonResponse.optString("status").equals("true")) {


                // The data value is read as a string and parsed again, and the keys below are
                // looked up on that fresh JSONObject.
                String data = jsonResponse.getString("data");
                JSONObject dataObject = new JSONObject(data);
                final String versionNo = dataObject.getString("vNo");
                String minversion = dataObject.getString("mvNo");
                final String applilnk = dataObject.getString("applink");

                // version code of this build of the app
                int versionCode = 23;

                // With a build version of 23: mvNo "24" gives the forced dialog, mvNo "20" with
                // vNo "25" the optional one, and mvNo "20" with vNo "23" the delayed move on. Both
                // values must hold integers, because Integer.valueOf throws NumberFormatException,
                // which the JSONException handler does not catch.
                if (versionCode < Integer.valueOf(minversion)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Store_HomeActivity.this);
                    builder.setTitle("Update Required");
                    // The forced dialog cannot be dismissed and has no button that leads on, so
                    // the user can only open the store link; returning here runs onResume and
                    // shows it again.
                    builder.setCancelable(false);
                    builder.setMessage("You are using older version. A new version of this app is available on play store. Please update the app.");
                    builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface alertDialog, int which) {
                            alertDialog.dismiss();
                            Intent gotoplaystore = new Intent(Intent.ACTION_VIEW);
                            gotoplaystore.setData(Uri.parse(applilnk));
                            startActivity(gotoplaystore);
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    if (!isFinishing() && !dialog.isShowing()) {
                        builder.show();
                    }

                } else {
                    // Reached only when the build meets the minimum; this check only decides
                    // whether a newer published version exists.
                    if (versionCode >= Integer.valueOf(minversion) && versionCode < Integer.valueOf(versionNo)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Store_HomeActivity.this);
                        builder.setTitle("Update Available");
                        builder.setCancelable(false);
                        builder.setMessage("You are using older version. A new version of this app is available on play store. If you choose not to update the app now then new features may not work.\n\nDo you want to update the app?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface alertDialog, int which) {
                                alertDialog.dismiss();
                                Intent gotoplaystore = new Intent(Intent.ACTION_VIEW);
                                gotoplaystore.setData(Uri.parse(applilnk));
                                startActivity(gotoplaystore);

                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface alertDialog, int which) {
                                alertDialog.dismiss();
                                // The 2000 ms delay matches the no-update path, so both routes
                                // reach the delivery-location screen after the same pause.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent mainIntent = new Intent(Store_HomeActivity.this, ChooseDeliveryLocationActivity.class);
                                        // Clearing the task removes this screen from the back
                                        // stack, so Back from the next screen does not return here.
                                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        mainIntent.putExtra("login", loginExtra);
                                        startActivity(mainIntent);
                                        finish();

                                    }
                                }, 2000);

                            }
                        });
                        final AlertDialog dialog = builder.create();
                        if (!isFinishing() && !dialog.isShowing()) {
                            builder.show();
                        }

                    } else {

                        // No update needed: after 2000 ms the delivery-location screen replaces
                        // this one, with the same task-clearing flags as the No button path.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent mainIntent = new Intent(Store_HomeActivity.this, ChooseDeliveryLocationActivity.class);
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mainIntent.putExtra("login", loginExtra);
                                startActivity(mainIntent);
                                finish();
                            }
                        }, 2000);
                    }
                }
            } else {
                // A false status shows the server's message, or a default text when there is none,
                // and the screen stays here without navigating.
                AppUtils.showAlert("Error",response.optString("message","Something went wrong"),this);

            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }


}
