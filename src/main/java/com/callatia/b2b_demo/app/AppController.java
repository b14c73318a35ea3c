/*
 * Sets up process-wide services when the app starts and hands them out through a static reference
 * to the single Application object. onCreate stores that reference, then starts Fresco,
 * initializes Parse, subscribes to two push channels, saves the Parse installation and sets a
 * default font, in that order. Network calls go through addToRequestQueue, which tags each request
 * and feeds it to a Volley queue built on first use; getImageLoader reuses that same queue. The
 * public static fields hold the last looked-up location for other screens to read and write.
 */
package com.callatia.b2b_demo.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.Util.BitmapLruCache;
import com.callatia.s244_myfamilymart.R;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class AppController extends Application {

    /**
     * Every request passed through addToRequestQueue gets this tag, the string "AppController".
     */
    public static final String TAG = AppController.class.getSimpleName();

    /**
     * The last location looked up: its address text, its parts and its coordinates. They start as
     * empty strings and zero coordinates until the location screens assign them.
     */
    public  static  String addressLine="";
    public  static  String currentAddress="";
    public  static  String postalCode="";
    public  static String subLocality="";
    public  static String locality="";
    public static String adminArea = "";
    public static double latitude = 0;
    public static double longitude = 0;

    File cacheDir = null;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    AppUtils appUtils;

    /**
     * Assigned at the start of onCreate, so getInstance returns null to any caller that runs
     * earlier.
     */
    private static AppController instance;

    public static synchronized AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes kept in secondary dex files can be loaded by everything
        // set up afterwards.
        MultiDex.install(this);
    }
    /**
     * Builds the queue only on the first call, from a disk cache in the volley folder of the app
     * cache directory and a HurlStack-backed network, then starts it; later calls return that same
     * queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {

            cacheDir = new File(getApplicationContext().getCacheDir(), "volley");
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            // 16 * 1024 * 1024 = 16,777,216 bytes, the size limit of the on-disk response cache.
            int DISK_CACHE_SIZE = 16 * 1024 * 1024;
            DiskBasedCache cache = new DiskBasedCache(cacheDir, DISK_CACHE_SIZE);
            BasicNetwork network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            // start() launches the dispatcher threads; requests added to a queue that was never
            // started would never be sent.
            requestQueue.start();
        }

        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        // Called for its side effect: the loader below reads the requestQueue field directly, so
        // the queue must exist first.
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(this.requestQueue,
                    new BitmapLruCache());
        }
        return this.imageLoader;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        appUtils = new AppUtils();

        Fresco.initialize(this);
        // Parse must be initialized before the push subscriptions and installation save below,
        // which all depend on it.
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

        // Runs in the background; the callback only logs success or the exception, and the second
        // channel is handled the same way.
        ParsePush.subscribeInBackground("CallaTia", new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.d("From ParseApplication", "successfully subscribed to the broadcast channel.");
                } else {
                    Log.e("From ParseApplication", "failed to subscribe for push", e);
                }
            }
        });

        ParsePush.subscribeInBackground("Test", new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.d("From ParseApplication", "successfully subscribed to the broadcast channel.");
                } else {
                    Log.e("From ParseApplication", "failed to subscribe for push", e);
                }
            }
        });

        ParseInstallation.getCurrentInstallation().saveInBackground();

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSans-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
    }


}
