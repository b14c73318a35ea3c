package com.callatia.b2b_demo.Util;

import android.content.Context;

/**
 * Answers the screens' two questions before they load: is the device online, and is a supplier
 * (store) chosen.
 */
public class ConnectivityChecker {
    private final Context context;

    public ConnectivityChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        return AppUtils.isNetworkAvailable(context);
    }

    public boolean isStoreSelected() {
        // An empty store number means no store is chosen; the shared static field is read on every
        // call.
        return !AppConstants.storeNo.isEmpty();
    }
}
