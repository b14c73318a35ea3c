package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's token-refresh service: the served class (firebase-iid 21.1.0) no longer
 * calls onTokenRefresh, and the token events come from Google Play services, which can't be had
 * here. A start of the app's subclass (action com.google.firebase.INSTANCE_ID_EVENT in the
 * manifest) is taken as a token refresh.
 */
public class FirebaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Called when a new registration token has been issued. */
    public void onTokenRefresh() {
    }
}
