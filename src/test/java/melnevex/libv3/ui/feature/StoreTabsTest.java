package melnevex.libv3.ui.feature;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.R;
import melnevex.libv3.feature.ArticleFeatureFragment;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.library.ShopTabsFragment;
import melnevex.libv3.ui.base.tabs.NovelTabFragment;
import melnevex.libv3.ui.base.tabs.ShopFragment;
import melnevex.server.ArticleService;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The store tabs TabManager builds for the novel, Disney and online-course tags, as the side menu opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class StoreTabsTest {

    private static List<String> open(FragmentTabs tabs, int tag, Class<?> type) throws Exception {
        Fragment tab = UiSupport.openTab(tabs, tag);
        assertTrue(String.valueOf(tab), type.isInstance(tab));
        return UiSupport.settle(tabs);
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
