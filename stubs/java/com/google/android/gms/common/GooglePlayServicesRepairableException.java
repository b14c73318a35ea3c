package com.google.android.gms.common;

import android.content.Intent;

/**
 * Stand-in for Google Play services' exception of the same name (play-services-basement): thrown
 * when Google Play services needs an update the user can make. The stand-ins here need no Play
 * services, so none throws it.
 */
public class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;
    private final Intent intent;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message, Intent intent) {
        super(message);
        this.connectionStatusCode = connectionStatusCode;
        this.intent = intent;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
