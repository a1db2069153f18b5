package melnevex.libv3.ui.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.FragmentTabs;

import org.junit.Test;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The browse tab (ui.base.tabs.BrowseFragment) builds one BrowseTabFragment per shown content type,
 * but the app's show_book / show_magazine flags are off, so it builds none; the list is opened here
 * the way that tab builds it, in FragmentTabs' container.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class BrowseTabFragmentTest {

    private static BrowseTabFragment open(FragmentTabs tabs, ContentType type) {
        BrowseTabFragment fragment = new BrowseTabFragment(type.getIntValue(), tabs);
        tabs.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commitNow();
        return fragment;
    }

    @Test
    public void bookBrowseListsTheServersAuthorsThenItsPublishers() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        BrowseTabFragment fragment = open(tabs, ContentType.BOOK);
        List<String> texts = UiSupport.settle(tabs);
        assertTrue("visible texts: " + texts, texts.containsAll(Arrays.asList("Browse authors", "Anan Chai", "Dara Ong")));
        assertEquals(Arrays.asList("Anan Chai", "Dara Ong", "Mali Suwan", "Pim Rattana"), rows(fragment));

        ((Spinner) fragment.getView().findViewById(R.id.browse_filter_spinner)).setSelection(1);
        UiSupport.settle(tabs);
        assertEquals(Arrays.asList("Kitchen House", "Money Books", "North Gate Press"), rows(fragment));
    }

    private static List<String> rows(BrowseTabFragment fragment) {
        StickyListHeadersListView list = fragment.getView().findViewById(R.id.sticky_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((WidgetInfo) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }
}
