/*
 * Copies the text, flags and badge ids already stored on a row holder into its views. It then
 * shapes the row for the fragment's current selection mode and installs the row and menu click
 * listeners. Item state comes from the fragment reached through holder.adapter: the ListItem at
 * holder.position in displayedItems, the selectedItems2 collection and selectionMode. Each
 * visibility is set explicitly on every run, because a recycled row keeps whatever an earlier bind
 * left. The holder fields must be filled before run is called, since nothing here loads them.
 */
package melnevex.lib.ui.library;

import melnevex.lib.ui.library.node.ListItem;

import android.view.View;

import melnevex.lib.R;
import melnevex.lib.ui.library.LibraryFragment.ViewMode;

/**
 * Binds the holder's loaded data to its views and sets up the click handlers for user
 * interaction.
 */
class BindViewRunnable implements Runnable {

    /**
     * Row being bound. The click listeners created in run reach the fragment and the row's
     * position through this field.
     */
    final BrowseFragment.ItemViewHolder holder;

    BindViewRunnable(BrowseFragment.ItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.titleView.setText(holder.titleText);

        holder.subtitleView.setText(holder.subtitleText);
        // A row is recycled, so this hides the subtitle when it is empty and shows it again
        // otherwise.
        if (holder.subtitleText == null || holder.subtitleText.isEmpty()) {
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
        }

        holder.detailView.setText(holder.detailText);
        holder.imageView.setIsSample(holder.isSample);
        holder.imageView.setIsComplete(holder.isComplete);

        // Find badge image to display.
        if (((ListItem) holder.adapter.fragment.displayedItems.get(holder.position)).hasStatus()) {
            if (holder.badgeResId != -1) {
                if (holder.badgeResId == R.drawable.badge_alt_first
                        || holder.badgeResId == R.drawable.badge_alt_second
                        || holder.badgeResId == R.drawable.badge_alt_third
                        || holder.badgeResId == R.drawable.badge_alt_fourth) {
                    holder.badgeImage.setBackgroundResource(R.drawable.badge_background_alt);
                } else {
                    holder.badgeImage.setBackgroundResource(R.drawable.badge_background);
                }
                holder.badgeImage.setImageResource(holder.badgeResId);
                holder.badgeImage.setVisibility(View.VISIBLE);
            } else if (holder.fallbackBadgeResId != -1) {
                if (holder.fallbackBadgeResId == R.drawable.badge_alt_first
                        || holder.fallbackBadgeResId == R.drawable.badge_alt_second
                        || holder.fallbackBadgeResId == R.drawable.badge_alt_third
                        || holder.fallbackBadgeResId == R.drawable.badge_alt_fourth) {
                    holder.badgeImage.setBackgroundResource(R.drawable.badge_background_alt);
                } else {
                    holder.badgeImage.setBackgroundResource(R.drawable.badge_background);
                }
                holder.badgeImage.setImageResource(holder.fallbackBadgeResId);
                holder.badgeImage.setVisibility(View.VISIBLE);
            } else {
                holder.badgeImage.setVisibility(View.GONE);
            }
        } else {
            holder.badgeImage.setVisibility(View.GONE);
        }

        // In MULTIPLE or RESTORE mode the checkbox is INVISIBLE, so it keeps its layout space. The
        // overlay shows on unselected items and hides on selected ones, matching the toggle in
        // CheckClickListener.
        if (holder.adapter.fragment.selectionMode == ViewMode.MULTIPLE
                || holder.adapter.fragment.selectionMode == ViewMode.RESTORE) {
            holder.checkBox.setVisibility(View.INVISIBLE);

            holder.menuButton.setVisibility(View.GONE);

            if (holder.adapter.fragment.selectedItems2.contains(
                    ((ListItem) holder.adapter.fragment.displayedItems.get(holder.position)))) {
                holder.checkBox.setChecked(true);
                holder.selectionOverlay.setVisibility(View.GONE);
            } else {
                holder.checkBox.setChecked(false);
                holder.selectionOverlay.setVisibility(View.VISIBLE);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
            if (holder.showOverlay) {
                holder.selectionOverlay.setVisibility(View.VISIBLE);
            } else {
                holder.selectionOverlay.setVisibility(View.GONE);
            }

            holder.menuButton.setVisibility(View.VISIBLE);
        }

        // A fresh listener is made on each bind, and it reads holder.position at click time.
        holder.getItemView().setOnClickListener(new CheckClickListener(this));

        // Rows flagged isSoleItem never show the menu. Setting the listener to null in selection
        // modes removes one left by an earlier bind of this recycled row.
        if (holder.isSoleItem) {
            holder.menuButton.setVisibility(View.GONE);
        } else {
            holder.menuButton.setVisibility(View.VISIBLE);

            if (holder.adapter.fragment.selectionMode == ViewMode.MULTIPLE
                    || holder.adapter.fragment.selectionMode == ViewMode.RESTORE) {
                holder.menuButton.setOnClickListener(null);
            } else {
                holder.menuButton.setOnClickListener(new MenuClickListener(this));
            }
        }

        // The checkbox takes no clicks of its own, so row clicks handled by CheckClickListener
        // toggle it.
        holder.checkBox.setClickable(false);
        // Runs last, so when keepPosition is false the menu button is hidden but keeps its space,
        // overriding the visibility chosen above. Any listener set earlier stays attached.
        if (!holder.adapter.fragment.keepPosition) {
            holder.menuButton.setVisibility(View.INVISIBLE);
        }
    }
}
