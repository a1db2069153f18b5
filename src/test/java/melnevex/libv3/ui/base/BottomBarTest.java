package melnevex.libv3.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.library.AllMyLibraryFragment;
import melnevex.libv3.ui.base.tabs.BookShopFragment;
import melnevex.libv3.ui.feature.audio.ShopStandFragment;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * FragmentTabs' bottom bar (BottomBarManager, TabManager): its store and library tabs, and the tab
 * it selects by itself for a guest and after a sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class BottomBarTest {

    private static Fragment tab(FragmentTabs tabs, int tag) {
        return tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(tag));
    }

    @Test
    public void theStoreTabShowsTheServersBooksAndTheLibraryTabTheShelf() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        List<String> texts = UiBaseSupport.settle(tabs, 3000);
        // the store tab's fragment is the one its mode resource (book_shop_mode) names
        assertEquals(tabs.getResources().getInteger(R.integer.book_shop_mode) == 0 ? BookShopFragment.class
                : ShopStandFragment.class, tab(tabs, R.string.str_nav_store_tag).getClass());
        assertTrue(tab(tabs, R.string.str_nav_store_tag).isVisible());
        assertTrue(texts.toString(), texts.contains(StartSupport.server().getData().items.get("B1001").title));

        assertTrue(melnevex.libv3.purchase.PurchaseTest.tapText(tabs.findViewById(R.id.bottom_bar), "Library"));
        // the shelf asks the server for the user's info: its answer comes within the test, not in the next one
        UiBaseSupport.settle(tabs, 3000);
        assertEquals(AllMyLibraryFragment.class, tab(tabs, R.string.str_nav_all_my_library_tag).getClass());
        assertTrue(tab(tabs, R.string.str_nav_all_my_library_tag).isVisible());
        assertTrue(tab(tabs, R.string.str_nav_store_tag).isHidden());
    }

    /** The count of the messages the message service has for a guest, on the store tab. */
    @Test
    public void theStoreTabCarriesTheCountOfNewMessages() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        UiBaseSupport.settle(tabs, 3000);
        // the app's messages: one for each of the store's items
        int count = StartSupport.server().getData().items.size();
        List<String> bar = StartSupport.visibleTexts(tabs.getNavigationBar());
        assertTrue(bar.toString(), bar.contains(String.valueOf(count)));
    }

    /**
     * A signed-in user's badge counts the user's own messages too; home, then back, twice: the main
     * screen stops and starts again, counts them again, and its request manager serves the link the
     * user taps then.
     */
    @Test
    public void theMainScreenComesBackFromTheBackgroundWithTheUsersMessageCount() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        DataSet data = StartSupport.server().getData();
        DataSet.User reader = data.users.get(1);
        UiBaseSupport.signIn(tabs, reader);
        // the app's messages and one for each item of the user's library
        int count = data.items.size() + reader.library.size();
        assertTrue(StartSupport.visibleTexts(tabs.getNavigationBar()).contains(String.valueOf(count)));
        for (int i = 0; i < 2; i++) {
            UiBaseSupport.leaveAndComeBack(tabs);
            UiBaseSupport.settle(tabs, 3000);
        }
        List<String> bar = StartSupport.visibleTexts(tabs.getNavigationBar());
        assertTrue(bar.toString(), bar.contains(String.valueOf(count)));

        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(tabs, new Intent(Intent.ACTION_VIEW, Uri.parse("melnevex://shop/book?id=B1004")));
        UiBaseSupport.settle(tabs, 6000);
        List<String> detail = UiBaseSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(detail.toString(), detail.contains(data.items.get("B1004").title));
    }

    /** A guest starts on the store; a user with at most one plan bought is taken to the library. */
    @Test
    public void aSignInWithoutPlansSelectsTheLibraryTab() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        assertEquals(0, tabs.getNavigationBar().getCurrentSelectedPosition());

        UiBaseSupport.signIn(tabs, StartSupport.server().getData().users.get(1));
        assertEquals(1, tabs.getNavigationBar().getCurrentSelectedPosition());
        assertTrue(tab(tabs, R.string.str_nav_all_my_library_tag).isVisible());
    }

    /**
     * The main screen comes back from the state it saved, as the system brings it back after the
     * app was closed in the background: the store's pages are made again from that state, show
     * the store's books, and the bottom bar still opens the library.
     */
    @Test
    public void theMainScreenComesBackFromItsSavedStateWithTheStore() throws Exception {
        FragmentTabs old = UiBaseSupport.start();
        Bundle saved = new Bundle();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(old);
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(old, saved);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(old);
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class, old.getIntent()).setup(saved).get();
        List<String> texts = UiBaseSupport.settle(tabs, 4000);
        assertTrue(texts.toString(), texts.contains(StartSupport.server().getData().items.get("B1001").title));

        assertTrue(melnevex.libv3.purchase.PurchaseTest.tapText(tabs.findViewById(R.id.bottom_bar), "Library"));
        UiBaseSupport.settle(tabs, 3000);
        assertTrue(tab(tabs, R.string.str_nav_all_my_library_tag).isVisible());
    }
}
