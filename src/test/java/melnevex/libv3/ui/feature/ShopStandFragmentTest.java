package melnevex.libv3.ui.feature;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.RatingBar;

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
    public void magazineStandListsTheServersMagazinesWithSmallRatingStars() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        Fragment magazines = UiSupport.openLink(tabs, "melnevex://magazine/", R.string.str_nav_media_tag);
        assertTrue(magazines instanceof ShopStandFragment);
        List<String> texts = UiSupport.settle(tabs);

        // the default widget's section of the magazine type; a magazine's cell is titled by its description
        DataSet data = StartSupport.server().getData();
        for (DataSet.Item magazine : data.itemsOfType(DataSet.MAGAZINE)) {
            assertTrue("visible texts: " + texts, texts.contains(magazine.title));
        }
        for (DataSet.Item book : data.itemsOfType(DataSet.BOOK)) {
            assertFalse("visible texts: " + texts, texts.contains(book.author));
        }
        GridView grid = (GridView) ((android.view.ViewGroup) magazines.getView().findViewById(R.id.shop_magazine_container))
                .findViewById(R.id.gridView);
        RatingBar stars = grid.getChildAt(0).findViewById(R.id.Ir);
        assertTrue(stars.isIndicator());
        assertTrue(stars.getWidth() < grid.getChildAt(0).getWidth());
    }
}
