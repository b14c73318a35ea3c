/*
 * Drives MainActivity under Robolectric against a stub ShopServer that is built from its loaded
 * data and started before each test. Each test starts on the login screen, fills fields by id,
 * clicks, and waits with waitFor until the screen, a dialog or the session shows the expected
 * result. Results are then checked on the screen, in dialogs and toasts, in SessionManager, and in
 * the server's own JSON state. OTPs are read from that state instead of being typed as fixed
 * values, and the helper methods keep fragment lookup, drawer selection, typing and login the same
 * across all the tests.
 */
package com.callatia.b2b_demo;

import static com.callatia.b2b_demo.LoginTest.dialogMessage;
import static com.callatia.b2b_demo.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Util.AppConstants;
import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.b2b_demo.fragment.ActivateAccountFragment;
import com.callatia.b2b_demo.fragment.CategoryFragment;
import com.callatia.b2b_demo.fragment.ChangeOutletFragment;
import com.callatia.b2b_demo.fragment.ChangeSupplierFragment;
import com.callatia.b2b_demo.fragment.LoginFragment;
import com.callatia.b2b_demo.fragment.ProfileFragment;
import com.callatia.b2b_demo.fragment.UserSignUpFragment;
import com.callatia.s244_myfamilymart.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.ShopServer;

/** Sign-up and its OTP, activation, the profile and outlet and supplier choice, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A fresh server for each test, so sign-ups, edits and password changes made by one test
     * cannot leak into the next.
     */
    private ShopServer server;
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        server = new ShopServer(ShopServer.loadData());
        server.start();
        // The wait below holds setup until the login screen is the fragment in the frame, so every
        // test starts from it.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("login", "")).setup().get();
        waitFor(() -> screen() instanceof LoginFragment);
    }

    @After
    public void stopServer() {
        // Stopped after each test so the next test's server can start.
        server.stop();
    }

    private Fragment screen() {
        // Runs any transaction still pending, so a fragment that was just committed is the one
        // found.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private void drawer(int id) {
        // Calls the activity's own item handler with the menu item, as a tap in the drawer would,
        // without opening the drawer.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(id));
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private void logIn(String mobile, String password) throws Exception {
        type(R.id.etnumber, mobile);
        type(R.id.etpassword, password);
        // The login is answered asynchronously, so each caller waits for its own result
        // afterwards.
        main.findViewById(R.id.Login_btn).performClick();
    }

    private String otp(String mobile) throws Exception {
        // The server keys issued OTPs by the bare ten-digit number; getString throws if none has
        // been issued for it yet.
        return server.state().getJSONObject("otps").getString(mobile);
    }

    private boolean shown(int id) {
        // False when the view is absent as well as when it is hidden.
        return main.findViewById(id) != null && main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void dismissDialog() {
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void signUpIsConfirmedWithTheOtpTheServerIssued() throws Exception {
        main.findViewById(R.id.Sign_Up_tv).performClick();
        waitFor(() -> screen() instanceof UserSignUpFragment);
        type(R.id.Name_edt, "Kiran Rao");
        // The number is typed with the "(+91) " prefix, while the OTP lookup below uses the bare
        // number, so the app has to send it without the prefix.
        type(R.id.Mobile_Number_edt, "(+91) 9876500003");
        type(R.id.Password_edt, "2468");
        main.findViewById(R.id.Next_btn).performClick();
        waitFor(() -> shown(R.id.Verification_LL));
        type(R.id.OTP_edt, otp("9876500003"));
        main.findViewById(R.id.Submit_btn).performClick();
        waitFor(() -> screen() instanceof LoginFragment);
        // The toast is checked after the return to the login screen, which comes after the OTP is
        // accepted.
        assertEquals(main.getString(R.string.UserRegistered), ShadowToast.getTextOfLatestToast());

        logIn("9876500003", "2468");
        // Waits for the session to be logged in, then checks that the name given at sign-up came
        // back with it.
        waitFor(() -> new SessionManager(main).isLoggedIn());
        assertEquals("Kiran Rao", new SessionManager(main).getUserName());
    }

    @Test
    public void signUpRefusesABadReferralAndAWrongOtp() throws Exception {
        main.findViewById(R.id.Sign_Up_tv).performClick();
        waitFor(() -> screen() instanceof UserSignUpFragment);
        type(R.id.Name_edt, "Kiran Rao");
        type(R.id.Mobile_Number_edt, "(+91) 9876500003");
        type(R.id.Password_edt, "2468");
        type(R.id.Refcode_edt, "0000");
        main.findViewById(R.id.Next_btn).performClick();
        // Checked without waiting, so the referral code is refused before any answer from the
        // server is needed.
        assertEquals(main.getString(R.string.ReferralError), dialogMessage());
        dismissDialog();

        type(R.id.Refcode_edt, "");
        // A number too short is refused in the same way, before the OTP step is reached.
        type(R.id.Mobile_Number_edt, "(+91) 98765");
        main.findViewById(R.id.Next_btn).performClick();
        assertEquals(main.getString(R.string.PhoneError), dialogMessage());
        dismissDialog();
        type(R.id.Mobile_Number_edt, "(+91) 9876500003");
        main.findViewById(R.id.Next_btn).performClick();
        waitFor(() -> shown(R.id.Verification_LL));
        // Picks a code sure to differ from the issued one: "1111", or "2222" when the issued code
        // is itself "1111".
        String wrong = otp("9876500003").equals("1111") ? "2222" : "1111";
        type(R.id.OTP_edt, wrong);
        main.findViewById(R.id.Submit_btn).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("Invalid OTP. Please try again.", dialogMessage());
        assertTrue(screen() instanceof UserSignUpFragment);
        // After the wrong OTP the sign-up is still pending on the server under the bare number.
        assertTrue(server.state().getJSONObject("signups").has("9876500003"));
    }

    @Test
    public void addedOutletIsListedOnceItsOtpIsChecked() throws Exception {
        logIn("9876543210", "1234");
        waitFor(() -> screen() instanceof CategoryFragment);
        drawer(R.id.addoutlet);
        waitFor(() -> screen() instanceof UserSignUpFragment);
        // Adding an outlet pre-fills the logged-in number with its prefix, so only the name needs
        // typing.
        assertEquals("(+91) 9876543210", ((EditText) main.findViewById(R.id.Mobile_Number_edt)).getText().toString());
        type(R.id.Name_edt, "Ravi Stores Annexe");
        main.findViewById(R.id.Next_btn).performClick();
        waitFor(() -> shown(R.id.Verification_LL));
        type(R.id.OTP_edt, otp("9876543210"));
        main.findViewById(R.id.Submit_btn).performClick();
        waitFor(() -> screen() instanceof ChangeOutletFragment
                && ((ListView) main.findViewById(R.id.OutletList)).getAdapter() != null);
        ListView outlets = (ListView) main.findViewById(R.id.OutletList);
        // Both outlets are listed, the existing one first and the new one after it.
        assertEquals(List.of("Ravi General Stores", "Ravi Stores Annexe"), List.of(outlets.getAdapter().getItem(0), outlets.getAdapter().getItem(1)));
        assertEquals(main.getString(R.string.OutletAdded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activationSendsAnOtpAndTheAccountThenLogsIn() throws Exception {
        drawer(R.id.ActiveUser);
        waitFor(() -> screen() instanceof ActivateAccountFragment);
        type(R.id.etmobile, "9876500002");
        main.findViewById(R.id.btnsubmit).performClick();
        waitFor(() -> shown(R.id.Verification_LL));
        type(R.id.OTP_edt, otp("9876500002"));
        main.findViewById(R.id.Submit_btn).performClick();
        waitFor(() -> screen() instanceof LoginFragment);

        // The password is the one the loaded data holds for this number; after activation the
        // session gets customer C104.
        logIn("9876500002", "2222");
        waitFor(() -> screen() instanceof CategoryFragment);
        assertEquals("C104", new SessionManager(main).getCustomerNo());
    }

    @Test
    public void activationOfAnActiveNumberOpensLoginAndOfAnUnknownOneSignUp() throws Exception {
        drawer(R.id.ActiveUser);
        waitFor(() -> screen() instanceof ActivateAccountFragment);
        // A number that is already active goes to the login screen with a message; the unknown
        // number below goes to sign-up instead.
        type(R.id.etmobile, "9876543210");
        main.findViewById(R.id.btnsubmit).performClick();
        waitFor(() -> screen() instanceof LoginFragment);
        assertEquals("Your number is already activated. Please login.", dialogMessage());
        dismissDialog();

        drawer(R.id.ActiveUser);
        waitFor(() -> screen() instanceof ActivateAccountFragment);
        type(R.id.etmobile, "9000000000");
        main.findViewById(R.id.btnsubmit).performClick();
        waitFor(() -> screen() instanceof UserSignUpFragment);
        // The sign-up screen is recognised by its toolbar title as well as by its fragment class.
        assertEquals(main.getString(R.string.CustomerSignUp), ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    }

    private void openProfile() throws Exception {
        logIn("9876543210", "1234");
        waitFor(() -> screen() instanceof CategoryFragment);
        drawer(R.id.profile);
        // Waiting for the name to be filled makes sure the profile data has loaded before the
        // tests read or edit it.
        waitFor(() -> screen() instanceof ProfileFragment && text(R.id.Name_edt).length() > 0);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void profileIsShownAndAnEditIsSavedWithItsOtp() throws Exception {
        openProfile();
        assertEquals("Ravi Kumar", text(R.id.Name_edt));
        assertEquals("Ravi General Stores", text(R.id.BName_edt));
        assertEquals("9876543210", text(R.id.Mobile_Number_edt));
        main.findViewById(R.id.edit_iv).performClick();
        type(R.id.EmailID_edt, "ravi@example.com");
        main.findViewById(R.id.Next_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(R.id.Verification_LL));
        type(R.id.OTP_edt, otp("9876543210"));
        main.findViewById(R.id.Submit_btn).performClick();
        waitFor(() -> "Your profile has been updated.".equals(ShadowToast.getTextOfLatestToast()));
        // Waits for the toast and then for the reloaded profile to show the new email.
        waitFor(() -> screen() instanceof ProfileFragment && text(R.id.EmailID_edt).equals("ravi@example.com"));
        // The email is checked where it is stored, in the first account of the first user in the
        // server state.
        JSONObject account = server.state().getJSONArray("users").getJSONObject(0).getJSONArray("accounts").getJSONObject(0);
        assertEquals("ravi@example.com", account.getString("Email_ID"));
    }

    @Test
    public void profileWithNothingChangedIsNotSent() throws Exception {
        openProfile();
        main.findViewById(R.id.edit_iv).performClick();
        main.findViewById(R.id.Next_btn).performClick();
        assertEquals("Nothing to update.", dialogMessage());
        // No OTP was ever requested, so the server state has no "otps" key at all.
        assertFalse(server.state().has("otps"));
    }

    @Test
    public void basicProfileUpdateRenamesTheUser() throws Exception {
        openProfile();
        // A name of only a space is refused at once; an empty email, set below, is accepted.
        type(R.id.etname, " ");
        main.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Please Enter Name", dialogMessage());
        dismissDialog();
        type(R.id.etname, "Ravi K");
        type(R.id.etemail, "");
        main.findViewById(R.id.btnsubmit).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("Your Profile Updated Successfully", dialogMessage());
        // The new name is checked both in the session and in the server's stored account.
        assertEquals("Ravi K", new SessionManager(main).getUserName());
        assertEquals("Ravi K", server.state().getJSONArray("users").getJSONObject(0).getJSONArray("accounts").getJSONObject(0).getString("UserName"));
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        openProfile();
        main.findViewById(R.id.btnchange_pwd).performClick();
        // The dialog's fields get the current password 1234 and the new password 8642.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editconfirmpwd)).setText("1234");
        ((EditText) dialog.findViewById(R.id.editnewpassword)).setText("8642");
        dialog.findViewById(R.id.btnsubmit).performClick();
        waitFor(() -> "Your Password Updated Successfully".equals(dialogMessage()));
        dismissDialog();

        // Logs out so that both the old password and the new one can be tried at login.
        drawer(R.id.Logout);
        waitFor(() -> screen() instanceof LoginFragment);
        logIn("9876543210", "1234");
        waitFor(() -> dialogMessage() != null);
        assertEquals("Invalid mobile number or password.", dialogMessage());
        dismissDialog();
        logIn("9876543210", "8642");
        waitFor(() -> screen() instanceof CategoryFragment);
    }

    private void chooseSupplier(String name) throws Exception {
        // Waits until the supplier list holds both suppliers, then picks one by typing its name
        // and submitting.
        waitFor(() -> screen() instanceof ChangeSupplierFragment && ChangeSupplierFragment.suppliers.size() == 2);
        type(R.id.etcity, name);
        main.findViewById(R.id.btnsubmit).performClick();
        waitFor(() -> screen() instanceof CategoryFragment);
    }

    private void chooseOutlet(int position) throws Exception {
        waitFor(() -> screen() instanceof ChangeOutletFragment
                && ((ListView) main.findViewById(R.id.OutletList)).getAdapter() != null);
        ListView outlets = (ListView) main.findViewById(R.id.OutletList);
        // Builds the row's view from the adapter so the click carries a view, a position and an id
        // equal to that position.
        outlets.performItemClick(outlets.getAdapter().getView(position, null, outlets), position, position);
    }

    @Test
    public void chosenOutletAndSupplierBecomeTheSessionsStore() throws Exception {
        logIn("9876500001", "4321");
        // This account goes straight to the outlet choice after login, with no category screen in
        // between.
        chooseOutlet(0);
        chooseSupplier("Metro Distributors");
        assertEquals("C102", new SessionManager(main).getCustomerNo());
        // storeNo is a static field, so it keeps its value apart from the activity's lifetime.
        assertEquals("S2", AppConstants.storeNo);
        assertEquals("Metro Distributors", text(R.id.toolbar_title));

        drawer(R.id.Outlet);
        chooseOutlet(1);
        chooseSupplier("City Wholesale");
        // The second outlet makes its own customer number, C103, the session's customer.
        assertEquals("C103", new SessionManager(main).getCustomerNo());
        assertEquals("City Wholesale", text(R.id.toolbar_title));

        drawer(R.id.Supplier);
        // Choosing from the Supplier drawer item changes only the store; the outlet chosen before
        // stays.
        chooseSupplier("Metro Distributors");
        assertEquals("S2", AppConstants.storeNo);
        assertEquals("Metro Distributors", text(R.id.toolbar_title));
    }
}
