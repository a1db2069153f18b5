package melnevex.libv3.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import melnevex.StartSupport;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.SkillLaneConnectWebViewActivity;
import melnevex.libv3.R;
import melnevex.server.DataSet;
import melnevex.libv3.ui.base.dialog.ChangePasswordFragment;
import melnevex.libv3.ui.base.dialog.UserProfileDialog;
import melnevex.libv3.ui.base.dialog.UserProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The signed-in user's profile: the side menu's header opens UserProfileDialog with the user's
 * points, whose buttons open the change-password and profile-edit pages, and its SkillLane link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class ProfileDialogTest {

    private static DataSet.User reader() {
        return StartSupport.server().getData().users.get(1);
    }

    private static UserProfileDialog openProfile(FragmentTabs tabs) throws Exception {
        UiBaseSupport.signIn(tabs, reader());
        View drawer = UiBaseSupport.openDrawer(tabs);
        drawer.findViewById(R.id.user_name_layout).performClick();
        UiBaseSupport.settle(tabs, 3000);
        UserProfileDialog dialog = (UserProfileDialog) tabs.getSupportFragmentManager()
                .findFragmentByTag("USER_PROFILE_DIALOG_FRAGMENT_TAG");
        assertNotNull(dialog);
        return dialog;
    }

    private static Fragment child(UserProfileDialog dialog, Class<?> type) {
        dialog.getChildFragmentManager().executePendingTransactions();
        for (Fragment f : dialog.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void theHeaderOpensTheProfileAndItsChangePasswordPage() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        UserProfileDialog dialog = openProfile(tabs);
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(UiBaseSupport.texts(dialog.getView()).contains(reader().points + " Points"));
        // each control shows its word: rewards, change password, sign out, the SkillLane link, and edit profile's icon
        assertTrue(UiBaseSupport.texts(dialog.getView()).containsAll(java.util.Arrays.asList(
                "Rewards", "Change password", "Sign out", "Connect a SkillLane account")));
        View edit = dialog.getDialog().findViewById(R.id.settings_button);
        assertTrue(edit.isShown() && edit.getHeight() > 0 && "Edit profile".contentEquals(edit.getContentDescription()));

        dialog.getDialog().findViewById(R.id.detail_button).performClick();
        assertNotNull(child(dialog, ChangePasswordFragment.class));
    }

    /** The profile, restored by the system in a new process, is shown again with the user's points. */
    @Test
    public void theProfileComesBackAfterARestore() throws Exception {
        Activity again = melnevex.libv3.PartSupport.restore(openProfile(UiBaseSupport.start()).getActivity());
        UiBaseSupport.settle(again, 3000);
        UserProfileDialog dialog = (UserProfileDialog) ((FragmentTabs) again).getSupportFragmentManager()
                .findFragmentByTag("USER_PROFILE_DIALOG_FRAGMENT_TAG");
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(UiBaseSupport.texts(dialog.getView()).contains(reader().points + " Points"));
    }

    @Test
    public void theProfileEditPageSavesTheNameAtTheServer() throws Exception {
        String name = reader().displayName;
        FragmentTabs tabs = UiBaseSupport.start();
        UserProfileDialog dialog = openProfile(tabs);
        try {
            dialog.getDialog().findViewById(R.id.settings_button).performClick();
            View page = child(dialog, UserProfileFragment.class).getView();
            ((EditText) page.findViewById(R.id.firstNameField)).setText("Somsak");
            ((EditText) page.findViewById(R.id.phoneField)).setText("0812345678");
            page.findViewById(R.id.saveButton).performClick();
            UiBaseSupport.settle(tabs, 5000);

            assertTrue(reader().displayName, reader().displayName.startsWith("Somsak "));
            assertEquals("Somsak", UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail().getFirstName());
            assertNull(ShadowToast.getLatestToast());
            assertNull(child(dialog, UserProfileFragment.class));
        } finally {
            reader().displayName = name;
        }
    }

    /**
     * SkillLane's own sign-in is not rebuilt: the test answers for its page, sending back the code
     * of the address the server gave, as that page does when the user has signed in.
     */
    @Test
    public void theSkillLaneRowLinksTheSkillLaneAccount() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        UserProfileDialog dialog = openProfile(tabs);
        try {
            dialog.getDialog().findViewById(R.id.skill_lane_connect_view).performClick();
            UiBaseSupport.settle(tabs, 3000);
            Intent page = Shadows.shadowOf(tabs).getNextStartedActivity();
            Activity signIn = Robolectric.buildActivity(SkillLaneConnectWebViewActivity.class, page).setup().get();
            WebView web = signIn.findViewById(R.id.web_view);
            String state = Uri.parse(page.getStringExtra(SkillLaneConnectWebViewActivity.EXTRA_URL)).getQueryParameter("state");
            Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, "https://skilllane.example/done?status=success&code=" + state, null);
            Shadows.shadowOf(tabs).receiveResult(page, Shadows.shadowOf(signIn).getResultCode(), Shadows.shadowOf(signIn).getResultIntent());
            UiBaseSupport.settle(tabs, 4000);

            assertEquals(reader().email, reader().skillLaneEmail);
            assertTrue(UiBaseSupport.texts(dialog.getView()).contains(reader().email));
        } finally {
            reader().skillLaneEmail = null;
        }
    }

    @Test
    public void theProfilesSignOutButtonLeavesTheAppAsAGuest() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        UserProfileDialog dialog = openProfile(tabs);
        assertTrue(UserSessionManager.getInstance().getUserSession().isRegistered());

        dialog.getDialog().findViewById(R.id.login_button).performClick();
        UiBaseSupport.settle(tabs, 2000);
        assertFalse(UserSessionManager.getInstance().getUserSession().isRegistered());
    }
}
