/*
 * Drives MainActivity under Robolectric against a local stub shop server, opening drawer items and
 * checking the screens, texts, dialogs and started intents they produce. Each test gets a fresh
 * server seeded from the data file and a freshly set-up activity, and the server is stopped
 * afterwards. Where the server supplies a value, the expected value is read back from the server's
 * state rather than written into the test. The open and screen helpers flush pending fragment
 * transactions so the fragment in the frame can be checked at once, and logIn chains them with
 * waitFor for the steps that finish asynchronously.
 */
package com.callatia.b2b_demo;

import static com.callatia.b2b_demo.LoginTest.alert;
import static com.callatia.b2b_demo.LoginTest.dialogMessage;
import static com.callatia.b2b_demo.StartTest.visibleItems;
import static com.callatia.b2b_demo.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Activity.ViewPdfActivity;
import com.callatia.b2b_demo.fragment.AboutFragment;
import com.callatia.b2b_demo.fragment.CategoryFragment;
import com.callatia.b2b_demo.fragment.FeedbackFragment;
import com.callatia.b2b_demo.fragment.LicensesFragment;
import com.callatia.b2b_demo.fragment.LoginFragment;
import com.callatia.s244_myfamilymart.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import stubserver.ShopServer;

/** The info and support screens, opened from MainActivity's drawer against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    private ShopServer server;
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        server = new ShopServer(ShopServer.loadData());
        server.start();
        // setup() takes the activity through create, start and resume, so its views and drawer
        // exist before any test looks them up.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("login", "")).setup().get();
    }

    @After
    public void stopServer() {
        // This runs even when a test fails, so no server from one test is left running into the
        // next.
        server.stop();
    }

    private NavigationView drawer() {
        return (NavigationView) main.findViewById(R.id.navigation_view);
    }

    private void open(int drawerItem) {
        // Calls the activity's selection handler directly instead of tapping the drawer. Executing
        // pending transactions afterwards makes the new fragment findable straight away.
        main.onNavigationItemSelected(drawer().getMenu().findItem(drawerItem));
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private Fragment screen() {
        // A click may only have queued a fragment transaction. Without this flush,
        // findFragmentById could still return the previous screen.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void logIn() throws Exception {
        open(R.id.login);
        // Both screen changes in logIn are awaited rather than asserted because they may arrive
        // after the click returns.
        waitFor(() -> screen() instanceof LoginFragment);
        ((EditText) main.findViewById(R.id.etnumber)).setText("9876543210");
        ((EditText) main.findViewById(R.id.etpassword)).setText("1234");
        // The number and password must match a customer in the seeded data. The feedback test
        // later expects that customer's number, C101, in the stored record.
        main.findViewById(R.id.Login_btn).performClick();
        waitFor(() -> screen() instanceof CategoryFragment);
    }

    @Test
    public void aboutShowsTheVersionAndContactTheNumberInTheIconFont() throws Exception {
        open(R.id.aboutapp);
        assertTrue(screen() instanceof AboutFragment);
        assertEquals("About App", text(R.id.fm_tv));
        assertEquals("01.023.0001", text(R.id.VersionName_tv));
        assertEquals("About App", text(R.id.toolbar_title));

        // Contact reuses the About screen's fm_tv and VersionName_tv views, so the same ids now
        // carry the contact heading and number.
        open(R.id.contact);
        assertEquals("Contact Us", text(R.id.fm_tv));
        assertEquals(main.getString(R.string.CONTACTNO), text(R.id.VersionName_tv));
        // Comparing typefaces checks that the number got a different font from the heading,
        // without depending on which font that is.
        assertNotEquals(((TextView) main.findViewById(R.id.fm_tv)).getTypeface(),
                ((TextView) main.findViewById(R.id.VersionName_tv)).getTypeface());

        // The licenses link is still present on the contact screen and leads to the same
        // LicensesFragment.
        main.findViewById(R.id.licenses_tv).performClick();
        assertTrue(screen() instanceof LicensesFragment);
    }

    @Test
    public void licencesAreListedFromTheServerAndARowOpensItsLink() throws Exception {
        open(R.id.aboutapp);
        main.findViewById(R.id.licenses_tv).performClick();
        waitFor(() -> screen() instanceof LicensesFragment);
        ListView list = (ListView) main.findViewById(R.id.licenses_lv);
        // The adapter is awaited before rows are counted because it appears only after the project
        // list has loaded.
        waitFor(() -> list.getAdapter() != null);
        JSONArray projects = server.state().getJSONObject("info").getJSONArray("projects");
        assertEquals(projects.length(), list.getAdapter().getCount());
        // Passing a null convertView to getView inflates row 1 directly, so the check does not
        // need the ListView to have laid out its children. Using index 1 rather than 0 catches an
        // adapter that repeats the first project.
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.Project_Name_tv);
        assertEquals(projects.getJSONObject(1).getString("Project_Name"), row.getText().toString());
        assertEquals(main.getString(R.string.license), text(R.id.toolbar_title));

        // performItemClick with position 1 and id 1 fires the item listener without a layout pass.
        // The Robolectric shadow records the started intent instead of launching a browser.
        list.performItemClick(null, 1, 1);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(projects.getJSONObject(1).getString("License_Link"), browser.getDataString());
    }

    @Test
    public void customerServiceShowsTheServersNumber() throws Exception {
        open(R.id.customerservice);
        // The number field is empty until the server's answer arrives, so its text is awaited
        // before comparing.
        waitFor(() -> !text(R.id.txtnumber1).isEmpty());
        assertEquals(server.state().getJSONObject("info").getString("contactNo"), text(R.id.txtnumber1));
        assertEquals("Customer Service", text(R.id.toolbar_title));
    }

    /**
     * The spinner position is the feedback type. In these tests, position 2 is stored as
     * "Suggestion" and position 0 yields the "choose the type" prompt, so 0 acts as no choice.
     */
    private void sendFeedback(int type, String title, String description) {
        ((Spinner) main.findViewById(R.id.sp_category)).setSelection(type);
        ((EditText) main.findViewById(R.id.ettitle)).setText(title);
        ((EditText) main.findViewById(R.id.etdescription)).setText(description);
        main.findViewById(R.id.btnfeedback).performClick();
    }

    @Test
    public void feedbackIsRecordedThenTheHomeScreenReturns() throws Exception {
        logIn();
        // visibleItems lists the drawer's visible menu ids. After login, these three items must be
        // among them.
        assertTrue(visibleItems(drawer().getMenu()).containsAll(List.of(R.id.feedback, R.id.contact, R.id.customerservice)));
        open(R.id.feedback);
        assertTrue(screen() instanceof FeedbackFragment);
        sendFeedback(2, "Faster delivery", "Please deliver before 10 am.");
        waitFor(() -> dialogMessage() != null);
        assertEquals("Success", ((TextView) alert().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // Index 0 assumes the seeded feedback array starts empty, as the validation test's
        // length-0 check also relies on.
        JSONObject record = server.state().getJSONArray("feedback").getJSONObject(0);
        assertEquals("C101", record.getString("Cust_No"));
        assertEquals("Suggestion", record.getString("Type"));
        assertEquals("Faster delivery", record.getString("Title"));
        assertEquals("Please deliver before 10 am.", record.getString("Message"));

        // Confirming the success dialog is what returns the app to the category home screen.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen() instanceof CategoryFragment);
    }

    @Test
    public void feedbackNeedsATitleADescriptionAndAType() throws Exception {
        open(R.id.feedback);
        // The title and description messages are asserted right after the click with no wait. Each
        // alert is dismissed before the next submit.
        sendFeedback(1, "", "Late delivery");
        assertEquals("Title cannot be empty", dialogMessage());
        alert().dismiss();
        sendFeedback(1, "Late", "");
        assertEquals("Description cannot be empty", dialogMessage());
        alert().dismiss();

        sendFeedback(0, "Late", "Late delivery");
        // Unlike the two checks above, the type message is awaited before it is read.
        waitFor(() -> dialogMessage() != null);
        assertEquals("Please choose the type of your feedback.", dialogMessage());
        // None of the three rejected submissions may reach the server's feedback list.
        assertEquals(0, server.state().getJSONArray("feedback").length());
        assertTrue(screen() instanceof FeedbackFragment);
    }

    @Test
    public void webPagesLoadFromTheServer() throws Exception {
        // items[i] pairs with titles[i]. The ampersand is written escaped, as it appears in the
        // served HTML.
        int[] items = {R.id.terms_condn, R.id.aboutus, R.id.successstories, R.id.deliverycharge};
        String[] titles = {"<title>Terms &amp; Conditions</title>", "<title>About Us</title>",
                "<title>Success Stories</title>", "<title>Delivery Charges</title>"};
        for (int i = 0; i < items.length; i++) {
            open(items[i]);
            // These items start an activity rather than swapping the fragment. Its class is loaded
            // by name from the intent, so the loop works whatever activity each item targets.
            Intent intent = shadowOf(main).getNextStartedActivity();
            android.app.Activity page = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent).setup().get();
            // The shadow WebView only records the URL it was asked to load. The test then fetches
            // that URL itself to prove the server serves it, and passes the URL as the assertion
            // message so a failure names the page.
            String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(url, 200, connection.getResponseCode());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            connection.getInputStream().transferTo(body);
            assertTrue(url, body.toString("UTF-8").contains(titles[i]));
        }
    }

    /**
     * The viewer gets the whole PDF the server holds. Its pages are drawn by Android's native PDF
     * engine, which Robolectric lacks, so here the viewer shows the document's size instead.
     */
    @Test
    public void productPdfIsFetchedAndHandedToTheViewer() throws Exception {
        String link = server.state().getJSONObject("products").getJSONArray("S1").getJSONObject(0).getString("product_pdf");
        ViewPdfActivity viewer = Robolectric.buildActivity(ViewPdfActivity.class,
                new Intent().putExtra("pdf_link", link)).setup().get();
        // Three nested getChildAt(0) calls reach the container that holds the rendered pages
        // inside pdfView.
        ViewGroup pages = (ViewGroup) ((ViewGroup) ((ViewGroup) viewer.findViewById(R.id.pdfView)).getChildAt(0)).getChildAt(0);
        waitFor(() -> pages.getChildCount() > 0);
        // The expected size comes from the stub server's file on disk, resolved against the test's
        // working directory.
        long size = new File("stubs/server/web/pdf/" + link).length();
        assertEquals("This PDF (" + size + " bytes) cannot be shown here.", ((TextView) pages.getChildAt(0)).getText().toString());
    }
}
