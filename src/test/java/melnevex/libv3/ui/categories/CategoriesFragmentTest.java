package melnevex.libv3.ui.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.R;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.promotion.PromotionFragment;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class CategoriesFragmentTest {

    private static CategoriesFragment openFromPromotion(FragmentTabs tabs) throws Exception {
        PromotionFragment promotions = (PromotionFragment) UiSupport.openLink(tabs, "melnevex://promotion", R.string.str_nav_promotion_tag);
        UiSupport.settle(tabs);
        RecyclerView list = promotions.getView().findViewById(R.id.promotion_list);
        // the first book deal is B1001, whose link is its category's list (Fiction)
        list.getChildAt(0).performClick();
        UiSupport.settle(tabs);
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof CategoriesFragment) {
                return (CategoriesFragment) f;
            }
        }
        return null;
    }

    @Test
    public void theFirstSortButtonOrdersByRatingAndItsSecondTapTurnsTheOrder() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        CategoriesFragment categories = openFromPromotion(tabs);
        String lantern = StartSupport.server().getData().items.get("B1001").title; // 159, rated 4.5
        String stars = StartSupport.server().getData().items.get("B1003").title;   // free, rated 3.5

        categories.getView().findViewById(R.id.sort_button_1).performClick();
        UiSupport.settle(tabs);
        List<String> texts = StartSupport.visibleTexts(categories.getView());
        assertTrue("texts: " + texts, texts.indexOf(lantern) >= 0 && texts.indexOf(lantern) < texts.indexOf(stars));

        categories.getView().findViewById(R.id.sort_button_1).performClick();
        UiSupport.settle(tabs);
        texts = StartSupport.visibleTexts(categories.getView());
        assertTrue("texts: " + texts, texts.indexOf(stars) >= 0 && texts.indexOf(stars) < texts.indexOf(lantern));
    }

    @Test
    public void tappingAPromotionOpensItsCategoryListWithTheServersBooks() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        CategoriesFragment categories = openFromPromotion(tabs);
        assertNotNull(categories);
        List<String> texts = StartSupport.visibleTexts(categories.getView());
        assertTrue("texts: " + texts, texts.contains(StartSupport.server().getData().items.get("B1001").title));
    }

    @Test
    public void categoryTabListsTheServersCategoriesAndACategoryListsItsBooks() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        Fragment tab = UiSupport.openLink(tabs, "melnevex://categories/", R.string.str_nav_category_tag);
        List<String> texts = UiSupport.settle(tabs);
        assertTrue(tab instanceof melnevex.libv3.ui.base.tabs.CategoriesFragment);
        assertTrue(texts.toString(), texts.contains("Travel"));

        // the book page (the second): its categories, the first (Fiction) opened with a tap
        androidx.viewpager.widget.ViewPager pager = tab.getView().findViewById(melnevex.libv3.ResourceIds.TabBarIds.SHOP_BOTTOM);
        pager.setCurrentItem(1);
        UiSupport.settle(tabs);
        RecyclerView books = null;
        for (RecyclerView list : views(pager, RecyclerView.class)) {
            if (books == null && StartSupport.visibleTexts(list).contains("Fiction")) {
                books = list;
            }
        }
        assertNotNull(books);
        for (int i = 0; i < books.getChildCount(); i++) {
            if (StartSupport.visibleTexts(books.getChildAt(i)).contains("Fiction")) {
                books.getChildAt(i).performClick();
            }
        }
        UiSupport.settle(tabs);
        texts = melnevex.libv3.PartSupport.dialogTexts(tabs);
        DataSet data = StartSupport.server().getData();
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(data.items.get("B1001").title, data.items.get("B1003").title)));
        assertFalse(texts.toString(), texts.contains(data.items.get("B1002").title));
    }

    private static <T extends android.view.View> List<T> views(android.view.View root, Class<T> type) {
        List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((android.view.ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
