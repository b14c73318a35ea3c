package com.callatia.b2b_demo.Util;

import android.content.Context;

/**
 * Whether a user is logged in, and the city of the delivery location the user chose.
 */
public class AuthChecker {
    private final Context context;

    public AuthChecker(Context context) {
        this.context = context;
    }

    /**
     * Each call reads the stored session afresh, so a login or logout elsewhere shows at once.
     */
    public boolean isAuthenticated() {
        return new SessionManager(context).isLoggedIn();
    }

    public String getCity() {
        return new AddressStore(context).getCity();
    }
}
