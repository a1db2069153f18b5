package melnevex.libv3.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.ProfileDetailInfo;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.dialog.ForgotPasswordDialog;
import melnevex.libv3.ui.base.dialog.RegisterDialog;
import melnevex.libv3.ui.base.dialog.SignInDialog;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in from the side menu's profile header through SignInDialog against stubs/server's account
 * service, and the dialog's own checks and links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class SignInDialogTest {

    private static DataSet.User reader() {
        return StartSupport.server().getData().users.get(1);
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
        dialog.findViewById(R.id.reset_password_link).performClick();
        UiBaseSupport.idle(300);
        assertEquals(RegisterDialog.class, ShadowDialog.getLatestDialog().getClass());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
