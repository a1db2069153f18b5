/*
 * Handles a plain tap on a row once ThrottledClickListener passes it to onSafeClick. Nothing
 * happens unless the fragment is selectable and the holder's position is inside filteredItems. In
 * SINGLE mode, a parent row saves the scroll position and opens its children sorted by the
 * SORT_DATE rule, and a leaf row goes to the fragment's bindView. In other modes, a parent opens
 * its children under the current sortIndex, and a leaf toggles its checkbox and its membership in
 * selectedItems.
 */
package melnevex.lib.ui.library;

import melnevex.lib.ui.library.node.ListItem;

import android.view.View;

import app.support.TaggedLog;

import melnevex.lib.ui.progress.ThrottledClickListener;

class SingleClickListener extends ThrottledClickListener {
    final UpdateViewRunnable runnable;

    SingleClickListener(UpdateViewRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onSafeClick(View viewx) {
        if (!runnable.holder.adapter.fragment.selectable)
            return;

        if (runnable.holder.position >= runnable.holder.adapter.fragment.filteredItems.size())
            return; // index out of bound

        if (runnable.holder.adapter.fragment.viewMode == LibraryFragment.ViewMode.SINGLE) {
            if (runnable.holder.hasChild) {
                TaggedLog.debug("MyLibraryFragment", "onSingleClick: has child");
                // The scroll position is pushed before the list is replaced, so the saved entry
                // refers to the list still on screen.
                LibraryFragment.pushScrollPosition(runnable.holder.adapter.fragment, runnable.holder.position);
                runnable.holder.adapter.fragment.originalItems = runnable.holder.adapter.fragment.getChildren(((ListItem) runnable.holder.adapter.items.get(runnable.holder.position)).getData());
                // SINGLE mode always sorts children with the SORT_DATE rule, whatever sortIndex
                // holds. The multi-select branch below uses sortIndex instead.
                runnable.holder.adapter.fragment.loadItems(runnable.holder.adapter.fragment.originalItems, (MergeRule) runnable.holder.adapter.fragment.getSortOptions().get(SortOrder.SORT_DATE.getId()));
            } else {
                TaggedLog.debug("MyLibraryFragment", "onSingleClick: don't have child");
                runnable.holder.adapter.fragment.bindView(viewx, runnable.holder.position, ((ListItem) runnable.holder.adapter.items.get(runnable.holder.position)));
            }
        } else if (runnable.holder.hasChild) {
            runnable.holder.adapter.fragment.originalItems = runnable.holder.adapter.fragment.getChildren(((ListItem) runnable.holder.adapter.items.get(runnable.holder.position)).getData());
            runnable.holder.adapter.fragment.loadItems(runnable.holder.adapter.fragment.originalItems, (MergeRule) runnable.holder.adapter.fragment.getSortOptions().get(runnable.holder.adapter.fragment.sortIndex));
        } else {
            // Flipping the checkbox also fires the CheckChangeListener that UpdateViewRunnable
            // attached, which has already updated selectedItems. The contains check below
            // therefore stops the same ListItem from being added twice.
            runnable.holder.checkBox.setChecked(!runnable.holder.checkBox.isChecked());
            if (runnable.holder.checkBox.isChecked()) {
                if (!runnable.holder.adapter.fragment.selectedItems.contains(((ListItem) runnable.holder.adapter.items.get(runnable.holder.position)))) {
                    runnable.holder.adapter.fragment.selectedItems.remove(((ListItem) runnable.holder.adapter.items.get(runnable.holder.position)));
                    runnable.holder.adapter.fragment.selectedItems.add(((ListItem) runnable.holder.adapter.items.get(runnable.holder.position)));
                }
                runnable.holder.setCoverAlpha(true);
            } else {
                runnable.holder.adapter.fragment.selectedItems.remove(((ListItem) runnable.holder.adapter.items.get(runnable.holder.position)));
                runnable.holder.setCoverAlpha(false);
            }
        }
    }
}
