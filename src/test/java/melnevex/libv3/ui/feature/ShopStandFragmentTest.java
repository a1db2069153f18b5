package melnevex.libv3.ui.feature;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.R;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.audio.ShopStandFragment;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class ShopStandFragmentTest {

    @Test
    public void magazineTabShowsTheShopsFirstSectionInItsOwnContainer() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        Fragment store = tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.str_nav_store_tag));
        Fragment magazines = UiSupport.openTab(tabs, R.string.str_nav_media_tag);
        assertTrue(magazines instanceof ShopStandFragment);
        List<String> texts = UiSupport.settle(tabs);

        // "0.bandapp" lists the sections; its first one ("0.feature_book") is what every stand shows
        DataSet data = StartSupport.server().getData();
        // a grid cell shows the item's description (the author) and its price
        assertTrue("visible texts: " + texts, texts.contains(data.items.get("B1001").author));
        assertTrue("visible texts: " + texts, texts.contains("159.00 THB"));
        // the grid sits in the magazine stand's own container, not in the hidden store tab's
        assertTrue(magazines.getView().findViewById(R.id.shop_magazine_container) != null);
        assertFalse(store.isVisible());
        assertTrue(((android.view.ViewGroup) magazines.getView().findViewById(R.id.shop_magazine_container)).getChildCount() > 0);
    }
}
