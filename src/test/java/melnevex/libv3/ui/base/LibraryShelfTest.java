package melnevex.libv3.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.library.AllMyLibraryFragment;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The library tab of the bottom bar: the shelf (AllMyLibraryFragment) of a guest, and of a user
 * who signs in, with the books stubs/server keeps for that user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class LibraryShelfTest {

    private static Fragment libraryTab(FragmentTabs tabs) {
        return tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.str_nav_all_my_library_tag));
    }

    @Test
    public void aGuestsShelfIsEmpty() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        tabs.getNavigationBar().selectTab(1, true);
        List<String> texts = UiBaseSupport.settle(tabs, 4000);

        assertEquals(AllMyLibraryFragment.class, libraryTab(tabs).getClass());
        assertTrue(libraryTab(tabs).isVisible());
        // the server answers the guest's shelf and permissions (user -1): no error, only the shelf's
        // own call to sign in
        assertTrue(ShadowToast.showedToast("Please sign in "));
        assertFalse(ShadowToast.showedToast("no such endpoint: /userapi_service/app/melnevex/user/-1/permission"));
        for (DataSet.Item item : StartSupport.server().getData().items.values()) {
            assertFalse(texts.toString(), texts.contains(item.title));
        }
    }

    @Test
    public void afterSigningInTheShelfShowsTheUsersBooks() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        DataSet.User reader = StartSupport.server().getData().users.get(1);
        // signed in before the library was ever shown: the shelf asks for the account's user id
        UiBaseSupport.signIn(tabs, reader);
        tabs.getNavigationBar().selectTab(1, true);
        List<String> texts = UiBaseSupport.settle(tabs, 10000);

        for (DataSet.Item item : StartSupport.server().getData().items.values()) {
            assertEquals(texts.toString(), reader.library.contains(item.code), texts.contains(item.title));
        }
    }
}
