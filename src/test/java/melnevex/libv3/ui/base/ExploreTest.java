package melnevex.libv3.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ui.base.explore.BookDiscoverFragment;
import melnevex.libv3.ui.base.explore.ExploreDialogFragment;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The explore screens: ExploreDialogFragment opened over the main screen with the arguments its
 * callers build (a book category of ExploreBaseFragment), holding the book explore list with the server's books of that category.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class ExploreTest {

    private static Fragment find(androidx.fragment.app.FragmentManager fm, Class<?> type) {
        fm.executePendingTransactions();
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void aBookCategoryOpensTheBookExploreList() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        // a category row's link, as ExploreBaseFragment turns it into the dialog's arguments
        String link = "melnevex://explore?cat=Fiction";
        ExploreDialogFragment dialog = ExploreDialogFragment.newInstance("Fiction", ExploreDialogFragment.maxItems,
                link, "Fiction", "categoryId", ContentType.BOOK, null);
        dialog.show(tabs.getSupportFragmentManager(), "BROWS");
        UiBaseSupport.settle(tabs, 6000);
        List<String> shown = UiBaseSupport.texts(dialog.getDialog().getWindow().getDecorView());

        assertTrue(dialog.getDialog().isShowing());
        assertNotNull(find(tabs.getSupportFragmentManager(), BookDiscoverFragment.class));
        for (DataSet.Item item : StartSupport.server().getData().itemsOfType(DataSet.BOOK)) {
            assertEquals(shown.toString(), item.category.equals("Fiction"), shown.contains(item.title));
        }
    }
}
