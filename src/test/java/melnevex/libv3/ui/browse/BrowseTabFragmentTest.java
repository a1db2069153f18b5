package melnevex.libv3.ui.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melnevex.StartSupport;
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
 * The browse tab (ui.base.tabs.BrowseFragment), opened by its TabManager tag: one page per shown
 * content type, the books page a BrowseTabFragment, the audio page an AudioListFragment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class BrowseTabFragmentTest {

    /** Opens the browse tab and returns its first page, the books' list. */
    private static BrowseTabFragment openBooks(FragmentTabs tabs) throws Exception {
        androidx.fragment.app.Fragment browse = UiSupport.openLink(tabs, "melnevex://browse/", R.string.str_nav_browse_tag);
        UiSupport.settle(tabs);
        for (androidx.fragment.app.Fragment f : browse.getChildFragmentManager().getFragments()) {
            if (f instanceof BrowseTabFragment) {
                return (BrowseTabFragment) f;
            }
        }
        throw new AssertionError("no browse page");
    }

    @Test
    public void bookBrowseListsTheServersAuthorsThenItsPublishers() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        BrowseTabFragment fragment = openBooks(tabs);
        List<String> texts = UiSupport.settle(tabs);
        // the audio page, with its filters (recent, top, featured), is built beside it
        int audioFilters = 0;
        for (androidx.fragment.app.Fragment f : fragment.getParentFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof melnevex.libv3.audiowidget.list.AudioListFragment) {
                audioFilters = ((Spinner) f.getView().findViewById(R.id.filter_spinner)).getCount();
            }
        }
        assertEquals(3, audioFilters);
        assertTrue("visible texts: " + texts, texts.containsAll(Arrays.asList("Browse authors", "Anan Chai", "Dara Ong")));
        assertEquals(Arrays.asList("Anan Chai", "Dara Ong", "Mali Suwan", "Pim Rattana", "Suda Kaew"), rows(fragment));

        ((Spinner) fragment.getView().findViewById(R.id.browse_filter_spinner)).setSelection(1);
        UiSupport.settle(tabs);
        assertEquals(Arrays.asList("Kitchen House", "Money Books", "North Gate Press"), rows(fragment));
    }

    /** A widget's list (FeaturedWidgetFragment), restored in a new process, shows its widget's title again. */
    @Test
    public void aWidgetsListShowsItsTitleAfterARestore() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        WidgetInfo widget = new WidgetInfo();
        widget.setTitle("Anan Chai");
        tabs.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                new FeaturedWidgetFragment(null, widget, "w1", 1, 0, false, null, 0), "WIDGET").commitNow();
        android.app.Activity again = melnevex.libv3.PartSupport.restore(tabs);
        UiSupport.settle(again);
        android.view.View shown = ((FragmentTabs) again).getSupportFragmentManager().findFragmentByTag("WIDGET").getView();
        assertEquals("Anan Chai", ((android.widget.TextView) shown.findViewById(R.id.widget_title)).getText().toString());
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
