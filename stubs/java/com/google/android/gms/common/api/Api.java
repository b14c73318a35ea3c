package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (play-services-base, which needs Google Play services on
 * the device to connect): names a service a GoogleApiClient connects to.
 */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
