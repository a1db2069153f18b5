package melnevex.libv3.ui.baseclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import androidx.appcompat.widget.ListPopupWindow;

import java.lang.reflect.Field;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.newrelease.NewReleaseFragment;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Nothing in the tree opens NewReleaseFragment (BaseFilterFragment's new-release list, whose
 * categories button opens the top-seller popup); it is opened here with its constructor's
 * arguments (a content type, the main screen as host) in FragmentTabs' container, as a tab
 * manager would, and lists the server's paid new releases, then the free ones by the filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class NewReleaseFragmentTest {

    /** The texts of every row of the list, as its adapter binds them. */
    private static List<String> rows(NewReleaseFragment fragment) {
        GridView grid = fragment.getView().findViewById(R.id.grid_view);
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            collect(grid.getAdapter().getView(i, null, grid), texts);
        }
        return texts;
    }

    private static void collect(android.view.View view, List<String> texts) {
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString().trim());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void assertShowsBooks(List<String> texts, boolean paid) {
        for (DataSet.Item book : StartSupport.server().getData().itemsOfType(DataSet.BOOK)) {
            assertEquals(book.title + " in " + texts, paid == book.price > 0, texts.contains(book.title));
        }
    }

    private static NewReleaseFragment openBooks(FragmentTabs tabs) throws Exception {
        NewReleaseFragment fragment = new NewReleaseFragment(ContentType.BOOK.getIntValue(), tabs);
        tabs.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commitNow();
        UiSupport.settle(tabs);
        return fragment;
    }

    @Test
    public void newBooksListThePaidOnesAndTheFilterSwitchesToTheFreeOnes() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        NewReleaseFragment fragment = openBooks(tabs);
        assertShowsBooks(rows(fragment), true);

        fragment.getView().findViewById(R.id.filter_button).performClick();
        Field field = BaseFilterFragment.class.getDeclaredField("filterPopup");
        field.setAccessible(true);
        ListPopupWindow filter = (ListPopupWindow) field.get(fragment);
        assertTrue(filter.isShowing());
        filter.performItemClick(1);
        UiSupport.settle(tabs);
        assertFalse(filter.isShowing());
        assertEquals(tabs.getString(R.string.filter_new), ((android.widget.TextView) fragment.getView().findViewById(R.id.filter_text)).getText().toString().trim());
        assertShowsBooks(rows(fragment), false);
    }

    /**
     * The sort button opens the top-seller popup with "All" and the server's book categories;
     * picking one asks the server for that category's paid new releases and lists only those.
     */
    @Test
    public void theSortButtonListsTheCategoriesAndPickingOneListsItsNewReleases() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        NewReleaseFragment fragment = openBooks(tabs);
        fragment.getView().findViewById(R.id.sort_button).performClick();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(tabs.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.list_view);
        List<String> options = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            options.add(((WidgetInfo) list.getAdapter().getItem(i)).getTitle());
        }
        java.util.Set<String> categories = new java.util.TreeSet<>();
        categories.add("All");
        for (DataSet.Item book : StartSupport.server().getData().itemsOfType(DataSet.BOOK)) {
            categories.add(book.category);
        }
        assertEquals(categories, new java.util.TreeSet<>(options));
        assertEquals(categories.size(), options.size());

        list.performItemClick(null, options.indexOf("Fiction"), 0);
        UiSupport.settle(tabs);
        assertFalse(popup.isShowing());
        assertEquals("Fiction", ((android.widget.TextView) fragment.getView().findViewById(R.id.count_text)).getText().toString().trim());
        List<String> texts = rows(fragment);
        for (DataSet.Item book : StartSupport.server().getData().itemsOfType(DataSet.BOOK)) {
            assertEquals(book.title + " in " + texts, book.price > 0 && book.category.equals("Fiction"), texts.contains(book.title));
        }
    }
}
