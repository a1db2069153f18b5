package melnevex.libv3.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.SpiceRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreCore;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreItems;
import melnevex.libv3.PartSupport;
import melnevex.libv3.R;
import melnevex.libv3.category.widget.ExploreWidgetFragment;
import melnevex.libv3.category.widget.ui.ExploreBrowseFragment;
import melnevex.libv3.category.widget.ui.ExploreWidgetAdapter;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.ui.base.explore.BookDiscoverFragment;
import melnevex.libv3.ui.base.explore.ExploreDialogFragment;
import melnevex.libv3.ui.base.explore.MagazineListDialog;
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

    /**
     * A category's sub-category list (MagazineListDialog, given its rows and the show-all flag as
     * ExploreBrowseFragment gives them) shows the rows, and keeps both when the system restores the
     * screen (its process ended).
     */
    @Test
    public void theSubCategoryListKeepsItsRowsWhenTheScreenIsRestored() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        List<ExploreItems> rows = new ArrayList<>();
        for (String name : new String[] {"All", "Mystery"}) {
            rows.add(new ExploreItems());
            rows.get(rows.size() - 1).setName(name);
        }
        MagazineListDialog dialog = MagazineListDialog.newInstance("Fiction", ExploreDialogFragment.maxItems, null, "-1", null, ContentType.BOOK, null);
        dialog.setItems(rows);
        dialog.setShowAll(true);
        dialog.show(tabs.getSupportFragmentManager(), "BROWS");
        UiBaseSupport.settle(tabs, 3000);
        assertShowsTheRows(tabs);
        FragmentTabs restored = (FragmentTabs) PartSupport.restore(tabs);
        UiBaseSupport.settle(restored, 3000);
        assertShowsTheRows(restored);
    }

    /** The list dialog's explore list holds the two rows, and the dialog its show-all flag. */
    private static void assertShowsTheRows(FragmentTabs tabs) {
        MagazineListDialog list = (MagazineListDialog) find(tabs.getSupportFragmentManager(), MagazineListDialog.class);
        ExploreWidgetFragment rows = (ExploreWidgetFragment) find(list.getChildFragmentManager(), ExploreWidgetFragment.class);
        assertTrue(list.isShowAll());
        assertEquals(2, ((RecyclerView) rows.getView().findViewById(R.id.rvCategory)).getAdapter().getItemCount());
        assertEquals("Mystery", rows.getItems().get(1).getmName());
    }

    /** A subcategory's dialog (InfoDialog, as ExploreBaseFragment opens it) keeps its title and back button once the system restores it in a new process. */
    @Test
    public void aSubcategoryDialogKeepsItsHeaderAfterARestore() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        melnevex.lib.ookbeeme.service.catalogapi.ExploreItems fiction = new com.fasterxml.jackson.databind.ObjectMapper().readValue(
                "{\"id\":1,\"name\":\"Fiction\",\"subcategoryCount\":2}", melnevex.lib.ookbeeme.service.catalogapi.ExploreItems.class);
        new melnevex.libv3.discover.InfoDialog(tabs, new melnevex.libv3.ui.base.explore.ExploreBookFragment(fiction, true), fiction.getmName(), null, false, true)
                .show(tabs.getSupportFragmentManager(), "BROWS");
        UiBaseSupport.settle(tabs, 1000);
        android.app.Activity again = melnevex.libv3.PartSupport.restore(tabs);
        UiBaseSupport.settle(again, 1000);
        android.view.View header = ((androidx.fragment.app.DialogFragment) ((FragmentTabs) again).getSupportFragmentManager().findFragmentByTag("BROWS")).getView();
        assertEquals("Fiction", ((android.widget.TextView) header.findViewById(melnevex.lib.AppResources.ViewIds.titleText)).getText().toString());
        assertTrue(header.findViewById(melnevex.lib.AppResources.ViewIds.leftButton).isShown());
    }

    /**
     * A category's subcategories (the list ExploreBrowseFragment asks for on a tap) that arrive
     * after the user has left the list are dropped, not shown through the gone fragment.
     */
    @Test
    public void subcategoriesArrivingAfterTheListIsLeftAreDropped() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        ExploreWidgetFragment list = ExploreWidgetFragment.newInstance(ContentType.BOOK);
        tabs.getSupportFragmentManager().beginTransaction().add(list, "LIST").commitNow();
        // the fragment's request manager keeps the request's callback, for the test to answer later
        final List<ResultCallback<ExploreCore>> answer = new ArrayList<>();
        final JsonErrorSpiceRequest spice = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class) {
            @Override public boolean isStarted() { return true; }
            @Override public <T> void loadWithCache(SpiceRequest<T> request, Object key, long expiry, ResultCallback<T> callback) {
                answer.add((ResultCallback) callback);
            }
        };
        Field controller = ExploreBrowseFragment.class.getDeclaredField("requestController");
        controller.setAccessible(true);
        controller.set(list, new ServiceObserveManager() {
            @Override public JsonErrorSpiceRequest getSpiceManager() { return spice; }
        });
        Field click = ExploreBrowseFragment.class.getDeclaredField("itemClickListener");
        click.setAccessible(true);
        ObjectMapper json = new ObjectMapper();
        ((ExploreWidgetAdapter.OnItemClickListener) click.get(list)).onItemClick(
                json.readValue("{\"id\":1,\"name\":\"Fiction\",\"subcategoryCount\":1}", ExploreItems.class), 0);

        tabs.getSupportFragmentManager().beginTransaction().remove(list).commitNow();
        answer.get(0).onRequestSuccess(json.readValue("{\"data\":{\"items\":[{\"id\":2,\"name\":\"Mystery\"}]}}", ExploreCore.class));
        UiBaseSupport.settle(tabs, 1000);
        assertNull(find(tabs.getSupportFragmentManager(), MagazineListDialog.class));
    }
}
