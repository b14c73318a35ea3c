/*
 * Turns each incoming Firebase message into a notification. handleIntent reads the "title" and
 * "message" extras and puts them on an intent for MainActivity. It passes that intent, with an
 * empty image URL, to NotificationHelper, which decides how to post it. onMessageReceived only
 * logs.
 */
package com.callatia.b2b_demo.Push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.callatia.b2b_demo.Activity.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final int notificationId = (int) System.currentTimeMillis();

    private NotificationHelper notificationHelper;
    private Intent i;

    private void showNotification(Context ctx, String title, String message, Intent i, String Imageurl)
    {
        notificationHelper = new NotificationHelper(ctx);
        // setFlags replaces any flags already set, so the tap launches MainActivity with only
        // NEW_TASK and CLEAR_TASK, clearing the existing task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotification(title, message, i,Imageurl);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d("FCM Service", "From: " + message.getFrom());

        if (message.getNotification() != null)
        {
            Log.d("FCM Service","Message Notification Body: " + message.getNotification().getBody());
        }
        if (message.getData().size() > 0)
        {
            Log.d("FCM Service","Message data payload: " + message.getData());
        }
    }

    /**
     * super.handleIntent keeps the normal dispatch to onMessageReceived; the notification is then
     * built here from the raw intent extras.
     */
    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);

        i = intent;

        String title, message, imageurl="";
        Object messageValue = intent.getExtras().get("message");
        // A missing extra becomes null rather than the text "null"; a null message makes
        // NotificationHelper post nothing.
        message = messageValue == null ? null : messageValue.toString();
        Object titleValue = intent.getExtras().get("title");
        title = titleValue == null ? null : titleValue.toString();
        Intent i = new Intent(this, MainActivity.class);
        Log.d("FCM Service","Message " + message);
        Log.d("FCM Service","Title " + title);
        i.putExtra("message", message);
        i.putExtra("title", title);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The empty image URL is shorter than three characters, so NotificationHelper takes its
        // plain text-notification path.
        showNotification(this, title, message, i, imageurl);
    }
}
