package melnevex.libv3.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.AppResources;
import melnevex.lib.ookbeeme.service.UserInfo;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.ProfileDetailInfo;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.dialog.ForgotPasswordDialog;
import melnevex.libv3.ui.base.dialog.RegisterDialog;
import melnevex.libv3.ui.base.dialog.SignInDialog;
import melnevex.server.DataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in from the side menu's profile header through SignInDialog against stubs/server's account
 * service, the dialog's own checks and links, register and forgot password, and the session: kept
 * at the next start, refreshed after an update, kept by a restore of purchases.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SignInDialogTest.DeviceApplication.class)
public class SignInDialogTest {

    /** The start's Application on a device with its own id (ANDROID_ID), which a sign-in sends. */
    public static class DeviceApplication extends StartSupport.StartApplication {
        @Override
        public void onCreate() {
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robo-device-1");
            super.onCreate();
        }
    }

    /** The accounts forget this class's device again, as other classes sign in with none. */
    @After
    public void forgetTheDevice() {
        for (DataSet.User user : StartSupport.server().getData().users.values()) {
            user.devices.remove("robo-device-1");
        }
    }

    private static DataSet.User reader() {
        return StartSupport.server().getData().users.get(1);
    }

    private static UserInfo account() {
        return UserSessionManager.getInstance().getUserSession().getAccount();
    }

    @Test
    public void signingInFromTheSideMenuPutsTheUserInTheMenuHeader() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        Dialog dialog = UiBaseSupport.openSignInFromDrawer(tabs);
        assertEquals(SignInDialog.class, dialog.getClass());

        UiBaseSupport.submitSignIn(dialog, reader().email, reader().password);
        UiBaseSupport.settle(tabs, 10000);

        assertTrue(UserSessionManager.getInstance().getUserSession().isRegistered());
        assertEquals(reader().id, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId());
        assertFalse(dialog.isShowing());
        // the menu header shows the profile the server sent instead of the guest's label
        ProfileDetailInfo profile = UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail();
        List<String> header = UiBaseSupport.drawerRows(tabs).get(0);
        assertFalse("header: " + header, header.contains(tabs.getString(R.string.guest_menu_title)));
        assertTrue("header: " + header, header.contains(profile.getFullName().trim()));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndKeepsTheGuest() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        Dialog dialog = UiBaseSupport.openSignInFromDrawer(tabs);

        UiBaseSupport.submitSignIn(dialog, reader().email, "not-" + reader().password);
        UiBaseSupport.settle(tabs, 6000);

        assertEquals("wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSessionManager.getInstance().getUserSession().isRegistered());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void anEmptyEmailOrPasswordIsRefusedBeforeAnyRequest() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        Dialog dialog = UiBaseSupport.openSignInFromDrawer(tabs);

        UiBaseSupport.submitSignIn(dialog, "", reader().password);
        UiBaseSupport.idle(500);
        assertEquals("Please fill out Email", ShadowToast.getTextOfLatestToast());

        UiBaseSupport.submitSignIn(dialog, reader().email, "");
        UiBaseSupport.idle(500);
        assertEquals("Please fill out Password", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSessionManager.getInstance().getUserSession().isRegistered());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theDialogsLinksOpenForgotPasswordAndRegister() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        Dialog dialog = UiBaseSupport.openSignInFromDrawer(tabs);
        dialog.findViewById(R.id.forgot_password_view).performClick();
        UiBaseSupport.idle(300);
        assertFalse(dialog.isShowing());
        assertEquals(ForgotPasswordDialog.class, ShadowDialog.getLatestDialog().getClass());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        dialog = UiBaseSupport.openSignInFromDrawer(tabs);
        assertTrue(UiBaseSupport.texts(dialog.getWindow().getDecorView()).contains(tabs.getString(R.string.account_sign_in)));
        assertEquals(tabs.getString(R.string.email), ((TextView) dialog.findViewById(R.id.email_input)).getHint());
        dialog.findViewById(R.id.reset_password_link).performClick();
        UiBaseSupport.idle(300);
        assertEquals(RegisterDialog.class, ShadowDialog.getLatestDialog().getClass());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void registeringANewAccountSignsItIn() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        UiBaseSupport.openSignInFromDrawer(tabs).findViewById(R.id.reset_password_link).performClick();
        UiBaseSupport.idle(300);
        Dialog register = ShadowDialog.getLatestDialog();
        ((EditText) register.findViewById(R.id.first_name_field)).setText("Nina");
        ((EditText) register.findViewById(R.id.last_name_field)).setText("New");
        ((EditText) register.findViewById(R.id.email_field)).setText("nina@example.com");
        ((EditText) register.findViewById(R.id.password_field)).setText("nina-pass");
        ((EditText) register.findViewById(R.id.confirm_password_field)).setText("nina-pass");
        ((CheckBox) register.findViewById(R.id.terms_checkbox)).setChecked(true);
        register.findViewById(R.id.register_button).performClick();
        UiBaseSupport.settle(tabs, 10000);

        DataSet.User nina = StartSupport.server().getData().findUser("nina@example.com");
        assertEquals("Nina New", nina.displayName);
        assertTrue(UserSessionManager.getInstance().getUserSession().isRegistered());
        assertEquals(nina.id, account().getProfile().getUserId());
    }

    @Test
    public void forgotPasswordSendsTheMailOfAKnownAddressOnly() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        UiBaseSupport.openSignInFromDrawer(tabs).findViewById(R.id.forgot_password_view).performClick();
        UiBaseSupport.idle(300);
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.emailInput)).setText("nobody@example.com");
        forgot.findViewById(R.id.submitButton).performClick();
        UiBaseSupport.settle(tabs, 4000);
        assertEquals("Please try again.", ShadowToast.getTextOfLatestToast());

        ((EditText) forgot.findViewById(R.id.emailInput)).setText(reader().email);
        forgot.findViewById(R.id.submitButton).performClick();
        UiBaseSupport.settle(tabs, 4000);
        assertEquals("Please check your Email.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFullAccountSignsInOnceADeviceIsRemovedFromTheDeviceLimitDialog() throws Exception {
        DataSet.User tester = StartSupport.server().getData().users.get(2);
        tester.devices.put("tablet-01", "Old tablet");
        tester.devices.put("phone-02", "Old phone");
        tester.devices.put("phone-03", "Work phone");
        try {
            FragmentTabs tabs = UiBaseSupport.start();
            UiBaseSupport.submitSignIn(UiBaseSupport.openSignInFromDrawer(tabs), tester.email, tester.password);
            UiBaseSupport.settle(tabs, 6000);
            Dialog limit = ShadowDialog.getLatestDialog();
            TextView yes = limit.findViewById(AppResources.ViewIds.dialog_first_button);
            assertEquals(tabs.getString(R.string.dialog_yes), yes.getText().toString());
            yes.performClick();
            UiBaseSupport.settle(tabs, 4000);

            DialogFragment devices = (DialogFragment) tabs.getSupportFragmentManager().findFragmentByTag("device_manage_from_signin");
            ListView list = devices.getDialog().findViewById(R.id.device_list);
            list.getAdapter().getView(0, null, list).findViewById(R.id.delete_button).performClick();
            UiBaseSupport.idle(300);
            ShadowDialog.getLatestDialog().findViewById(AppResources.ViewIds.dialog_first_button).performClick();
            UiBaseSupport.settle(tabs, 4000);
            devices.getDialog().findViewById(R.id.close_button).performClick();
            UiBaseSupport.settle(tabs, 10000);

            assertEquals(tester.id, account().getToken().getUserId());
            assertTrue(tester.devices.containsKey("robo-device-1"));
            assertEquals(3, tester.devices.size());
        } finally {
            tester.devices.clear();
        }
    }

    @Test
    public void aSignedInUserIsStillSignedInWhenTheAppStartsAgain() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        UiBaseSupport.signIn(tabs, reader());
        tabs.finish();

        FragmentTabs again = UiBaseSupport.start();
        assertEquals(reader().id, account().getProfile().getUserId());
        assertTrue(UiBaseSupport.drawerRows(again).get(0).contains(reader().email));
    }

    @Test
    public void afterAnUpdateTheStartRefreshesTheSignedInUsersToken() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        UiBaseSupport.signIn(tabs, reader());
        String token = account().getToken().getAccessToken();
        tabs.finish();
        // the session store an earlier version of the app left, marked for migrating
        tabs.getSharedPreferences("session_prefs", 0).edit().putBoolean("migration_pending", true).commit();

        UiBaseSupport.start();
        assertTrue(UserSessionManager.getInstance().getUserSession().isRegistered());
        assertNotEquals(token, account().getToken().getAccessToken());
        // the server's new session for the user
        assertEquals(reader().id, StartSupport.server().getData().sessionOf(account().getToken().getAccessToken()).user.id);
    }

    @Test
    public void restoringPurchasesKeepsTheUserSignedIn() throws Exception {
        String sku = "com.melnevex.ookbeeapp.single.premium.1m";
        DataSet.User tester = StartSupport.server().getData().users.get(2);
        FragmentTabs tabs = UiBaseSupport.start();
        UiBaseSupport.signIn(tabs, tester);
        tabs.onIndexSelected(909);
        UiBaseSupport.idle(500);
        StartSupport.billing.setPaid(tabs.getPackageName(), sku, true);
        try {
            tabs.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView()
                    .findViewById(R.id.restoreButton).performClick();
            UiBaseSupport.settle(tabs, 10000);
            assertTrue(tester.playPurchases.contains(sku));
            assertEquals(tester.id, account().getToken().getUserId());
        } finally {
            StartSupport.billing.setPaid(tabs.getPackageName(), sku, false);
            tester.playPurchases.remove(sku);
        }
    }
}
