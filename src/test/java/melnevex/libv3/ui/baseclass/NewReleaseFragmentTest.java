package melnevex.libv3.ui.baseclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import androidx.appcompat.widget.ListPopupWindow;

import java.lang.reflect.Field;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.newrelease.NewReleaseFragment;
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

    @Test
    public void newBooksListThePaidOnesAndTheFilterSwitchesToTheFreeOnes() throws Exception {
        FragmentTabs tabs = UiSupport.start();
        NewReleaseFragment fragment = new NewReleaseFragment(ContentType.BOOK.getIntValue(), tabs);
        tabs.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commitNow();
        UiSupport.settle(tabs);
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
}
