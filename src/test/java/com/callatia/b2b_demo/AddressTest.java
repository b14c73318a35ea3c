/*
 * Robolectric tests that drive the address screens of MainActivity and the delivery-location
 * activities against a ShopServer stub, which is started before each test and stopped after it.
 * The address tests log in through the drawer, act on list rows, dialogs and form fields, and then
 * read the server's address array for C101 to check what was stored. The location tests set up the
 * device instead: the granted permission, provider state, last known fix, geocoder results and
 * place-search result. They then check which activity was started and which location was written
 * to shared preferences.
 */
package com.callatia.b2b_demo;

import static com.callatia.b2b_demo.LoginTest.alert;
import static com.callatia.b2b_demo.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.ChooseDeliveryLocationActivity;
import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Activity.MapActivity;
import com.callatia.b2b_demo.Activity.PickLocationActivity;
import com.callatia.b2b_demo.fragment.AddAddressFragment;
import com.callatia.b2b_demo.fragment.AddressFragment;
import com.callatia.b2b_demo.fragment.AddressPickFragment;
import com.callatia.b2b_demo.fragment.CartFragment;
import com.callatia.b2b_demo.fragment.CategoryFragment;
import com.callatia.s244_myfamilymart.R;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.ShopServer;

/** The customer's addresses (list, default, edit, delete, add) and the delivery-location screens. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    private ShopServer server;
    private MainActivity main;

    /** The device's geocoder, which names the place at a point; the test says what it finds. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static because Robolectric, not the test, creates the shadow instance. Tests fill the
         * list before the app geocodes, and startServer empties it so one test's results do not
         * reach the next.
         */
        static final List<Address> found = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and the maximum and returns every prepared address. It
            // returns a copy, so changes the app makes to the returned list leave found intact.
            return new ArrayList<>(found);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new ShopServer(ShopServer.loadData());
        server.start();
        DeviceGeocoder.found.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void logIn() throws Exception {
        // setup() takes the activity through create, start and resume, so its views can be looked
        // up straight away.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("login", "")).setup().get();
        openDrawerItem(R.id.login);
        ((EditText) main.findViewById(R.id.etnumber)).setText("9876543210");
        ((EditText) main.findViewById(R.id.etpassword)).setText("1234");
        main.findViewById(R.id.Login_btn).performClick();
        // Reaching the category screen shows that the login round trip to the stub server has
        // finished.
        waitFor(() -> screen() instanceof CategoryFragment);
    }

    private void openDrawerItem(int id) {
        // Calls the activity's navigation handler directly with the menu item, the same path a
        // drawer tap takes, without opening the drawer.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(id));
    }

    private Fragment screen() {
        // Pending commits would otherwise leave the previous fragment in the frame, and conditions
        // polled on screen() would lag one transaction behind.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static String dialogText(int id) {
        // Null when no dialog is showing or it has no view with this id, so callers can poll it
        // before a dialog appears.
        TextView text = alert() == null ? null : (TextView) alert().findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    /** The message of the dialog shown, which is then closed with its button. */
    private static String answer(int button) throws Exception {
        waitFor(() -> alert() != null);
        // The message is read before the click, because the button dismisses the dialog.
        String message = dialogText(android.R.id.message);
        alert().getButton(button).performClick();
        // Idling the main looper runs the work the click posted before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private JSONArray saved() throws Exception {
        // Reads the stub server's live state; the result is null when the customer has no address
        // array.
        return server.state().getJSONObject("addresses").optJSONArray("C101");
    }

    private View row(int position) {
        ListView list = (ListView) main.findViewById(R.id.listaddress);
        // Passing no recycled view makes the adapter build a new row, so a row fetched after a
        // change shows the current data and listeners.
        return list.getAdapter().getView(position, null, list);
    }

    private int rows() {
        ListView list = (ListView) main.findViewById(R.id.listaddress);
        // Zero while the list view or its adapter does not exist yet, so waitFor can poll before
        // the screen is drawn.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * The first saved address starts as the default, so its check mark does nothing, while the
     * second one's mark makes that address the default. Editing opens the form prefilled, and
     * deleting asks first. Emptying the server list at the end sends the address item straight to
     * the add form.
     */
    @Test
    public void myAddressesSetTheDefaultEditAndDelete() throws Exception {
        logIn();
        openDrawerItem(R.id.address);
        waitFor(() -> screen() instanceof AddressFragment && rows() == 2);
        assertEquals("Ravi Godown", ((TextView) row(1).findViewById(R.id.txtname)).getText().toString());

        row(0).findViewById(R.id.imcheck).performClick();
        assertEquals(null, alert());
        row(1).findViewById(R.id.imcheck).performClick();
        assertEquals("Default Address set successfully!!!", answer(DialogInterface.BUTTON_NEUTRAL));
        // Setting a default flips the flags on the server: the chosen address gets A and the
        // former default gets I.
        assertEquals("A", saved().getJSONObject(1).getString("def_flag"));
        assertEquals("I", saved().getJSONObject(0).getString("def_flag"));
        waitFor(() -> screen() instanceof AddressFragment && rows() == 2);

        row(0).findViewById(R.id.imedit).performClick();
        waitFor(() -> screen() instanceof AddAddressFragment);
        assertEquals("Ravi Kumar", ((EditText) main.findViewById(R.id.etname)).getText().toString());
        assertEquals("Edit Address", ((TextView) main.findViewById(R.id.btnsubmit)).getText().toString());
        // Waiting until locality is enabled gives the form time to fill the city spinner before it
        // is read.
        waitFor(() -> main.findViewById(R.id.etlocality).isEnabled());
        assertEquals("Mumbai", ((Spinner) main.findViewById(R.id.etcity)).getSelectedItem());
        main.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> screen() instanceof AddressFragment && rows() == 2);

        row(0).findViewById(R.id.imdelete).performClick();
        // The negative answer cancels, so both addresses stay on the server.
        assertEquals("Delete this address?", answer(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(2, saved().length());
        row(0).findViewById(R.id.imdelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows() == 1);
        // The first address was removed, so A2 is now at index 0.
        assertEquals("A2", saved().getJSONObject(0).getString("add_id"));

        // Empties the server's list directly, with no app action, to set up a customer who has no
        // address.
        saved().remove(0);
        openDrawerItem(R.id.address);
        waitFor(() -> screen() instanceof AddAddressFragment);
    }

    /**
     * Each save runs the form's checks in order and shows only the first one that fails, so
     * filling one field at a time walks through every message. Nothing reaches the server until
     * the last save.
     */
    @Test
    public void addFormChecksEachFieldThenStoresTheAddress() throws Exception {
        logIn();
        openDrawerItem(R.id.address);
        waitFor(() -> screen() instanceof AddressFragment);
        main.findViewById(R.id.fabadd).performClick();
        // Three entries in the state spinner show that the state list has arrived.
        waitFor(() -> screen() instanceof AddAddressFragment && ((Spinner) main.findViewById(R.id.etstate)).getCount() == 3);
        Spinner states = (Spinner) main.findViewById(R.id.etstate);
        View save = main.findViewById(R.id.btnsubmit);

        List<String> messages = new ArrayList<>();
        // Each pair holds a field id, kept as text because the array holds strings, and the value
        // typed before the next save. Ab is still refused by the name check; Road has four
        // characters and fails the five-character minimum, while Station Road passes it.
        String[][] steps = {{R.id.etname + "", "Ab"}, {R.id.etname + "", "Ravi Shop 2"}, {R.id.ethouse + "", "7"},
                {R.id.etaddress + "", "Road"}, {R.id.etaddress + "", "Station Road"}};
        save.performClick();
        messages.add(answer(DialogInterface.BUTTON_NEUTRAL));
        for (String[] step : steps) {
            ((EditText) main.findViewById(Integer.parseInt(step[0]))).setText(step[1]);
            save.performClick();
            messages.add(answer(DialogInterface.BUTTON_NEUTRAL));
        }
        // Index 1 is the entry after the spinner's first one; picking it makes the app load that
        // state's cities.
        states.setSelection(1);
        Spinner cities = (Spinner) main.findViewById(R.id.etcity);
        waitFor(() -> cities.getCount() == 3);
        save.performClick();
        messages.add(answer(DialogInterface.BUTTON_NEUTRAL));
        cities.setSelection(1);
        EditText locality = (EditText) main.findViewById(R.id.etlocality);
        waitFor(locality::isEnabled);
        save.performClick();
        messages.add(answer(DialogInterface.BUTTON_NEUTRAL));
        // Nowhere fills the locality, so the checks move on to the pincode; once a pincode is set,
        // the locality is checked against the suggestions and Nowhere is refused.
        locality.setText("Nowhere");
        save.performClick();
        messages.add(answer(DialogInterface.BUTTON_NEUTRAL));
        ((EditText) main.findViewById(R.id.etpincode)).setText("400050");
        save.performClick();
        messages.add(answer(DialogInterface.BUTTON_NEUTRAL));
        String nameError = main.getString(R.string.NameError);
        // Ten messages in all: one for the empty form, five for the typed steps, and four for the
        // spinner, locality and pincode stages.
        assertEquals(List.of(nameError, nameError, "Please enter house/flat no.", "Address at least 5 characters.", "Address at least 5 characters.",
                "Please select State.", "Please select City.", "Please select Locality from suggestions.",
                "Please enter pincode.", "Please select Locality from suggestions."), messages);
        // None of the failed saves stored anything; the customer still has the two addresses from
        // the start.
        assertEquals(2, saved().length());

        locality.setText("Bandra");
        save.performClick();
        assertEquals("Address added successfully.", answer(DialogInterface.BUTTON_POSITIVE));
        JSONObject added = saved().getJSONObject(2);
        assertEquals(List.of("Ravi Shop 2", "Bandra", "MUM", "Mumbai", "MH", "400050", "I"), List.of(added.getString("name"),
                added.getString("locality"), added.getString("city_code"), added.getString("city_name"),
                added.getString("state_code"), added.getString("pincode"), added.getString("def_flag")));
        waitFor(() -> screen() instanceof AddressFragment && rows() == 3);
    }

    /**
     * With the customer's addresses removed, the picker form opens to add one, and a place from
     * the search fills the landmark field. The saved address takes the customer's name and the
     * place's coordinates, is marked A, and the app then moves on to the cart.
     */
    @Test
    public void pickerFormAddsAPlaceThatIsServed() throws Exception {
        logIn();
        server.state().getJSONObject("addresses").remove("C101");
        Intent search = pickPlace(main, () -> {
            Intent args = new Intent().putExtra("addrtype", "delivery");
            main.showFragmentWithArgs(new AddressPickFragment(), args.getExtras());
            // The form is ready once the add view shows and the progress overlay is gone.
            waitFor(() -> screen() instanceof AddressPickFragment
                    && main.findViewById(R.id.AddAddressView).isShown() && !main.findViewById(R.id.progrssbarload).isShown());
            main.findViewById(R.id.etlandmark).performClick();
        });
        // Sending the result back with the same intent lets Robolectric match it to the app's
        // pending request and deliver it to onActivityResult.
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, place("Bandra Kurla Complex", "19.0662", "72.8654"));
        assertEquals("Bandra Kurla Complex", ((EditText) main.findViewById(R.id.et_address)).getText().toString());
        ((EditText) main.findViewById(R.id.ethouse)).setText("Unit 5");
        main.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Address added successfully.", answer(DialogInterface.BUTTON_POSITIVE));
        JSONObject added = saved().getJSONObject(0);
        assertEquals(List.of("Ravi Kumar", "Unit 5", "Bandra Kurla Complex", "19.0662", "72.8654", "A"),
                List.of(added.getString("name"), added.getString("flat_no"), added.getString("landmark"),
                        added.getString("loc_lat"), added.getString("loc_long"), added.getString("def_flag")));
        waitFor(() -> screen() instanceof CartFragment);
    }

    /**
     * Works like Runnable but may throw, because the steps it wraps wait and assert.
     */
    interface Action {
        void run() throws Exception;
    }

    /** Runs the action that opens the place search; the search's intent, as the app started it. */
    private static Intent pickPlace(Activity activity, Action action) throws Exception {
        action.run();
        // Takes the next activity the app started for a result and checks that it is the place
        // search.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlaceAutocompleteActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    /** What the place search gives back once the user has typed a place and its coordinates. */
    private static Intent place(String name, String latitude, String longitude) {
        PlaceAutocompleteActivity search = Robolectric.buildActivity(PlaceAutocompleteActivity.class).setup().get();
        // In this environment the search activity's content is a form of three text fields, for
        // name, latitude and longitude, followed by a confirm button at index 3.
        ViewGroup form = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(latitude);
        ((EditText) form.getChildAt(2)).setText(longitude);
        // Confirming sets the activity's result, which the shadow keeps for getResultIntent.
        form.getChildAt(3).performClick();
        return shadowOf(search).getResultIntent();
    }

    /**
     * Every prepared address shares the same state and postal code; only the line, sub-locality,
     * city and coordinates vary.
     */
    private static Address address(String line, String subLocality, String city, double latitude, double longitude) {
        Address address = new Address(Locale.ENGLISH);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setAddressLine(0, line);
        address.setSubLocality(subLocality);
        address.setLocality(city);
        address.setAdminArea("Maharashtra");
        address.setPostalCode("400051");
        return address;
    }

    /**
     * Reads the location preferences that the choosing activities write; the result is null when
     * the key was never stored.
     */
    private static String savedLocation(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("location", Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * With permission granted, the network provider on and a last fix near Bandra West, the screen
     * shows the geocoded line. Using it opens MainActivity and stores the city, plus the
     * sub-locality as the locality.
     */
    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void currentFixInAServedAreaOpensTheApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(19.06);
        fix.setLongitude(72.84);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // The shadow geocoder returns this address for any point, so its line is the text the
        // screen should show.
        DeviceGeocoder.found.add(address("Bandra West, Mumbai", "Bandra West", "Mumbai", 19.06, 72.84));

        ChooseDeliveryLocationActivity choose = Robolectric.buildActivity(ChooseDeliveryLocationActivity.class,
                new Intent().putExtra("login", "")).setup().get();
        assertEquals("Bandra West, Mumbai", ((TextView) choose.findViewById(R.id.tv_currentlocation)).getText().toString());
        choose.findViewById(R.id.btn_usecurrentlocation).performClick();
        waitFor(() -> shadowOf(choose).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of("Mumbai", "Bandra West"), List.of(savedLocation("city"), savedLocation("locality")));
    }

    /**
     * The provider is on but has no last known location, so the screen falls back to Address
     * unknown and no location dialog follows.
     */
    @Test
    public void currentLocationWithoutAFixIsNotSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        ChooseDeliveryLocationActivity choose = Robolectric.buildActivity(ChooseDeliveryLocationActivity.class,
                new Intent().putExtra("login", "")).setup().get();
        choose.findViewById(R.id.btn_usecurrentlocation).performClick();
        assertEquals("Address unknown", ((TextView) choose.findViewById(R.id.tv_currentlocation)).getText().toString());
        // Half a second of real time lets any delayed work post to the main looper, and idling
        // then runs it, before the test checks that no dialog came up.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, alert());
    }

    /**
     * The map opens from the choose screen with an info window about the delivery radius. A
     * searched place outside the served area updates the window; tapping the window shows the
     * server's refusal and then returns to MainActivity.
     */
    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void placeOnTheMapOutsideTheServedAreaShowsTheServersMessage() throws Exception {
        ChooseDeliveryLocationActivity choose = Robolectric.buildActivity(ChooseDeliveryLocationActivity.class,
                new Intent().putExtra("login", "")).setup().get();
        choose.findViewById(R.id.btn_pickdifferentlocation).performClick();
        Intent opened = shadowOf(choose).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), opened.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, opened).setup().get();
        ViewGroup mapView = (ViewGroup) map.findViewById(R.id.map);
        // The map view gets its info window as a child once the map is ready, and the window's
        // second child holds its text.
        waitFor(() -> mapView.getChildCount() > 0);
        assertEquals("Delivers within 10 Km radius", ((TextView) ((ViewGroup) mapView.getChildAt(0)).getChildAt(1)).getText().toString());

        // The geocoder is prepared before the search, so the chosen point is named Kothrud, Pune.
        DeviceGeocoder.found.add(address("Kothrud, Pune", "Kothrud", "Pune", 18.5074, 73.8077));
        Intent search = pickPlace(map, () -> map.findViewById(R.id.et_landmark).performClick());
        shadowOf(map).receiveResult(search, Activity.RESULT_OK, place("Kothrud", "18.5074", "73.8077"));
        ViewGroup window = (ViewGroup) mapView.getChildAt(0);
        assertEquals("Kothrud, Pune", ((TextView) window.getChildAt(1)).getText().toString());
        window.performClick();
        assertEquals("Sorry, we do not deliver to this location yet.", answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals(MainActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With both providers off, the choose screen asks the user to enable location, and declining
     * opens the manual picker. The picker stores nothing until a state and city are chosen, and
     * then it saves the state, the city and the typed locality.
     */
    @Test
    public void withLocationOffTheAreaIsPickedByStateCityAndLocality() throws Exception {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ChooseDeliveryLocationActivity choose = Robolectric.buildActivity(ChooseDeliveryLocationActivity.class).setup().get();
        // The dialog appears while the activity starts, so it is already showing after setup.
        assertEquals("Enable Location", dialogText(android.support.v7.appcompat.R.id.alertTitle));
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(PickLocationActivity.class.getName(), next.getComponent().getClassName());

        PickLocationActivity pick = Robolectric.buildActivity(PickLocationActivity.class, next).setup().get();
        Spinner states = (Spinner) pick.findViewById(R.id.etstate);
        Spinner cities = (Spinner) pick.findViewById(R.id.etcity);
        waitFor(() -> states.getCount() == 3);
        pick.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Location: Please select state and city.", ShadowToast.getTextOfLatestToast());
        // The refused submit leaves the location preferences untouched.
        assertEquals(null, savedLocation("state"));
        states.setSelection(1);
        waitFor(() -> cities.getCount() == 3);
        cities.setSelection(1);
        EditText locality = (EditText) pick.findViewById(R.id.etlocality);
        waitFor(locality::isEnabled);
        locality.setText("Bandra");
        pick.findViewById(R.id.btnsubmit).performClick();
        waitFor(() -> alert() != null);
        assertEquals(pick.getString(R.string.AddressAdd), dialogText(android.support.v7.appcompat.R.id.alertTitle));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(pick).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of("Maharashtra", "Mumbai", "Bandra"),
                List.of(savedLocation("state"), savedLocation("city"), savedLocation("locality")));
    }
}
