package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (com.google.firebase:firebase-iid): the served class fetches
 * its token from Google's servers through Google Play services, neither of which can be reached
 * here, so this one issues the registration token itself, once per process, and gives it on every
 * later call.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The push registration token, issued on the first call. */
    public synchronized String getToken() {
        // Never null in this stub; the real getToken gives null until a token is available.
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
