/*
 * Reacts to a row's checkbox changing. Checking a row that has children opens those children
 * instead of selecting the row. Checking a plain row brightens its cover and adds its ListItem to
 * the fragment's selectedItems, while unchecking removes the item and dims the cover. In RESTORE
 * mode the count label is then rewritten with the selection size.
 */
package melnevex.lib.ui.library;

import melnevex.lib.ui.library.node.ListItem;

import android.widget.CompoundButton;

import melnevex.lib.AppResources;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final UpdateViewRunnable runnable;

    CheckChangeListener(UpdateViewRunnable runnable) {
        this.runnable = runnable;
    }

    // react on item (un)selected
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        final ItemViewHolder holder = runnable.holder;
        final LibraryFragment.ItemAdapter adapter = holder.adapter;
        final LibraryFragment fragment = adapter.fragment;

        // With no items the holder's position cannot index the list, so nothing changes.
        if (adapter.items.isEmpty())
            return;

        if (isChecked) {
            // A parent row is never added to selectedItems. The list is replaced by its children,
            // sorted by the rule at the current sortIndex, and the return skips the count label
            // update.
            if (holder.hasChild) {
                fragment.originalItems = fragment.getChildren(((ListItem) adapter.items.get(holder.position)).getData());
                fragment.loadItems(fragment.originalItems, (MergeRule) fragment.getSortOptions().get(fragment.sortIndex));
                return;
            }

            holder.setCoverAlpha(true);

            // Adding only when the item is absent keeps each ListItem in selectedItems at most
            // once, even when SingleClickListener also handles the same tap.
            if (!fragment.selectedItems.contains(((ListItem) adapter.items.get(holder.position)))) {
                fragment.selectedItems.remove(((ListItem) adapter.items.get(holder.position)));
                fragment.selectedItems.add(((ListItem) adapter.items.get(holder.position)));
            }
        } else {
            fragment.selectedItems.remove(((ListItem) adapter.items.get(holder.position)));
            holder.setCoverAlpha(false);
        }

        // For example, three selected items give "3 " followed by the items_selected string.
        if (fragment.countText != null && fragment.viewMode == LibraryFragment.ViewMode.RESTORE) {
            fragment.countText.setText(
                    (fragment.selectedItems.size() + " " + fragment.getString(AppResources.StringIds.items_selected))
            );
        }
    }
}
