package melnevex.libv3.audiolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.AppResources;
import melnevex.libv3.PartSupport;
import melnevex.libv3.R;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The shop search, opened as the app does from an item's detail dialog (its header's right
 * button): a keyword typed into SearchFragment and searched lists the shop's matches from the
 * server, or says that nothing matched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class SearchTest {

    /** The search dialog opened from the detail dialog of a book link. */
    private static View openSearch(Activity tabs) throws Exception {
        StartSupport.settle(tabs, 8000);
        DialogFragment detail = null;
        for (Fragment fragment : ((FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                detail = (DialogFragment) fragment;
            }
        }
        assertNotNull("no detail dialog", detail);
        detail.getDialog().findViewById(AppResources.ViewIds.rightButton).performClick();
        StartSupport.settle(tabs, 1000);
        for (Fragment fragment : detail.getChildFragmentManager().getFragments()) {
            if (fragment instanceof SearchDialogFragment) {
                return ((SearchDialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no search dialog");
    }

    /** Types the keyword, taps search and returns the dialog's texts once the answer is shown. */
    private static List<String> search(Activity tabs, View dialog, String keyword) throws Exception {
        ((AutoCompleteTextView) dialog.findViewById(R.id.search_input)).setText(keyword);
        dialog.findViewById(R.id.search_button).performClick();
        long end = System.currentTimeMillis() + 12000;
        List<String> texts = new ArrayList<>();
        while (System.currentTimeMillis() < end) {
            StartSupport.settle(tabs, 200);
            texts = StartSupport.visibleTexts(dialog.findViewById(R.id.result_container));
            if (!texts.isEmpty()) {
                break;
            }
        }
        return texts;
    }

    @Test
    public void searchFromTheDetailDialogListsTheShopsMatches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity tabs = PartSupport.startWithLink(app, "melnevex://shop/book?id=B1002");
        View dialog = openSearch(tabs);
        List<String> results = search(tabs, dialog, "river");
        int matches = 0;
        for (DataSet.Item item : StartSupport.server().getData().items.values()) {
            boolean match = (item.title + item.author + item.publisher).toLowerCase().contains("river");
            assertEquals(item.title + " in " + results, match, results.contains(item.title));
            if (match && item.price > 0) {
                // a priced match shows its price, as its detail does
                assertEquals(results.toString(), String.format(java.util.Locale.ROOT, "%.2f THB", item.price), results.get(results.indexOf(item.title) + 1));
            }
            matches += match ? 1 : 0;
        }
        assertTrue(matches > 0);
    }

    @Test
    public void aKeywordWithAnAmpersandIsSearchedWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity tabs = PartSupport.startWithLink(app, "melnevex://shop/book?id=B1002");
        View dialog = openSearch(tabs);
        // no title holds "rice & curry"; "Cooking with Rice" holds only the part before the "&"
        List<String> results = search(tabs, dialog, "rice & curry");
        assertFalse(results.toString(), results.contains("Cooking with Rice"));
        assertTrue(results.toString(), results.get(0).contains("\"rice & curry\""));
    }

    @Test
    public void searchWithoutMatchesSaysSo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity tabs = PartSupport.startWithLink(app, "melnevex://shop/book?id=B1002");
        View dialog = openSearch(tabs);
        List<String> results = search(tabs, dialog, "zzzz");
        assertEquals(1, results.size());
        assertTrue(results.toString(), results.get(0).contains("\"zzzz\""));
        assertFalse(dialog.findViewById(R.id.result_count_text).isShown());
    }

    /** After more than twenty searches, the input still suggests the newest one. */
    @Test
    public void recentSearchesKeepTheNewestAfterTwentySearches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity tabs = PartSupport.startWithLink(app, "melnevex://shop/book?id=B1002");
        View dialog = openSearch(tabs);
        AutoCompleteTextView input = dialog.findViewById(R.id.search_input);
        for (int i = 1; i <= 21; i++) {
            input.setText("zzzz" + i);
            dialog.findViewById(R.id.search_button).performClick();
            StartSupport.settle(tabs, 200);
        }
        List<String> suggestions = new ArrayList<>();
        for (int i = 0; i < input.getAdapter().getCount(); i++) {
            suggestions.add(String.valueOf(input.getAdapter().getItem(i)));
        }
        assertTrue(suggestions.toString(), suggestions.contains("zzzz21"));
    }
}
