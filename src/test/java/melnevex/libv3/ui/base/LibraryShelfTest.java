package melnevex.libv3.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.setting.QuickSettingDialog;
import melnevex.libv3.ui.base.library.AllMyLibraryFragment;
import melnevex.server.DataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The library tab of the bottom bar: the shelf (AllMyLibraryFragment) of a guest, and of a user
 * who signs in, with the items stubs/server keeps for that user, and the shelf's toolbar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class LibraryShelfTest {

    private static Fragment libraryTab(FragmentTabs tabs) {
        return tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.str_nav_all_my_library_tag));
    }

    /** The reader, owning the books, signs in from the side menu and taps the bottom bar's Library. */
    private static FragmentTabs readersShelf(java.util.Collection<String> books) throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        DataSet.User reader = StartSupport.server().getData().users.get(1);
        reader.library.addAll(books);
        UiBaseSupport.signIn(tabs, reader);
        assertTrue(melnevex.libv3.purchase.PurchaseTest.tapText(tabs.findViewById(R.id.bottom_bar), "Library"));
        UiBaseSupport.settle(tabs, 10000);
        return tabs;
    }

    @Test
    public void aGuestsShelfIsEmpty() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        assertTrue(melnevex.libv3.purchase.PurchaseTest.tapText(tabs.findViewById(R.id.bottom_bar), "Library"));
        List<String> texts = UiBaseSupport.settle(tabs, 4000);

        assertEquals(AllMyLibraryFragment.class, libraryTab(tabs).getClass());
        assertTrue(libraryTab(tabs).isVisible());
        // the server answers the guest's shelf and permissions (user -1): no error, only the shelf's
        // own call to sign in
        assertTrue(ShadowToast.showedToast("Please sign in "));
        assertFalse(ShadowToast.showedToast("no such endpoint: /userapi_service/app/melnevex/user/-1/permission"));
        for (DataSet.Item item : StartSupport.server().getData().items.values()) {
            assertFalse(texts.toString(), texts.contains(item.title));
        }
    }

    /** The texts of the shelf's rows, scrolled through as the user scrolls the list. */
    static List<String> shelfTexts(FragmentTabs tabs) {
        RecyclerView list = libraryTab(tabs).getView().findViewById(R.id.recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            UiBaseSupport.idle(100);
            texts.addAll(StartSupport.visibleTexts(list));
        }
        return texts;
    }

    @After
    public void restoreTheReadersLibrary() {
        DataSet.User reader = StartSupport.server().getData().users.get(1);
        reader.library.removeAll(OWNED);
        reader.removed.clear();
        StartSupport.server().getData().users.get(2).library.clear();
    }

    /** What the reader owns besides the data set's book: a book, a magazine, a read-along book, an audiobook. */
    static final List<String> OWNED = Arrays.asList("B1001", "M2001", "D5001", "3001");

    @Test
    public void afterSigningInTheShelfShowsTheUsersBooks() throws Exception {
        // signed in before the library was ever shown: the shelf asks for the account's user id
        FragmentTabs tabs = readersShelf(OWNED);
        DataSet.User reader = StartSupport.server().getData().users.get(1);
        List<String> texts = shelfTexts(tabs);

        assertTrue(libraryTab(tabs).getView().findViewById(R.id.recycler_view).getHeight() > 0);
        for (DataSet.Item item : StartSupport.server().getData().items.values()) {
            assertEquals(texts.toString(), reader.library.contains(item.code), texts.contains(item.title));
        }
    }

    /** After the profile's Sign out the guest's shelf lists nothing; the tester, signed in next, sees only the tester's own book. */
    @Test
    public void theShelfListsTheItemsOfWhoeverIsSignedIn() throws Exception {
        FragmentTabs tabs = readersShelf(List.of("B1004"));
        assertTrue(shelfTexts(tabs).contains("A Short Guide to Saving"));

        UiBaseSupport.openDrawer(tabs).findViewById(R.id.user_name_layout).performClick();
        UiBaseSupport.settle(tabs, 3000);
        ((androidx.fragment.app.DialogFragment) tabs.getSupportFragmentManager().findFragmentByTag("USER_PROFILE_DIALOG_FRAGMENT_TAG"))
                .getDialog().findViewById(R.id.login_button).performClick();
        UiBaseSupport.settle(tabs, 5000);
        assertTrue(melnevex.libv3.purchase.PurchaseTest.tapText(tabs.findViewById(R.id.bottom_bar), "Library"));
        UiBaseSupport.settle(tabs, 5000);
        assertEquals(List.of(), shelfTexts(tabs));

        DataSet.User tester = StartSupport.server().getData().users.get(2);
        tester.library.add("B1001");
        UiBaseSupport.signIn(tabs, tester);
        assertTrue(melnevex.libv3.purchase.PurchaseTest.tapText(tabs.findViewById(R.id.bottom_bar), "Library"));
        UiBaseSupport.settle(tabs, 5000);
        List<String> texts = shelfTexts(tabs);
        assertTrue(texts.toString(), texts.contains("The River Lantern"));
        assertFalse(texts.toString(), texts.contains("A Short Guide to Saving") || texts.contains("Stars over Chiang Mai"));
    }

    @Test
    public void theShelfsToolbarSortsListsCollectionsAndRemovesTheSelectedBook() throws Exception {
        FragmentTabs tabs = readersShelf(List.of("B1001"));
        DataSet.User reader = StartSupport.server().getData().users.get(1);
        View shelf = libraryTab(tabs).getView();

        // sort by date: the rows give their issue dates
        shelf.findViewById(R.id.sort_bar).performClick();
        UiBaseSupport.idle(300);
        android.widget.ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(options).performItemClick(1);
        UiBaseSupport.settle(tabs, 3000);
        assertTrue(StartSupport.visibleTexts(shelf).toString(), StartSupport.visibleTexts(shelf).contains("Issue date : 2024-01-01T00:00:00Z"));

        // the collection button lists the shelves, with the row that adds one
        shelf.findViewById(R.id.collection_button).performClick();
        UiBaseSupport.idle(300);
        android.widget.PopupWindow collections = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(collections.isShowing());
        String shelfName = ((android.widget.TextView) shelf.findViewById(R.id.title_text)).getText().toString();
        assertTrue(StartSupport.visibleTexts(collections.getContentView()).contains(shelfName));
        collections.dismiss();

        // select mode: the selected book goes from the shelf and stubs/server hears of it
        shelf.findViewById(R.id.select_button).performClick();
        UiBaseSupport.idle(300);
        RecyclerView list = shelf.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartSupport.visibleTexts(list.getChildAt(i)).contains("The River Lantern")) {
                list.getChildAt(i).performClick();
            }
        }
        ((ViewGroup) shelf.findViewById(R.id.action_container)).getChildAt(0).performClick();
        UiBaseSupport.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_first_button).performClick();
        UiBaseSupport.settle(tabs, 5000);
        assertFalse(StartSupport.visibleTexts(list).contains("The River Lantern"));
        assertTrue(StartSupport.visibleTexts(list).contains("Stars over Chiang Mai"));
        assertTrue(reader.removed.contains("B1001"));

        // the settings' restore-library row lists the removed book; restored, it is the user's again
        QuickSettingDialog settings = UiBaseSupport.openSettings(tabs);
        UiBaseSupport.tapSettingsRow(tabs, settings, tabs.getString(R.string.Y7));
        View restore = settings.getChildFragmentManager().findFragmentById(R.id.dr).getView();
        RecyclerView removed = restore.findViewById(R.id.recycler_view);
        assertEquals(1, removed.getChildCount());
        assertTrue(StartSupport.visibleTexts(removed).contains("The River Lantern"));
        removed.getChildAt(0).performClick();
        restore.findViewById(R.id.count_text).performClick();
        UiBaseSupport.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_first_button).performClick();
        UiBaseSupport.settle(tabs, 5000);
        assertFalse(reader.removed.contains("B1001"));
    }

    /** The restore list's search narrows the removed books to the matching ones, and to none when none match. */
    @Test
    public void theRestoreListsSearchShowsOnlyTheMatchingBooks() throws Exception {
        DataSet.User reader = StartSupport.server().getData().users.get(1);
        reader.removed.addAll(List.of("B1001", "B1003"));
        FragmentTabs tabs = readersShelf(List.of("B1001"));
        QuickSettingDialog settings = UiBaseSupport.openSettings(tabs);
        UiBaseSupport.tapSettingsRow(tabs, settings, tabs.getString(R.string.Y7));
        View restore = settings.getChildFragmentManager().findFragmentById(R.id.dr).getView();
        RecyclerView removed = restore.findViewById(R.id.recycler_view);
        assertEquals(2, removed.getChildCount());
        android.widget.EditText search = restore.findViewById(R.id.search_input);
        search.setText("lantern");
        UiBaseSupport.settle(tabs, 3000);
        assertEquals(1, removed.getChildCount());
        assertTrue(StartSupport.visibleTexts(removed).contains("The River Lantern"));
        search.setText("no such book");
        UiBaseSupport.settle(tabs, 3000);
        assertEquals(0, removed.getChildCount());
    }

    /** The shown view of the dialog or shelf with the text. */
    private static View text(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A collection made from the shelf's collection list (named in its add dialog) is kept on
     * stubs/server; a selected book copied into it is put there too, and the collection, opened
     * from the collection button, shows that book alone.
     */
    @Test
    public void aCollectionMadeOnTheShelfHoldsTheBookCopiedIntoIt() throws Exception {
        FragmentTabs tabs = readersShelf(List.of("B1004"));
        DataSet.User reader = StartSupport.server().getData().users.get(1);
        View shelf = libraryTab(tabs).getView();

        shelf.findViewById(R.id.collection_button).performClick();
        UiBaseSupport.idle(300);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(melnevex.lib.AppResources.ViewIds.add_collection).performClick();
        UiBaseSupport.idle(300);
        android.app.Dialog collections = ShadowDialog.getLatestDialog();
        text(collections.getWindow().getDecorView(), tabs.getString(R.string.add)).performClick();
        UiBaseSupport.idle(300);
        android.app.Dialog name = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) name.findViewById(R.id.dialog_edit_text)).setText("Weekend reads");
        name.findViewById(R.id.dialog_first_button).performClick();
        UiBaseSupport.settle(tabs, 3000);
        assertTrue(UiBaseSupport.texts(collections.getWindow().getDecorView()).contains("weekend reads"));
        assertEquals(1, reader.collections.size());
        text(collections.getWindow().getDecorView(), tabs.getString(R.string.done)).performClick();
        UiBaseSupport.idle(300);

        // select mode: the book copied (the second action) into the collection
        shelf.findViewById(R.id.select_button).performClick();
        UiBaseSupport.idle(300);
        RecyclerView list = shelf.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartSupport.visibleTexts(list.getChildAt(i)).contains("A Short Guide to Saving")) {
                list.getChildAt(i).performClick();
            }
        }
        ((ViewGroup) shelf.findViewById(R.id.action_container)).getChildAt(1).performClick();
        UiBaseSupport.idle(300);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        UiBaseSupport.settle(tabs, 5000);
        text(shelf, tabs.getString(R.string.done)).performClick();
        UiBaseSupport.idle(300);

        shelf.findViewById(R.id.collection_button).performClick();
        UiBaseSupport.idle(300);
        android.widget.ListView shelves = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(melnevex.lib.AppResources.ViewIds.collection_list);
        for (int i = 0; i < shelves.getAdapter().getCount(); i++) {
            View row = shelves.getAdapter().getView(i, null, shelves);
            if (UiBaseSupport.texts(row).contains("weekend reads")) {
                shelves.performItemClick(row, i, i);
            }
        }
        UiBaseSupport.settle(tabs, 3000);
        assertEquals("weekend reads", ((android.widget.TextView) shelf.findViewById(R.id.title_text)).getText().toString());
        List<String> rows = shelfTexts(tabs);
        assertTrue(rows.toString(), rows.contains("A Short Guide to Saving"));
        assertFalse(rows.toString(), rows.contains("Stars over Chiang Mai"));
    }
}
