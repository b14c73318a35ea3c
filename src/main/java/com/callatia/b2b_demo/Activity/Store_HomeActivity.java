package com.callatia.b2b_demo.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.d;
import android.support.v7.app.e;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import b.a.a.a.c_2;

import com.android.a.a.m;
import com.android.a.j;
import com.android.a.p;
import com.android.a.s;
import com.android.a.t;
import com.android.a.u;
import com.android.a.v;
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
 * MainActivity or prompting for an update.
 */
public class Store_HomeActivity extends e implements View.OnClickListener{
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
    String loginExtra = "";

    String lastMessage = "";


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(c.a.a.a.b_2.a(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        AppController.getInstance().getRequestQueue().d();

        c_2.a(this, new com.b.a.a_2());
        setContentView(R.layout.activity_store__home);
        mainBg=(ImageView)findViewById(R.id.main_bg);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        utilHelper=new SessionManager(this);
        utilHelper.checkSession();
        SessionManager.networkStatus="No";
        rootLayout = (LinearLayout)findViewById(R.id.l);

        // Wipes the "login1" preferences on every launch, so nothing stored there survives past
        // this screen.
        SharedPreferences sp= getSharedPreferences("login1", Context.MODE_PRIVATE);
        sp.edit().clear().commit();

        AppController.getInstance().getRequestQueue().d().b();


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
     * another delayed move to MainActivity.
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
        com.android.a.b_2 cache = AppController.getInstance().getRequestQueue().d();
        // The cache key is the service URL plus the package id as a query string, so the same key
        // can be looked up offline before any request is built.
        String cacheKey = getString(R.string.domain_name)+getString(R.string.GetAppVersion);
        // The request below overrides its cache key with this value, so lookup, removal and
        // storage all use one key.
        final String cacheUrl = cacheKey+"?packageid="+getPackageName();
        com.android.a.b_2.a_2 entry = cache.a(cacheUrl);
        Log.v("new Cache Key",cacheUrl);
        Log.v("Params",params.toString());
        // While online, the cached copy is dropped first so the fresh reply replaces it rather
        // than an old one being served.
        if(AppUtils.isNetworkAvailable(Store_HomeActivity.this) && entry !=null )
        {
            cache.b(cacheUrl);
            Log.v("Cache url removed",cacheKey);
        }
        // The cached reply is used only when offline; with no network and no cache entry, the
        // request is still sent and its error handler shows a message.
        if (!AppUtils.isNetworkAvailable(Store_HomeActivity.this) && entry != null){
            String data = null;
            try {
                data = new String(entry.a, "UTF-8");
                JSONObject response = new JSONObject(data.toString());
                Log.d("From Cache", data.toString());
                handleVersionResponse(response);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else{

            // method 1 = POST
            m jsonObjReq = new m(1, getString(R.string.domain_name)+getString(R.string.GetAppVersion), params, new p.b_2<JSONObject>() {
                @Override
                public void a(JSONObject response) {
                    handleVersionResponse(response);
                }
            }, new p.a_2() {
                @Override
                public void a(u error) {
                    try{

                        // Timeout-like and parse-like error types set no message, so those
                        // failures stay silent; any exception here is swallowed to keep the screen
                        // alive.
                        v.c("TAG", "Error: " + error.getMessage());
                        String message = null;
                        if (error instanceof j) {
                            message = getString(R.string.NetworkError);
                        } else if (error instanceof s) {
                            message = getString(R.string.ServerError);

                        } else if (error instanceof com.android.a.a_2) {

                        } else if (error instanceof com.android.a.m) {

                        } else if (error instanceof com.android.a.l) {
                            message = getString(R.string.NoConnectionError);
                        } else if (error instanceof t) {
                            message = getString(R.string.NoConnectionError);
                        }
                        if (message!=null)
                            AppUtils.showToast(message,Store_HomeActivity.this);


                    } catch( Exception ignored){

                    }
                }
            }){
                @Override
                public Map<String, String> g() {

                    return AppUtils.getHeaders();
                }

                @Override
                public String n(){return "application/json; charset=utf-8";}
                @Override
                public String d() {
                    return cacheUrl;
                }
            };
            // Timeout of 50000 ms with one retry and a backoff multiplier of 1.0.
            jsonObjReq.a(new com.android.a.e(50000, 1, 1.0f));

            // Marks the reply for caching, which fills the entry read on the next offline launch.
            jsonObjReq.a(true);
            AppController.getInstance().addToRequestQueue(jsonObjReq);

        }

    }

    /**
     * Expects {"status":"true","data":"{...}"}, where data is itself a JSON string with vNo, mvNo
     * and applink.
     */
    public void handleVersionResponse(JSONObject response){
        Log.d("------onResponse", response.toString());
        try {
            JSONObject jsonResponse = new JSONObject(response.toString());
            // Any status other than the string "true" shows the server message, or a default one,
            // and never leaves this screen.
            if(jsonResponse.optString("status").equals("true")) {


                String data = jsonResponse.getString("data");
                JSONObject dataObject = new JSONObject(data);
                final String versionNo = dataObject.getString("vNo");
                String minversion = dataObject.getString("mvNo");
                final String applilnk = dataObject.getString("applink");

                // version code of this build of the app
                int versionCode = 23;

                // Below the minimum version: the dialog cannot be cancelled and only offers the
                // store link, so the user never reaches MainActivity.
                if (versionCode < Integer.valueOf(minversion)) {
                    d.a_2 builder = new d.a_2(Store_HomeActivity.this);
                    builder.a("Update Required");
                    builder.a(false);
                    builder.b("You are using older version. A new version of this app is available on play store. Please update the app.");
                    builder.a("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface alertDialog, int which) {
                            alertDialog.dismiss();
                            Intent gotoplaystore = new Intent(Intent.ACTION_VIEW);
                            gotoplaystore.setData(Uri.parse(applilnk));
                            startActivity(gotoplaystore);
                        }
                    });
                    final d dialog = builder.b();
                    // Skips showing while the activity is finishing, which would fail on a dead
                    // window.
                    if (!isFinishing() && !dialog.isShowing()) {
                        builder.c();
                    }

                } else {
                    // Example: build 23, mvNo 20 and vNo 25 gives this optional prompt, while vNo
                    // 23 or lower goes straight on.
                    if (versionCode >= Integer.valueOf(minversion) && versionCode < Integer.valueOf(versionNo)) {
                        d.a_2 builder = new d.a_2(Store_HomeActivity.this);
                        builder.a("Update Available");
                        builder.a(false);
                        builder.b("You are using older version. A new version of this app is available on play store. If you choose not to update the app now then new features may not work.\n\nDo you want to update the app?");
                        builder.a("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface alertDialog, int which) {
                                alertDialog.dismiss();
                                Intent gotoplaystore = new Intent(Intent.ACTION_VIEW);
                                gotoplaystore.setData(Uri.parse(applilnk));
                                startActivity(gotoplaystore);

                            }
                        });
                        builder.b("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface alertDialog, int which) {
                                alertDialog.dismiss();
                                // The 2000 ms delay matches the no-update path, so both routes
                                // reach MainActivity after the same pause.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent mainIntent = new Intent(Store_HomeActivity.this, MainActivity.class);
                                        // Clearing the task removes this screen from the back
                                        // stack, so Back from MainActivity does not return here.
                                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        mainIntent.putExtra("login", loginExtra);
                                        startActivity(mainIntent);
                                        finish();

                                    }
                                }, 2000);

                            }
                        });
                        final d dialog = builder.b();
                        if (!isFinishing() && !dialog.isShowing()) {
                            builder.c();
                        }

                    } else {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent mainIntent = new Intent(Store_HomeActivity.this, MainActivity.class);
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mainIntent.putExtra("login", loginExtra);
                                startActivity(mainIntent);
                                finish();
                            }
                        }, 2000);
                    }
                }
            } else {
                AppUtils.showAlert("Error",response.optString("message","Something went wrong"),this);

            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }


}
