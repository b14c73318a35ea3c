package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id (com.google.firebase:firebase-iid): the push token comes
 * from Google's servers through Google Play services, neither of which can be reached here, so no
 * token is ever fetched and getToken gives null, as the real class does before its first fetch.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The push token; null, since none can be fetched here. */
    public String getToken() {
        return null;
    }
}
