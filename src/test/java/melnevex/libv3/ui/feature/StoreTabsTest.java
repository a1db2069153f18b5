package melnevex.libv3.ui.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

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
import melnevex.server.ArticleService;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The store tabs TabManager builds: the bottom bar's Store tab (BookShopFragment, its featured, top
 * charts, new release, following and categories pages), and the novel, Disney and online-course
 * tags, as the side menu opens them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class StoreTabsTest {

    private static List<String> open(FragmentTabs tabs, int tag, Class<?> type) throws Exception {
        Fragment tab = UiSupport.openTab(tabs, tag);
        assertTrue(String.valueOf(tab), type.isInstance(tab));
        return UiSupport.settle(tabs);
    }

    /** Taps the shown view with the text, or the nearest of its parents that takes a tap. */
    private static boolean tapText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static <T> T page(Fragment store, Class<T> type) {
        for (Fragment f : store.getFragmentManager().getFragments()) {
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
    }

    @Test
    public void novelTabOpensOnItsFeaturedPageWithTheServersNovels() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        List<String> texts = open(tabs, R.string.str_nav_audio_tag, NovelTabFragment.class);
        for (DataSet.Item novel : StartSupport.server().getData().itemsOfType(DataSet.NOVEL)) {
            assertTrue(texts.toString(), texts.contains(novel.title));
        }
    }

    @Test
    public void disneyTabOpensOnItsFeaturedPageWithTheServersDisneyBooks() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        List<String> texts = open(tabs, R.string.str_nav_disney_tag, ShopFragment.class);
        for (DataSet.Item book : StartSupport.server().getData().itemsOfType(DataSet.DISNEY)) {
            assertTrue(texts.toString(), texts.contains(book.title));
        }
    }

    @Test
    public void courseTabChartsTheServersPaidCourses() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        List<String> texts = open(tabs, R.string.str_nav_novel_prefix_with_component_tag, ShopTabsFragment.class);
        // the top chart's first menu: all courses, paid (the server's one paid course, C5001)
        assertTrue(texts.toString(), texts.contains(tabs.getString(R.string.tab_top_charts)));
        assertTrue(texts.toString(), texts.contains("Photography for Beginners"));
    }

    @Test
    public void articleTabShowsTheServersArticleFeed() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        List<String> texts = open(tabs, R.string.str_nav_article_tag, ArticleFeatureFragment.class);
        // the feed's banner row, then its full-preview row paging through the articles from the first
        assertTrue(texts.toString(), texts.contains(ArticleService.ARTICLES[0][1]));
    }
}
