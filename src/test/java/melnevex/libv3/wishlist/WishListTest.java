package melnevex.libv3.wishlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import melnevex.StartSupport;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.PartSupport;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.R;
import melnevex.libv3.freemium.detail.HeaderDetailFragment;
import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.ui.baseclass.BaseWishlistFragment;
import melnevex.server.DataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The wish list of a signed-in member: the wishlist tabs (ShopFragment2, opened by its
 * TabManager tag as the side menu's entries select tabs by name) list the user's wishes from
 * stubs/server, a wished book opens its detail, a book is added from its detail and removed from
 * the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class WishListTest {

    private static final String WISHED = "B1001";
    private static final String OTHER = "B1002";

    @After
    public void restoreWishes() {
        Set<String> wishes = StartSupport.server().getData().users.get(1).wishlist;
        wishes.clear();
        wishes.add(WISHED);
    }

    /** The app's wishlist/ link (tapped while the signed-in app runs) opens the wishlist tabs. */
    public static Fragment openWishlist(Activity tabs) throws Exception {
        assertTrue(UserSessionManager.getInstance().getUserSession().isRegistered());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(tabs,
                new Intent(Intent.ACTION_VIEW, Uri.parse("melnevex://wishlist/")));
        StartSupport.settle(tabs, 2000);
        return ((FragmentActivity) tabs).getSupportFragmentManager()
                .findFragmentByTag(tabs.getString(R.string.str_nav_store_v3_tag));
    }

    private static Activity start() throws Exception {
        return UiSupport.startSignedIn(StartSupport.server().getData().users.get(1));
    }

    private static BaseWishlistFragment<?> bookPage(Fragment wishlist) {
        for (Fragment page : wishlist.getChildFragmentManager().getFragments()) {
            if (page instanceof WishListFragment && page.getView().findViewById(R.id.wishlistGrid).isShown()
                    && ((GridView) page.getView().findViewById(R.id.wishlistGrid)).getCount() > 0) {
                return (BaseWishlistFragment<?>) page;
            }
        }
        throw new AssertionError("no book wishlist page with items");
    }

    /** The detail of the dialog the link opened last. */
    private static HeaderDetailFragment header(Activity tabs) {
        List<Fragment> shown = ((FragmentActivity) tabs).getSupportFragmentManager().getFragments();
        HeaderDetailFragment found = find(shown.get(shown.size() - 1));
        if (found == null) {
            throw new AssertionError("no detail dialog");
        }
        return found;
    }

    private static HeaderDetailFragment find(Fragment fragment) {
        if (fragment instanceof HeaderDetailFragment) {
            return (HeaderDetailFragment) fragment;
        }
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            HeaderDetailFragment found = find(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aMembersWishlistShowsTheServersWishesAndAWishedBookOpensItsDetail() throws Exception {
        Activity tabs = start();
        Fragment wishlist = openWishlist(tabs);
        List<String> texts = StartSupport.settle(tabs, 10000);

        assertTrue(wishlist instanceof melnevex.libv3.ui.base.tabs.ShopFragment2);
        DataSet data = StartSupport.server().getData();
        assertTrue(texts.toString(), texts.contains(data.items.get(WISHED).title));
        assertFalse(texts.toString(), texts.contains(data.items.get(OTHER).title));
        assertTrue(texts.toString(), texts.contains(tabs.getString(R.string.wishlist_empty)));

        GridView grid = bookPage(wishlist).getView().findViewById(R.id.wishlistGrid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        StartSupport.settle(tabs, 8000);
        assertTrue(PartSupport.dialogTexts(tabs).contains(data.items.get(WISHED).author));
    }

    /** The wishlist/ link's tab has no bottom-bar item, so Store stays marked: its tap opens the store again. */
    @Test
    public void afterTheWishlistLinkTheBottomBarsStoreOpensTheStore() throws Exception {
        melnevex.libv3.ui.base.FragmentTabs tabs = UiSupport.start();
        Fragment wishlist = UiSupport.openLink(tabs, "melnevex://wishlist/", R.string.str_nav_store_v3_tag);
        UiSupport.settle(tabs);
        assertTrue(wishlist.isVisible());
        assertTrue(melnevex.libv3.purchase.PurchaseTest.tapText(tabs.findViewById(R.id.bottom_bar), "Store"));
        UiSupport.settle(tabs);
        assertFalse(wishlist.isVisible());
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.str_nav_store_tag)).isVisible());
    }

    @Test
    public void aBookAddedFromItsDetailIsListedAndARemovedOneLeavesTheList() throws Exception {
        Activity tabs = start();
        Fragment wishlist = openWishlist(tabs);
        StartSupport.settle(tabs, 10000);
        DataSet data = StartSupport.server().getData();
        DataSet.User reader = data.users.get(1);

        // the book's detail from its shop link, and its wish button
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(tabs,
                new Intent(Intent.ACTION_VIEW, Uri.parse("melnevex://shop/book?id=" + OTHER)));
        StartSupport.settle(tabs, 8000);
        assertTrue(PartSupport.dialogTexts(tabs).contains(data.items.get(OTHER).title));
        View wish = header(tabs).getView().findViewById(R.id.y3);
        assertTrue(wish.isShown());
        wish.performClick();
        StartSupport.settle(tabs, 3000);
        assertEquals(Set.of(WISHED, OTHER), Set.copyOf(reader.wishlist));

        // the list, pulled down, shows both
        BaseWishlistFragment<?> books = bookPage(wishlist);
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(books.getView().findViewById(R.id.swipe_refresh))).onRefresh();
        StartSupport.settle(tabs, 5000);
        GridView grid = books.getView().findViewById(R.id.wishlistGrid);
        assertEquals(2, grid.getCount());

        // the first row removed the way its menu's wishlist entry does (ContentActionHandler; the
        // menu's own wished-state lookup asks by a cut link, BookActionHelper.loadByUrl, so it offers adding)
        Field loader = BaseWishlistFragment.class.getDeclaredField("loader");
        loader.setAccessible(true);
        ((ContentActionHandler) loader.get(books)).onOpenItemAt("melnevex://shop/book?id=" + WISHED, null, 0);
        StartSupport.settle(tabs, 5000);
        assertEquals(Set.of(OTHER), Set.copyOf(reader.wishlist));
        assertEquals(1, grid.getCount());
        List<String> texts = StartSupport.visibleTexts(grid);
        assertTrue(texts.toString(), texts.contains(data.items.get(OTHER).title));
        assertFalse(texts.toString(), texts.contains(data.items.get(WISHED).title));
    }

    /** A magazine issue's wish entry (ContentActionHandler) for an issue the store no longer lists adds nothing, and the app goes on. */
    @Test
    public void aWishForAnIssueTheStoreNoLongerListsAddsNothing() throws Exception {
        FragmentActivity tabs = (FragmentActivity) start();
        com.octo.android.robospice.SpiceManager spiceManager = new com.octo.android.robospice.SpiceManager(com.octo.android.robospice.JacksonSpringAndroidSpiceService.class);
        spiceManager.start(tabs);
        new ContentActionHandler(tabs.getSupportFragmentManager().getFragments().get(0), spiceManager, melnevex.lib.data.type.ContentType.MAGAZINE.getIntValue())
                .onOpenMagazine("melnevex://shop/magazine/issue?id=M9999", null);
        StartSupport.settle(tabs, 3000);
        assertEquals(Set.of(WISHED), Set.copyOf(StartSupport.server().getData().users.get(1).wishlist));
    }
}
