/*
 * Checks the launcher's start path. Per test, a stub server is given a latest and a minimum
 * version for the app's version check, and the tests assert which dialog or next activity follows,
 * online, offline or with no server. The class also holds the shared polling and list-reading
 * helpers that the other test classes import.
 */
package com.callatia.b2b_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.ChooseDeliveryLocationActivity;
import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Activity.Store_HomeActivity;
import com.callatia.b2b_demo.app.AppController;
import com.callatia.b2b_demo.fragment.LoginFragment;
import com.callatia.s244_myfamilymart.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ShopServer;

/** The start: the launcher's version gate against the replacement server, and MainActivity (after the delivery-location screen). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Stays null in the test that never starts a server.
     */
    private ShopServer server;

    private void startServer(String vNo, String mvNo) throws Exception {
        JSONObject data = ShopServer.loadData();
        // vNo is the latest version and mvNo the minimum, as the tests show. The pair 23/20 opens
        // directly, 25/20 offers an update, and 30/24 requires one.
        data.getJSONObject("app").put("vNo", vNo).put("mvNo", mvNo);
        server = new ShopServer(data);
        server.start();
    }

    @After
    public void stopServer() {
        // The unreachable-server test starts no server, hence the check.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Polls a condition for up to 10 seconds. Between checks it runs the main looper's due tasks
     * and sleeps 20 ms, so work posted to the main thread, such as network answers, gets run.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition met at the deadline passes. Any other
        // outcome ends the test with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The URLs of the app's requests that finish (answered, failed or cancelled) from now on. */
    static List<String> finishedRequests() {
        // A synchronized list, since the listener adds to it while tests read it through waitFor.
        List<String> urls = Collections.synchronizedList(new ArrayList<>());
        // Only requests that finish after this registration are recorded, so call it before the
        // action whose request is awaited.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> urls.add(request.getUrl()));
        return urls;
    }

    /** The texts of one view id in each row of a list, its headers and footers aside. */
    static List<String> rows(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<>();
        // A null list or a null adapter yields an empty result.
        ListAdapter adapter = list == null ? null : (ListAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Skips header and footer positions, which a wrapping adapter reports with this view
            // type.
            if (adapter.getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                // Each row gets a freshly built view with no convertView, so rows off screen are
                // read too. Every row must hold a TextView with the given id.
                texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
            }
        }
        return texts;
    }

    private static Store_HomeActivity launch() {
        // A first activity is set up only to reach a PackageManager for the app's launch intent.
        Intent launcher = Robolectric.setupActivity(Store_HomeActivity.class).getPackageManager()
                .getLaunchIntentForPackage("com.callatia.s244_myfamilymart");
        // The activity under test is then started from that intent, as the launcher would start
        // it.
        return Robolectric.buildActivity(Store_HomeActivity.class, launcher).setup().get();
    }

    static List<Integer> visibleItems(Menu menu) {
        List<Integer> ids = new ArrayList<>();
        // Only top-level items are visited, in menu order.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                ids.add(menu.getItem(i).getItemId());
            }
        }
        return ids;
    }

    @Test
    public void currentVersionOpensMainActivityAsGuest() throws Exception {
        startServer("23", "20");
        Store_HomeActivity home = launch();
        // Waits until the launcher has either scheduled its delayed move on or already started the
        // next activity. The next line then runs 2 seconds of scheduled time.
        waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0
                || shadowOf(home).peekNextStartedActivity() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChooseDeliveryLocationActivity.class.getName(), next.getComponent().getClassName());
        // An empty login extra marks a guest start.
        assertEquals("", next.getStringExtra("login"));

        // MainActivity is built from the same intent the launcher sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof LoginFragment);
        assertEquals("Login", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        Menu drawer = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        // A guest sees only the login, ActiveUser and terms entries.
        assertEquals(List.of(R.id.login, R.id.ActiveUser, R.id.terms_condn), visibleItems(drawer));
    }

    @Test
    public void versionBelowMinimumBlocksTheApp() throws Exception {
        startServer("30", "24");
        Store_HomeActivity home = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(android.R.id.message));
        assertEquals("Update Required", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // Even after 5 seconds nothing has been started, so the app stays blocked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void newerVersionOffersAnUpdateThatCanBeDeclined() throws Exception {
        startServer("25", "20");
        Store_HomeActivity home = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update Available", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // Declining goes on to the delivery-location screen after the same delay.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ChooseDeliveryLocationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineStartUsesTheLastVersionAnswer() throws Exception {
        startServer("23", "20");
        // Started without the launcher intent. This first run is online, and the second run reuses
        // its version answer.
        Store_HomeActivity online = Robolectric.buildActivity(Store_HomeActivity.class).setup().get();
        waitFor(() -> {
            // Each poll advances the looper 500 ms, so the delayed start can fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(online).peekNextStartedActivity() != null;
        });
        // Takes the first run's started activity off its queue.
        shadowOf(online).getNextStartedActivity();
        ConnectivityManager connectivity = (ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the network info for both mobile and wifi makes the device look offline.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        server.stop();
        Store_HomeActivity offline = Robolectric.buildActivity(Store_HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Offline, the second run still goes on to the delivery-location screen.
        assertEquals(ChooseDeliveryLocationActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServerShowsTheConnectionError() throws Exception {
        // No server is started here, so the version request fails.
        Store_HomeActivity home = launch();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The failure is shown as a toast with the app's NetworkError string.
        assertEquals(home.getString(R.string.NetworkError), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 3 seconds later, the launcher is still open and not finishing.
        assertFalse(home.isFinishing());
    }
}
