package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception of the same name (play-services-basement): thrown
 * when Google Play services is missing. The stand-ins here need no Play services, so none throws it.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
