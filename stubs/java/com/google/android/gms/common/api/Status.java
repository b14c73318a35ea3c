package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status (play-services-basement): the outcome of a call, a
 * code and a message (what PlaceAutocomplete.getStatus gives back on an error).
 */
public final class Status {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", resolution=null, message=" + statusMessage + "}";
    }
}
