/*
 * Handles a long press on a row, which switches modes through the fragment's toggleMode. In
 * MULTIPLE mode with the Done button shown, the press clicks Done instead of toggling. Entering
 * single mode hides the checkbox, shows the more controls and clears the selection. Entering
 * selection mode shows the checkbox, dims the cover and hides the more controls, unless the row
 * has children, which are opened instead.
 */
package melnevex.lib.ui.library;

import melnevex.lib.ui.library.node.ListItem;

import android.view.View;

class LongClickListener implements View.OnLongClickListener {
    final UpdateViewRunnable runnable;

    LongClickListener(UpdateViewRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public boolean onLongClick(View view) {
        final ItemViewHolder holder = runnable.holder;
        final LibraryFragment fragment = holder.adapter.fragment;

        if (fragment.viewMode == LibraryFragment.ViewMode.MULTIPLE && fragment.doneButton.isShown()) {
            // in multi-select mode, stop selecting as if Done button is clicked
            fragment.doneButton.performClick();
            return true;
        }

        // toggle mode
        if (fragment.toggleMode() == LibraryFragment.ViewMode.SINGLE) {  // single mode
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.moreContainer.setVisibility(View.VISIBLE);
            fragment.clearSelection();
        } else {    // selection mode
            // A parent row opens its children, sorted by the current sortIndex, instead of showing
            // a checkbox.
            if (holder.hasChild) {
                fragment.originalItems = fragment.getChildren(((ListItem) holder.adapter.items.get(holder.position)).getData());
                fragment.loadItems(fragment.originalItems, (MergeRule) fragment.getSortOptions().get(fragment.sortIndex));
                return true;
            }

            holder.checkBox.setVisibility(View.VISIBLE);
            holder.setCoverAlpha(false);
            holder.moreButton.setVisibility(View.GONE);
            holder.moreContainer.setVisibility(View.GONE);
        }

        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }
}
