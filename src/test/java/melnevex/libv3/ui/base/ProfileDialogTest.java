package melnevex.libv3.ui.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import melnevex.StartSupport;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.dialog.ChangePasswordFragment;
import melnevex.libv3.ui.base.dialog.UserProfileDialog;
import melnevex.libv3.ui.base.dialog.UserProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The signed-in user's profile: the side menu's header opens UserProfileDialog, whose buttons open
 * the change-password and profile-edit pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class ProfileDialogTest {

    private static UserProfileDialog openProfile(FragmentTabs tabs) throws Exception {
        UiBaseSupport.signIn(tabs, StartSupport.server().getData().users.get(1));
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

        dialog.getDialog().findViewById(R.id.detail_button).performClick();
        assertNotNull(child(dialog, ChangePasswordFragment.class));
    }

    @Test
    public void theProfileSettingsButtonOpensTheProfileEditPage() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        UserProfileDialog dialog = openProfile(tabs);

        dialog.getDialog().findViewById(R.id.settings_button).performClick();
        assertNotNull(child(dialog, UserProfileFragment.class));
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
