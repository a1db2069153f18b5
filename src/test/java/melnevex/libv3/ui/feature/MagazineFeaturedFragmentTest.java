package melnevex.libv3.ui.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.R;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.magazine.MagazineFeaturedFragment;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class MagazineFeaturedFragmentTest {

    @Test
    public void featureTabOpensOnTheMagazinePageWithTheServersMagazines() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        Fragment feature = UiSupport.openTab(tabs, R.string.str_nav_feature_tag);
        UiSupport.settle(tabs);
        MagazineFeaturedFragment magazines = null;
        for (Fragment f : feature.getChildFragmentManager().getFragments()) {
            if (f instanceof MagazineFeaturedFragment) {
                magazines = (MagazineFeaturedFragment) f;
            }
        }
        assertNotNull(magazines);
        // page 0 loads the free back issues of magazines ("0.free_backissue_magazine"), a grid row of them
        ListView list = magazines.getView().findViewById(R.id.widget_list);
        assertEquals(1, list.getAdapter().getCount());
        List<String> texts = StartSupport.visibleTexts(list);
        for (DataSet.Item magazine : StartSupport.server().getData().itemsOfType(DataSet.MAGAZINE)) {
            assertTrue(texts.toString(), texts.contains(magazine.title));
        }
    }
}
