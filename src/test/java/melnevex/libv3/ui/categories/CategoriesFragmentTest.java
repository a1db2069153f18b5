package melnevex.libv3.ui.categories;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class,
        shadows = {UiSupport.ShadowGoogleAnalytics.class, UiSupport.ShadowTracker.class})
public class CategoriesFragmentTest {

    @Test
    public void tappingAPromotionOpensItsCategoryListWithTheServersBooks() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        PromotionFragment promotions = (PromotionFragment) UiSupport.openTab(tabs, R.string.str_nav_promotion_tag);
        UiSupport.settle(tabs);
        RecyclerView list = promotions.getView().findViewById(R.id.promotion_list);
        // the first book deal is B1001, whose link is its category's list (Fiction)
        list.getChildAt(0).performClick();
        UiSupport.settle(tabs);

        CategoriesFragment categories = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof CategoriesFragment) {
                categories = (CategoriesFragment) f;
            }
        }
        assertNotNull(categories);
        List<String> texts = StartSupport.visibleTexts(categories.getView());
        assertTrue("texts: " + texts, texts.contains(StartSupport.server().getData().items.get("B1001").title));
    }
}
