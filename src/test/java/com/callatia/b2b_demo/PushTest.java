/*
 * Tests push handling under Robolectric against a local ShopServer that is started once for the
 * whole class. Firebase events reach the app by resolving the service its manifest declares for
 * the event's action and starting that service. Posted notifications are read from the shadow
 * NotificationManager. channels() reads the server's shared JSON state under that state's lock,
 * and waitFor polls it until the installation's channels match.
 */
package com.callatia.b2b_demo;

import static com.callatia.b2b_demo.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Push.NotificationHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.parse.ParseInstallation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.ShopServer;

/** Push: a Firebase message posts a notification that opens MainActivity; token refresh; Parse channels. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Shared by every test in the class; it is set in startServer and stopped only after the last
     * test has run.
     */
    private static ShopServer server;

    /** Up before each test's app starts, since the app's start saves its Parse installation. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new ShopServer(ShopServer.loadData());
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after all tests, so every test in the class runs against the same server.
        server.stop();
    }

    /** Starts the app's service that the manifest declares for a Firebase event, as the SDK does. */
    @SuppressWarnings("unchecked")
    private static void deliver(Intent event) throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // The action is matched only against services in the app's own package; resolveService
        // returns null when none matches, and reading serviceInfo then throws a
        // NullPointerException.
        String name = app.getPackageManager().resolveService(new Intent(event.getAction())
                .setPackage(app.getPackageName()), 0).serviceInfo.name;
        // create() runs the service's onCreate, then startCommand(0, 1) hands it the event with
        // flags 0 and start id 1.
        Robolectric.buildService((Class<? extends Service>) Class.forName(name), event).create().startCommand(0, 1);
    }

    private static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    @Test
    public void pushMessageNotifiesAndItsTapShowsTheMessageInMainActivity() throws Exception {
        // The title and message extras feed the assertions below: the title must become the
        // notification's title, and the message must reach MainActivity's dialog.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "123")
                .putExtra("title", "Offer").putExtra("message", "10% off on snacks today"));
        // Exactly one notification must be posted, on default_channel_id, and that channel must
        // also have been created.
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("default_channel_id", posted.get(0).getChannelId());
        assertNotNull(notifications().getNotificationChannel("default_channel_id"));
        assertEquals("Offer", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // getSavedIntent unwraps the PendingIntent the notification fires on a tap; launching
        // MainActivity with it shows the dialog checked below.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("10% off on snacks today", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void pushWithAnImageIsPostedOnceTheServersImageIsFetched() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Calls the helper directly with an image URL on the stub server, with no Firebase event
        // involved.
        Intent tap = new Intent(app, MainActivity.class).putExtra("title", "New arrivals").putExtra("message", "See the new range");
        new NotificationHelper(app).showNotification("New arrivals", "See the new range", tap,
                "http://127.0.0.1:" + ShopServer.PORT + "/web/offer.png");
        // The notification is posted asynchronously here, so the test polls until one is present.
        waitFor(() -> shadowOf(notifications()).size() == 1);
        Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("default_channel_id", posted.getChannelId());
        assertEquals("New arrivals", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("title"));
    }

    @Test
    public void tokenRefreshLogsTheIssuedToken() throws Exception {
        // After the refresh event, the service's log under tag FirebaseIDService must contain
        // "Refreshed token: " followed by the token Firebase now reports.
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(ShadowLog.getLogsForTag("FirebaseIDService").stream()
                .anyMatch(log -> log.msg.equals("Refreshed token: " + token)));
    }

    @Test
    public void startSavesTheInstallationSubscribedToBothChannels() throws Exception {
        // No action is taken here, because the app's start saves the installation; the test only
        // waits, and the exact Set.equals check means a missing or extra channel keeps it waiting.
        String id = ParseInstallation.getCurrentInstallation().getInstallationId();
        waitFor(() -> channels(id).equals(Set.of("CallaTia", "Test")));
    }

    /** The channels the server holds for an installation. */
    private static Set<String> channels(String installationId) {
        // Gathers channels from every installation with a matching installationId; duplicates
        // collapse in the set, and an installation without a channels array adds nothing.
        Set<String> channels = new HashSet<>();
        try {
            // The read holds the state object's lock, so code that changes the state under that
            // same lock cannot change it midway.
            synchronized (server.state()) {
                JSONArray installations = server.state().getJSONObject("push").getJSONArray("installations");
                for (int i = 0; i < installations.length(); i++) {
                    JSONObject installation = installations.getJSONObject(i);
                    JSONArray list = installation.optJSONArray("channels");
                    // The id and null checks sit in the loop condition, so the body never runs for
                    // another installation or for a missing list.
                    for (int j = 0; list != null && installation.optString("installationId").equals(installationId) && j < list.length(); j++) {
                        channels.add(list.getString(j));
                    }
                }
            }
        } catch (JSONException e) {
            // getJSONObject and getJSONArray throw when push or installations is absent; the
            // checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return channels;
    }
}
