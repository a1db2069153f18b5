package melnevex.libv3.ui.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static melnevex.libv3.purchase.PurchaseTest.tapText;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import melnevex.StartSupport;
import melnevex.libv3.PartSupport;
import melnevex.libv3.R;
import melnevex.libv3.feature.ArticleFeatureFragment;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.library.ShopTabsFragment;
import melnevex.libv3.ui.base.tabs.BookShopFragment;
import melnevex.libv3.ui.base.tabs.NovelTabFragment;
import melnevex.libv3.ui.base.tabs.ShopFragment;
import melnevex.libv3.ui.follow.FollowListFragment;
import melnevex.libv3.widget.follow.FollowWidgetFragment;
import melnevex.server.ArticleService;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The store tabs TabManager builds: the bottom bar's Store tab (BookShopFragment, its featured, top
 * charts, new release, following and categories pages), and the novel, Disney, online-course and
 * article tabs, as the app's links open them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class StoreTabsTest {

    /** The link, tapped while the app runs, names the tab of the tag. */
    private static List<String> open(String link, int tag, Class<?> type) throws Exception {
        FragmentTabs tabs = UiSupport.start();
        Fragment tab = UiSupport.openLink(tabs, link, tag);
        List<String> texts = UiSupport.settle(tabs);
        assertTrue(String.valueOf(tab), type.isInstance(tab) && tab.isVisible());
        return texts;
    }

    private static <T> T page(Fragment store, Class<T> type) {
        for (Fragment f : store.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void storeTabOpensOnItsFeaturedBooksAndABookTappedOpensItsDetail() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        Fragment store = tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.str_nav_store_tag));
        assertTrue(String.valueOf(store), store instanceof BookShopFragment);
        List<String> texts = StartSupport.visibleTexts(page(store, melnevex.libv3.ui.feature.book.FeatureBookFragment.class).getView());
        DataSet data = StartSupport.server().getData();
        List<DataSet.Item> books = data.itemsOfType(DataSet.BOOK);
        // one row of the featured section, then its "More"
        for (DataSet.Item book : books.subList(0, 3)) {
            assertTrue(texts.toString(), texts.contains(book.title));
        }

        GridView row = store.getView().findViewById(R.id.grid_view);
        row.performItemClick(row.getChildAt(1), 1, 0);
        StartSupport.settle(tabs, 8000);
        List<String> detail = PartSupport.dialogTexts(tabs);
        assertTrue(detail.toString(), detail.contains(books.get(1).author));
        assertFalse(detail.toString(), detail.contains(books.get(0).author));
    }

    @Test
    public void storeTabsChartsPagesListTheServersBooksAndACategoryOpensItsBooks() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        Fragment store = tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.str_nav_store_tag));
        DataSet data = StartSupport.server().getData();
        androidx.viewpager.widget.ViewPager pager = store.getView().findViewById(R.id.view_pager);
        // top charts and new release (pages 1 and 2): the server's books of their "Paid" menu, first the one
        // rated highest, then the newest (the last added)
        String[] firsts = {data.items.get("B1001").title, data.items.get("B1004").title};
        for (int page = 1; page <= 2; page++) {
            assertTrue(tapText(store.getView(), String.valueOf(pager.getAdapter().getPageTitle(page))));
            UiSupport.settle(tabs);
            assertEquals(page, pager.getCurrentItem());
            List<String> texts = StartSupport.visibleTexts(((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView());
            assertTrue(texts.toString(), texts.contains(firsts[page - 1]));
            assertFalse(texts.toString(), texts.contains(data.items.get("B1003").title));
            // each priced book shows its price, as its detail does
            assertEquals(texts.toString(), price(data, page == 1 ? "B1001" : "B1004"), texts.get(texts.indexOf(firsts[page - 1]) + 1));
        }

        assertTrue(tapText(store.getView(), tabs.getString(R.string.tab_categories)));
        UiSupport.settle(tabs);
        assertEquals(4, pager.getCurrentItem());
        assertTrue(tapText(page(store, melnevex.libv3.category.widget.CategoryWidgetFragment.class).getView(), "Fiction"));
        UiSupport.settle(tabs);
        List<String> fiction = PartSupport.dialogTexts(tabs);
        for (DataSet.Item book : data.itemsOfType(DataSet.BOOK)) {
            assertEquals(fiction.toString(), book.category.equals("Fiction"), fiction.contains(book.title));
        }
        DataSet.Item lantern = data.items.get("B1001");
        assertEquals(fiction.toString(), price(data, "B1001"), fiction.get(fiction.indexOf(lantern.title) + 2));

        // a book of the list opens its detail
        Fragment list = find(tabs.getSupportFragmentManager().getFragments(), melnevex.libv3.ui.shop.list.BaseWidgetListFragment.class);
        assertTrue(tapText(list.getView(), lantern.title));
        StartSupport.settle(tabs, 8000);
        Fragment detail = find(tabs.getSupportFragmentManager().getFragments(), melnevex.libv3.freemium.detail.HeaderDetailFragment.class);
        assertTrue(String.valueOf(detail), detail != null && StartSupport.visibleTexts(detail.getView()).contains(lantern.publisher));
    }

    /** The price text the payment center gives an item. */
    private static String price(DataSet data, String code) {
        return String.format(java.util.Locale.ROOT, "%.2f THB", data.items.get(code).price);
    }

    /** The featured row's "More" lists all the row's books, and each opens its detail. */
    @Test
    public void featuredRowsMoreListsItsBooks() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        Fragment store = tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.str_nav_store_tag));
        assertTrue(tapText(store.getView(), tabs.getString(R.string.more)));
        UiSupport.settle(tabs);
        Fragment more = find(tabs.getSupportFragmentManager().getFragments(), melnevex.libv3.ui.categories.CategoriesFragment.class);
        List<String> texts = StartSupport.visibleTexts(more.getView());
        List<DataSet.Item> books = StartSupport.server().getData().itemsOfType(DataSet.BOOK);
        for (DataSet.Item book : books) {
            assertTrue(texts.toString(), texts.contains(book.title));
        }

        // the book the row had no room for opens its detail
        DataSet.Item last = books.get(3);
        assertTrue(tapText(more.getView(), last.title));
        StartSupport.settle(tabs, 8000);
        Fragment detail = find(tabs.getSupportFragmentManager().getFragments(), melnevex.libv3.freemium.detail.HeaderDetailFragment.class);
        assertTrue(String.valueOf(detail), detail != null && StartSupport.visibleTexts(detail.getView()).contains(last.publisher));
    }

    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            T found = type.isInstance(fragment) ? type.cast(fragment) : find(fragment.getChildFragmentManager().getFragments(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Signs the reader in, goes back to the Store tab and taps the featured row's book at the place. */
    private static FragmentTabs openFeaturedBookSignedIn(int place) throws Exception {
        FragmentTabs tabs = UiSupport.startSignedIn(StartSupport.server().getData().users.get(1));
        assertTrue(tapText(tabs.findViewById(R.id.bottom_bar), "Store"));
        UiSupport.settle(tabs);
        GridView row = tabs.findViewById(R.id.grid_view);
        row.performItemClick(row.getChildAt(place), place, 0);
        StartSupport.settle(tabs, 8000);
        return tabs;
    }

    /** The detail's follow rows: publisher, author, category. */
    private static List<String> followRows(FragmentTabs tabs) {
        return StartSupport.visibleTexts(find(tabs.getSupportFragmentManager().getFragments(), FollowListFragment.class).getView());
    }

    /** Closes the detail with the back key and opens the store's Following page. */
    private static FollowWidgetFragment followingPage(FragmentTabs tabs) throws Exception {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                ((DialogFragment) f).getDialog().onBackPressed();
            }
        }
        assertTrue(tapText(tabs.findViewById(R.id.tab_strip), tabs.getString(R.string.tab_following)));
        UiSupport.settle(tabs);
        return find(tabs.getSupportFragmentManager().getFragments(), FollowWidgetFragment.class);
    }

    /**
     * The reader follows a book's author from its detail (opened from the featured row): the
     * server keeps it, and the store's Following page, sorted by title, lists the author's book;
     * a second tap unfollows.
     */
    @Test
    public void anAuthorFollowedFromABooksDetailIsListedOnTheFollowingPage() throws Exception {
        DataSet data = StartSupport.server().getData();
        FragmentTabs tabs = openFeaturedBookSignedIn(1);
        DataSet.Item book = data.items.get("B1002");
        View author = ((RecyclerView) find(tabs.getSupportFragmentManager().getFragments(), FollowListFragment.class)
                .getView().findViewById(R.id.recyclerView)).getChildAt(1);
        assertTrue(StartSupport.visibleTexts(author).contains(book.author));
        author.findViewById(R.id.followView).performClick();
        StartSupport.settle(tabs, 3000);
        assertEquals(Arrays.asList(book.publisher, tabs.getString(R.string.follow_label), book.author,
                tabs.getString(R.string.following_label), book.category, tabs.getString(R.string.follow_label)), followRows(tabs));
        Set<String> follows = data.users.get(1).follows;
        assertTrue(follows.toString(), follows.size() == 1 && follows.iterator().next().endsWith(".Author"));

        author.findViewById(R.id.followView).performClick();
        StartSupport.settle(tabs, 3000);
        assertTrue(follows.toString(), follows.isEmpty());
        author.findViewById(R.id.followView).performClick();
        StartSupport.settle(tabs, 3000);

        FollowWidgetFragment following = followingPage(tabs);
        following.getView().findViewById(R.id.fragment_book_follow_by_title_bt).performClick();
        UiSupport.settle(tabs);
        List<String> texts = StartSupport.visibleTexts(following.getView().findViewById(R.id.fragment_book_follow_grid));
        for (DataSet.Item other : data.itemsOfType(DataSet.BOOK)) {
            assertEquals(texts.toString(), other.author.equals(book.author), texts.contains(other.title));
        }
    }

    /**
     * A member's follows kept on the server (here the publisher North Gate Press, the data set's
     * first, "1.Publisher") reach the app at sign-in: the Following page lists its books, and a
     * book's detail shows the publisher followed.
     */
    @Test
    public void aMembersFollowsOnTheServerListTheirBooksAndShowInTheDetail() throws Exception {
        DataSet data = StartSupport.server().getData();
        data.users.get(1).follows.add("1.Publisher");
        FragmentTabs tabs = openFeaturedBookSignedIn(0);
        DataSet.Item book = data.items.get("B1001");
        List<String> rows = followRows(tabs);
        assertEquals(rows.toString(), tabs.getString(R.string.following_label), rows.get(rows.indexOf(book.publisher) + 1));

        List<String> texts = StartSupport.visibleTexts(followingPage(tabs).getView().findViewById(R.id.fragment_book_follow_grid));
        for (DataSet.Item other : data.itemsOfType(DataSet.BOOK)) {
            assertEquals(texts.toString(), other.publisher.equals(book.publisher), texts.contains(other.title));
        }
    }

    /** The Following page's sort label opens its menu, and choosing an entry shows it on the label. */
    @Test
    public void theFollowingPagesSortMenuSortsByTheChosenEntry() throws Exception {
        StartSupport.server().getData().users.get(1).follows.add("1.Publisher");
        FragmentTabs tabs = openFeaturedBookSignedIn(0);
        TextView label = followingPage(tabs).getView().findViewById(R.id.fragment_rank_doughnut_label);
        label.performClick();
        ListView menu = (ListView) org.robolectric.Shadows.shadowOf(tabs.getApplication()).getLatestPopupWindow().getContentView();
        String byTitle = tabs.getString(R.string.title_follow_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView row = (TextView) menu.getAdapter().getView(i, null, menu);
            if (byTitle.contentEquals(row.getText())) {
                menu.performItemClick(row, i, i);
            }
        }
        UiSupport.settle(tabs);
        assertEquals(byTitle, label.getText().toString());
    }

    @Test
    public void novelTabOpensOnItsFeaturedPageWithTheServersNovels() throws Exception {
        List<String> texts = open("melnevex://novel/", R.string.str_nav_audio_tag, NovelTabFragment.class);
        for (DataSet.Item novel : StartSupport.server().getData().itemsOfType(DataSet.NOVEL)) {
            assertTrue(texts.toString(), texts.contains(novel.title));
        }
    }

    @Test
    public void disneyTabOpensOnItsFeaturedPageWithTheServersDisneyBooks() throws Exception {
        List<String> texts = open("melnevex://disney/", R.string.str_nav_disney_tag, ShopFragment.class);
        for (DataSet.Item book : StartSupport.server().getData().itemsOfType(DataSet.DISNEY)) {
            assertTrue(texts.toString(), texts.contains(book.title));
        }
    }

    @Test
    public void courseTabChartsTheServersPaidCourses() throws Exception {
        List<String> texts = open("melnevex://video/", R.string.str_nav_novel_prefix_with_component_tag, ShopTabsFragment.class);
        // the top chart's first menu: all courses, paid (the server's one paid course, C5001),
        // priced by the payment center
        assertTrue(texts.toString(), texts.contains(RuntimeEnvironment.getApplication().getString(R.string.tab_top_charts)));
        assertTrue(texts.toString(), texts.contains("Photography for Beginners"));
        assertEquals(texts.toString(), "990.00 THB", texts.get(texts.indexOf("Photography for Beginners") + 2));
    }

    @Test
    public void articleTabShowsTheServersArticleFeed() throws Exception {
        List<String> texts = open("melnevex://article", R.string.str_nav_article_tag, ArticleFeatureFragment.class);
        // the feed's banner row, then its full-preview row paging through the articles from the first
        assertTrue(texts.toString(), texts.contains(ArticleService.ARTICLES[0][1]));
    }
}
