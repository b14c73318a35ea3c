/*
 * Posts a notification for a pushed title and message, and returns early when the message is
 * empty. An image URL longer than two characters hands the work to NotificationImageTask, which
 * fetches the picture on a worker thread and posts from onPostExecute; anything shorter posts a
 * big-text notification at once. Both paths create the "default_channel_id" channel on Android O
 * and later when it is missing. Both use a millisecond-derived notification id and a PendingIntent
 * built from the intent field. The Context constructor must be used, because every posting path
 * reads context.
 */
package com.callatia.b2b_demo.Push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.callatia.b2b_demo.Activity.Store_HomeActivity;
import com.callatia.s244_myfamilymart.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NotificationHelper{

    private Context context;
    private String tag = NotificationHelper.class.getSimpleName();
    /**
     * Set by showNotification before the image task starts; the inner task reads this field for
     * its tap action, so a later call on the same helper changes which intent a pending task uses.
     */
    public Intent intent;
    int count = 0;


    // Constructor for no parameter
    public NotificationHelper(){ }

    // constructor with context as parameter
    public NotificationHelper(Context context){
        this.context = context;
    }

    // Show Notification when push comes
    public void showNotification(final String title, final String message, final Intent intent, String Imageurl){

        this.intent = intent; //the intent passed in from MyFirebaseMessagingService
        final PendingIntent resultingPendingIntent;
        final NotificationManager notificationManager;
        final Notification notification;
        int smallIconId;

        // Casting the millisecond clock to int keeps its low 32 bits, so the id may be negative;
        // posts made in different milliseconds get different ids and do not replace each other.
        int notificationId = (int) System.currentTimeMillis();

        if(TextUtils.isEmpty(message)){
            return;
        }

        // Imageurl must not be null: both this log call and the length check below dereference it.
        Log.d("Imageurl",Imageurl);
        // An empty string, as sent by MyFirebaseMessagingService, or any value of two characters
        // or fewer takes the immediate path.
        if(Imageurl.length()>2) {

            NotificationImageTask notify = new NotificationImageTask(context, title, message, Imageurl);
            notify.execute();
        }
        else {
            // Creating the notification icon with the preloaded images
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // getIdentifier returns 0 when no drawable of that name exists; below Lollipop 0
                // is forced, and the next line turns 0 into the cart drawable.
                smallIconId = context.getResources().getIdentifier("ic_stat_name", "drawable", context.getPackageName());
            } else {
                smallIconId = 0;
            }
            // Check whether there is icon or NOT. If the small icon doesn't exist, then it will go with default image
            smallIconId = smallIconId == 0 ? R.drawable.cart : smallIconId;

            // The notification id doubles as the request code, and FLAG_CANCEL_CURRENT replaces
            // any earlier PendingIntent with the same code, so a tap delivers this intent's
            // current extras.
            resultingPendingIntent = PendingIntent.getActivity(this.context, notificationId,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // style the notification for big content
            NotificationCompat.InboxStyle bigTextStyle = new NotificationCompat.InboxStyle();

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating or updating existing channel
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                // The channel is created only when absent; Android keeps an existing channel's
                // light, vibration and importance, so changing these values later does not affect
                // a channel already created.
                NotificationChannel channel = notificationManager.getNotificationChannel("default_channel_id");

                if(channel == null) {
                    channel = new NotificationChannel(
                            "default_channel_id",                      // Channel ID
                            "Default Channel",                      // Channel description
                            NotificationManager.IMPORTANCE_HIGH      // Channel importance
                    );
                    // Configure the notification channel.
                    channel.setLightColor(Color.GREEN);
                    channel.enableVibration(true);
                    notificationManager.createNotificationChannel(channel);
                }
            }
            // The BigTextStyle set last is the one kept, so the expanded notification shows the
            // whole message; on Android O and later, sound and vibration follow the channel's
            // settings.
            notification = new NotificationCompat.Builder(context, "default_channel_id")
                    .setSmallIcon(smallIconId).setTicker(title).setWhen(0L)
                    .setAutoCancel(true).setContentTitle(title).setStyle(bigTextStyle).setContentIntent(resultingPendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(),
                            R.mipmap.ic_launcher)).setContentText(message).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).build();

            // finally fire the notification
            notificationManager.notify(notificationId, notification);
        }
    }


    /**
     * Keeps its own copies of the context and texts, but reads the tap intent from the enclosing
     * helper's intent field when it posts.
     */
    public class NotificationImageTask extends AsyncTask<String, Integer, Bitmap> {

        private Context context;
        private String title;
        private String message;
        private String imageUrl;

        public NotificationImageTask(Context context, String title, String message, String imageUrl) {
            this.context = context;
            this.title = title;
            this.message = message;
            this.imageUrl = imageUrl;
        }

        /**
         * The varargs are ignored and imageUrl is used; a bad URL, an I/O failure or data
         * BitmapFactory cannot decode all yield null.
         */
        protected Bitmap downloadBitmap(String... params) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(this.imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap b = BitmapFactory.decodeStream(input);
                return b;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }


        protected void showBigPictureNotification(Bitmap result) {
            int icon;
            // A fresh id per post, as in showNotification, so image notifications do not replace
            // each other unless posted in the same millisecond.
            int notificationId = (int) System.currentTimeMillis();
            super.onPostExecute(result);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                icon = context.getResources().getIdentifier("ic_stat_name", "drawable", context.getPackageName());
            }else
            {
                icon = 0;
            }
            icon = icon == 0 ? R.drawable.cart : icon;
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(title);
            bigPictureStyle.setSummaryText(message);
            bigPictureStyle.bigPicture(result);
            Intent hadabintent = new Intent(this.context, Store_HomeActivity.class);
            // The tap action uses the enclosing helper's intent, with the id as request code and
            // FLAG_CANCEL_CURRENT, as on the plain path.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.context);
            stackBuilder.addParentStack(Store_HomeActivity.class);
            stackBuilder.addNextIntent(hadabintent);

            // The notification is posted whether or not the download succeeded, so a null result
            // still yields a text notification.
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating or updating existing channel
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel channel = nm.getNotificationChannel("default_channel_id");

                if(channel == null) {
                    channel = new NotificationChannel(
                            "default_channel_id",                      // Channel ID
                            "Default Channel",                      // Channel description
                            NotificationManager.IMPORTANCE_HIGH      // Channel importance
                    );
                    // Configure the notification channel.
                    channel.setLightColor(Color.GREEN);
                    channel.enableVibration(true);
                    nm.createNotificationChannel(channel);
                }
            }
            //Set the notification content for the notificaion builder
            Notification notification = new NotificationCompat.Builder(context, "default_channel_id")
                    .setSmallIcon(icon).setTicker(title).setWhen(0L)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
            R.mipmap.ic_launcher)).setAutoCancel(true).setContentIntent(pendingIntent).setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).build();

            //Send the notification
            nm.notify(notificationId, notification);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Network access runs here on AsyncTask's worker thread, off the main thread.
            return downloadBitmap(strings);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Called on the main thread with the bitmap, or null, once doInBackground returns.
            showBigPictureNotification(result);
        }
    }
}
