package melnevex.libv3.ui.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.R;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.FragmentTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class,
        shadows = {UiSupport.ShadowGoogleAnalytics.class, UiSupport.ShadowTracker.class})
public class PromotionFragmentTest {

    @Test
    public void promotionTabListsTheServersPromotionListsAndTheirPromotions() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        PromotionFragment fragment = (PromotionFragment) UiSupport.openTab(tabs, R.string.str_nav_promotion_tag);
        List<String> texts = UiSupport.settle(tabs);

        Spinner spinner = fragment.getView().findViewById(R.id.widget_spinner);
        assertEquals(3, spinner.getCount());
        assertEquals("Book deals", spinner.getItemAtPosition(0));
        assertTrue("visible texts: " + texts, texts.contains("Book deals"));
        RecyclerView list = fragment.getView().findViewById(R.id.promotion_list);
        // the priced books of the data set: B1001, B1002, B1004
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, ((TextView) fragment.getView().findViewById(R.id.empty_text)).getVisibility());
    }
}
