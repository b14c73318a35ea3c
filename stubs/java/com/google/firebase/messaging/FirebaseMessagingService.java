package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's message service: the served class takes its messages only from Google
 * Play services' broadcast, which can't be had here. A start of the app's subclass (action
 * com.google.firebase.MESSAGING_EVENT in the manifest) with a message intent hands that intent to
 * handleIntent, which gives the message to onMessageReceived.
 */
public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void handleIntent(Intent intent) {
        onMessageReceived(new RemoteMessage(intent.getExtras()));
    }

    /** Called with each message received. */
    public void onMessageReceived(RemoteMessage message) {
    }
}
