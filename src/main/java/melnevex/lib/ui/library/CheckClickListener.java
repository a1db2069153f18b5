/*
 * Handles a tap on a library row by drilling into an item, handing it to the fragment, or changing
 * the selection. Nothing happens unless the fragment is searchable. In SINGLE mode a sole item
 * opens its children after the scroll position is saved, and other items go to bindView. In other
 * modes a sole item opens its children without saving the position. Otherwise the tap edits
 * selectedItems2, as a single pick when pinnedOnTop is set or as a multi-selection toggle.
 */
package melnevex.lib.ui.library;

import melnevex.lib.ui.library.node.ListItem;

import android.view.View;

import melnevex.lib.ui.library.LibraryFragment.ViewMode;

class CheckClickListener implements View.OnClickListener {

  final BindViewRunnable runnable;

  CheckClickListener(BindViewRunnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public void onClick(View view) {
    if (!runnable.holder.adapter.fragment.searchable) return;
    if (runnable.holder.adapter.fragment.selectionMode == ViewMode.SINGLE) {
      if (runnable.holder.isSoleItem) {
        // The scroll position is pushed before the list is replaced, and only on this SINGLE-mode
        // path.
        runnable.holder.adapter.fragment.pushScrollPosition(runnable.holder.position);
        // Children of the item's node become cachedItems and are then pushed as the new results.
        runnable.holder.adapter.fragment.cachedItems =
            runnable.holder.adapter.fragment.getChildren(
                ((ListItem) runnable.holder.adapter.fragment.displayedItems.get(runnable.holder.position)).getNode());
        runnable.holder.adapter.fragment.pushResults(
            runnable.holder.adapter.fragment.cachedItems);
      } else {
        // Outside the sole-item case the fragment receives the clicked view, the position and the
        // item.
        runnable.holder.adapter.fragment.bindView(
            view,
            runnable.holder.position,
            ((ListItem) runnable.holder.adapter.fragment.displayedItems.get(runnable.holder.position)));
      }
    } else if (runnable.holder.isSoleItem) {
      runnable.holder.adapter.fragment.cachedItems =
          runnable.holder.adapter.fragment.getChildren(
              ((ListItem) runnable.holder.adapter.fragment.displayedItems.get(runnable.holder.position)).getNode());
      runnable.holder.adapter.fragment.pushResults(runnable.holder.adapter.fragment.cachedItems);
    } else {
      // With pinnedOnTop, a tap on a checked row unchecks it and removes it. A tap on an unchecked
      // row calls clearSelection before checking and adding it.
      if (runnable.holder.adapter.fragment.pinnedOnTop) {
        if (runnable.holder.checkBox.isChecked()) {
          runnable.holder.checkBox.setChecked(false);
          runnable.holder.adapter.fragment.selectedItems2.remove(
              ((ListItem) runnable.holder.adapter.fragment.displayedItems.get(runnable.holder.position)));
        } else {
          runnable.holder.adapter.fragment.clearSelection();
          runnable.holder.checkBox.setChecked(true);
          // The contains check keeps the item from being added twice.
          if (!runnable.holder.adapter.fragment.selectedItems2.contains(
              ((ListItem) runnable.holder.adapter.fragment.displayedItems.get(runnable.holder.position)))) {
            runnable.holder.adapter.fragment.selectedItems2.remove(
                ((ListItem) runnable.holder.adapter.fragment.displayedItems.get(runnable.holder.position)));
            runnable.holder.adapter.fragment.selectedItems2.add(
                ((ListItem) runnable.holder.adapter.fragment.displayedItems.get(runnable.holder.position)));
          }
        }
        // Runs after either branch with the first hidden tag and the updated selection, so
        // getHiddenTags must hold at least one entry.
        runnable.holder.adapter.fragment.addChildren(
            (String) runnable.holder.adapter.fragment.getHiddenTags().get(0),
            runnable.holder.adapter.fragment.selectedItems2);
      } else {
        // The checkbox is not clickable, so the click toggles it here. A checked item is kept
        // selected with its overlay hidden, and an unchecked one is dropped with its overlay shown.
        runnable.holder.checkBox.setChecked(!runnable.holder.checkBox.isChecked());
        if (runnable.holder.checkBox.isChecked()) {
          if (!runnable.holder.adapter.fragment.selectedItems2.contains(
              ((ListItem) runnable.holder.adapter.fragment.displayedItems.get(runnable.holder.position)))) {
            runnable.holder.adapter.fragment.selectedItems2.remove(
                ((ListItem) runnable.holder.adapter.fragment.displayedItems.get(runnable.holder.position)));
            runnable.holder.adapter.fragment.selectedItems2.add(
                ((ListItem) runnable.holder.adapter.fragment.displayedItems.get(runnable.holder.position)));
          }
          runnable.holder.selectionOverlay.setVisibility(View.GONE);
        } else {
          runnable.holder.adapter.fragment.selectedItems2.remove(
              ((ListItem) runnable.holder.adapter.fragment.displayedItems.get(runnable.holder.position)));
          runnable.holder.selectionOverlay.setVisibility(View.VISIBLE);
        }
      }
    }
  }
}
