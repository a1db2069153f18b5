/*
 * Defines what a library list needs from its owner: per-item data such as depth, labels, children,
 * selection, expansion, icon and style, plus callbacks that change the node list and react to edit
 * actions. Items are handled both as raw T values and as ListItem<T> nodes.
 */
package melnevex.lib.ui.library;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.bumptech.glide.load.Key;
import melnevex.lib.ui.library.node.ListItem;

public interface ListItemHost<T> {
    boolean isMultiSelect();
    int getCount();
    int getDepth(T item);
    int getSelectedCount();
    boolean isSelected(T item);
    boolean isLeaf(T item);
    String getLabel(T item);
    String getDescription(T item);
    List<T> getChildren(T item);
    boolean isExpanded(T item);
    String getIconUrl(T item);
    List<String> getTags();
    List<String> getHiddenTags();
    /**
     * Marked with the Nullable annotation from androidx.annotation, so callers go by that contract on
     * the returned style.
     */
    @Nullable
    Key getItemStyle(T item);
    boolean canExpand(T item);
    boolean canDrag(T item);
    /**
     * Fills a row view for a node at the given nesting depth.
     */
    void bindView(View view, int depth, ListItem<T> item);
    void removeNode(ListItem<T> node);
    /**
     * Reports success as a boolean instead of throwing.
     */
    boolean addChildren(String label, List<ListItem<T>> items);
    void addNodeAt(int position, ListItem<T> node);
    void setNodeAt(int position, ListItem<T> node);
    /**
     * Takes a MergeRule over nodes, the same type ListSorter uses to rank items.
     */
    void setMergeRule(MergeRule<ListItem<T>> rule);
    void onAction(LibraryFragment.EditAction action, String title, String label);
    View findViewByTag(String tag);
    String getTitle(T item);
    String getSubtitle(T item);
    boolean hasItems();
    boolean isChecked(T item);
    boolean isEditable();
    boolean matchesQuery(T item, String query);
    /**
     * Hands over the recycler and a scroll listener when the list view is restored.
     */
    void onRecyclerRestore(RecyclerView view, RecyclerView.OnScrollListener adapter);
    List<String> getSelectedTags();
}
