package melnevex.libv3.audio.wishlist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.v3.audio.player.PlaybackActivityTest;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The audio wishlist from the running app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class AudioWishListTest {

    @After
    public void signOut() {
        new PlaybackActivityTest().signOut();
    }

    /**
     * The app's wishlist/ link opens the wishlists (ShopFragment2, the store_v3 tab), whose audio tab lists the user's audio
     * wishlist, priced by the paysbuy service. Its items offer no add/remove entry: their menu has
     * one only in the audiobook-only build (isAudiobook).
     */
    private static AudioWishListFragment openAudioWishlist(Activity tabs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        melnevex.libv3.wishlist.WishListTest.openWishlist(tabs);
        StartSupport.settle(tabs, 4000);
        // the user taps the wishlists' audio tab
        tapText(tabs.getWindow().getDecorView(), app.getString(R.string.tab_audio));
        StartSupport.settle(tabs, 4000);
        AudioWishListFragment wishlist = null;
        androidx.fragment.app.Fragment wishlists = ((FragmentTabs) tabs).getSupportFragmentManager()
                .findFragmentByTag(app.getString(R.string.str_nav_store_v3_tag));
        for (androidx.fragment.app.Fragment f : wishlists.getChildFragmentManager().getFragments()) {
            wishlist = f instanceof AudioWishListFragment ? (AudioWishListFragment) f : wishlist;
        }
        return wishlist;
    }

    private static Activity startSignedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartSupport.server().getData().users.get(1).wishlist.add("3002");
        PlaybackActivityTest.signIn(1);
        melnevex.libv3.PartSupport.bindServices(app);
        Activity tabs = StartSupport.startFromLauncher(app);
        StartSupport.settle(tabs, 4000);
        return tabs;
    }

    @Test
    public void audioWishlistListsTheUsersAudiobooks() throws Exception {
        Activity tabs = startSignedIn();
        AudioWishListFragment wishlist = openAudioWishlist(tabs);
        List<String> texts = StartSupport.visibleTexts(tabs.getWindow().getDecorView());
        assertNotNull(wishlist);
        assertTrue(texts.toString(), texts.contains("Mindful Mornings"));
        assertFalse(texts.toString(), texts.contains("The River Lantern (audio)"));
    }

    /** Tapping a wishlist audiobook opens its detail (DetailLoader's audio detail) with the server's data. */
    @Test
    public void tappingAWishlistAudiobookOpensItsDetail() throws Exception {
        Activity tabs = startSignedIn();
        AudioWishListFragment wishlist = openAudioWishlist(tabs);
        android.widget.GridView grid = wishlist.getView().findViewById(R.id.wishlist_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        StartSupport.settle(tabs, 6000);
        List<String> texts = melnevex.libv3.PartSupport.dialogTexts(tabs);
        assertTrue(texts.toString(), texts.contains("Mindful Mornings"));
        assertTrue(texts.toString(), texts.contains("Nok Sri"));
        assertTrue(texts.toString(), texts.contains("Calm Voice"));
    }

    /**
     * An audiobook's detail, opened by its shop link, offers its wish button; a tap adds it to
     * the user's audio wishlist on the server, the detail then shows it wished, and the
     * wishlists' audio tab lists it.
     */
    @Test
    public void anAudiobookAddedFromItsDetailIsListedInTheAudioWishlist() throws Exception {
        Activity tabs = startSignedIn();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(tabs,
                new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("melnevex://shop/audio?id=3001")));
        StartSupport.settle(tabs, 8000);
        android.view.View wish = header(((FragmentTabs) tabs).getSupportFragmentManager().getFragments()).getView().findViewById(R.id.y3);
        assertTrue(wish.isShown());
        wish.performClick();
        StartSupport.settle(tabs, 3000);
        assertTrue(StartSupport.server().getData().users.get(1).wishlist.contains("3001"));
        // the detail shows it wished: the add button is gone, so a second tap can't add it again
        assertFalse(wish.isShown());
        StartSupport.settle(tabs, 1000);
        tabs.onBackPressed();

        openAudioWishlist(tabs);
        List<String> texts = StartSupport.visibleTexts(tabs.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(StartSupport.server().getData().items.get("3001").title));
    }

    /** A wish added through the helper built without a request manager of the caller's reaches the server. */
    @Test
    public void aWishAddedByTheHelpersOwnRequestManagerReachesTheServer() throws Exception {
        Activity tabs = startSignedIn();
        new melnevex.libv3.utilities.BookActionHelper((FragmentTabs) tabs, melnevex.lib.data.type.ContentType.AUDIO.getIntValue()).addToWishList(3001);
        StartSupport.settle(tabs, 3000);
        assertTrue(StartSupport.server().getData().users.get(1).wishlist.contains("3001"));
    }

    /** The detail of the dialog the link opened. */
    private static melnevex.libv3.freemium.detail.HeaderDetailFragment header(List<androidx.fragment.app.Fragment> shown) {
        for (androidx.fragment.app.Fragment f : shown) {
            melnevex.libv3.freemium.detail.HeaderDetailFragment found = f instanceof melnevex.libv3.freemium.detail.HeaderDetailFragment
                    ? (melnevex.libv3.freemium.detail.HeaderDetailFragment) f : header(f.getChildFragmentManager().getFragments());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean tapText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (tapText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
