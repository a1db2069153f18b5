package melnevex.lib.ui.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.Key;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.AppResources;
import melnevex.lib.ui.library.node.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The browse list's toolbar, on a list whose items are plain strings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class BrowseFragmentTest {

    /** A browse list of no items; only what the toolbar asks is answered. */
    public static class Browse extends BrowseFragment<String> {
        @Override public List<MergeRule<ListItem<String>>> getSortOptions() {
            return Collections.<MergeRule<ListItem<String>>>singletonList(new MergeRule<ListItem<String>>() {
                @Override public String getKey() { return "Title"; }
                @Override public int getWeight() { return 0; }
                @Override public ListItem<String> merge(ListItem<String> lhs, ListItem<String> rhs) { return lhs; }
            });
        }
        @Override public void refreshList() { }
        @Override public void loadOfflineData() { }
        @Override public void loadData() { }
        @Override public String getItemName(String item) { return item; }
        @Override public String getSectionTitle(String item) { return item; }
        @Override public void reloadData(boolean force) { }
        @Override protected void onRootLayoutCreated() { }
        @Override protected String getScreenName() { return null; }
        @Override public void removeNode(ListItem<String> node) { }
        @Override public int getCount() { return 0; }
        @Override public boolean isLeaf(String item) { return true; }
        @Override public List<String> getChildren(String item) { return Collections.emptyList(); }
        @Override public void setMergeRule(MergeRule<ListItem<String>> rule) { }
        @Override public boolean isSelected(String item) { return false; }
        @Override public void onRecyclerRestore(RecyclerView view, RecyclerView.OnScrollListener adapter) { }
        @Override public boolean isEditable() { return true; }
        @Override public List<String> getHiddenTags() { return Collections.emptyList(); }
        @Override public boolean matchesQuery(String item, String query) { return true; }
        @Override public List<String> getTags() { return Collections.emptyList(); }
        @Override public boolean isMultiSelect() { return false; }
        @Override public int getDepth(String item) { return 0; }
        @Override public int getSelectedCount() { return 0; }
        @Override public String getLabel(String item) { return item; }
        @Override public String getDescription(String item) { return item; }
        @Override public boolean isExpanded(String item) { return false; }
        @Override public String getIconUrl(String item) { return null; }
        @Override public Key getItemStyle(String item) { return null; }
        @Override public boolean canExpand(String item) { return false; }
        @Override public boolean canDrag(String item) { return false; }
        @Override public void bindView(View view, int depth, ListItem<String> item) { }
        @Override public boolean addChildren(String label, List<ListItem<String>> items) { return false; }
        @Override public void addNodeAt(int position, ListItem<String> node) { }
        @Override public void setNodeAt(int position, ListItem<String> node) { }
        @Override public void onAction(LibraryFragment.EditAction action, String title, String label) { }
        @Override public View findViewByTag(String tag) { return null; }
        @Override public String getTitle(String item) { return item; }
        @Override public String getSubtitle(String item) { return item; }
        @Override public boolean hasItems() { return false; }
        @Override public boolean isChecked(String item) { return false; }
        @Override public List<String> getSelectedTags() { return Collections.emptyList(); }
    }

    /** The toolbar's reset button, tapped, opens its popup. */
    @Test
    public void theResetButtonOpensItsPopup() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Browse browse = new Browse();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, browse).commitNow();
        // a tap comes later than the click listener's 600 ms debounce
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        browse.getView().findViewById(AppResources.ViewIds.reset_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** A row clicked in multiple-select mode (not pinned on top) is selected, and clicked again, unselected. */
    @Test
    public void aRowClickedInMultipleModeTogglesItsSelection() {
        Browse browse = new Browse();
        browse.selectionMode = LibraryFragment.ViewMode.MULTIPLE;
        ListItem<String> item = new ListItem<>("a");
        browse.displayedItems.add(item);
        View row = new View(RuntimeEnvironment.getApplication());
        BrowseFragment<String>.ItemViewHolder holder = browse.new ItemViewHolder(browse.new ItemAdapter(0), row);
        holder.checkBox = new CheckBox(RuntimeEnvironment.getApplication());
        holder.selectionOverlay = new View(RuntimeEnvironment.getApplication());
        CheckClickListener click = new CheckClickListener(new BindViewRunnable(holder));

        click.onClick(row);
        assertTrue(holder.checkBox.isChecked() && browse.selectedItems2.contains(item));
        assertEquals(View.GONE, holder.selectionOverlay.getVisibility());

        click.onClick(row);
        assertTrue(!holder.checkBox.isChecked() && browse.selectedItems2.isEmpty());
        assertEquals(View.VISIBLE, holder.selectionOverlay.getVisibility());
    }

    /** A row's background load that finds the list put in its place meanwhile shorter (a search narrowed it) loads nothing. */
    @Test
    public void aRowLoadPastTheEndOfAShorterListLoadsNothing() {
        Browse browse = new Browse();
        browse.displayedItems.add(new ListItem<>("a"));
        browse.displayedItems.add(new ListItem<>("b"));
        BrowseFragment<String>.ItemViewHolder holder = browse.new ItemViewHolder(browse.new ItemAdapter(0), new View(RuntimeEnvironment.getApplication()));
        holder.position = 1;
        browse.displayedItems = new ArrayList<>(browse.displayedItems.subList(0, 1));

        new ItemBitmapSupplier(holder).run();
        assertEquals("", holder.titleText);
    }
}
