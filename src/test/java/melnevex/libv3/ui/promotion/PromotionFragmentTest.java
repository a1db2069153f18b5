package melnevex.libv3.ui.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import melnevex.StartSupport;
import melnevex.libv3.R;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class PromotionFragmentTest {

    @Test
    public void promotionTabListsTheServersPromotionListsAndTheirPromotions() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        PromotionFragment fragment = (PromotionFragment) UiSupport.openLink(tabs, "melnevex://promotion", R.string.str_nav_promotion_tag);
        List<String> texts = UiSupport.settle(tabs);

        Spinner spinner = fragment.getView().findViewById(R.id.widget_spinner);
        assertEquals(3, spinner.getCount());
        assertEquals("Book deals", spinner.getItemAtPosition(0));
        assertTrue("visible texts: " + texts, texts.contains("Book deals"));
        RecyclerView list = fragment.getView().findViewById(R.id.promotion_list);
        // the priced books of the data set: B1001, B1002, B1004, B1005
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.GONE, ((TextView) fragment.getView().findViewById(R.id.empty_text)).getVisibility());
    }

    @Test
    public void aPromotionListWithNothingOnOfferShowsTheEmptyState() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        PromotionFragment fragment = (PromotionFragment) UiSupport.openLink(tabs, "melnevex://promotion", R.string.str_nav_promotion_tag);
        UiSupport.settle(tabs);
        Map<String, DataSet.Item> items = StartSupport.server().getData().items;
        Map<String, DataSet.Item> saved = new LinkedHashMap<>(items);
        try {
            // the server's magazines are gone: "Magazine deals" has nothing to offer
            items.values().removeIf(item -> item.type == DataSet.MAGAZINE);
            ((Spinner) fragment.getView().findViewById(R.id.widget_spinner)).setSelection(1);
            UiSupport.settle(tabs);
        } finally {
            items.clear();
            items.putAll(saved);
        }
        RecyclerView list = fragment.getView().findViewById(R.id.promotion_list);
        assertEquals(0, list.getAdapter().getItemCount());
        TextView empty = fragment.getView().findViewById(R.id.empty_text);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(StartSupport.visibleTexts(fragment.getView()).contains(tabs.getString(R.string.promotion_empty)));
    }
}
