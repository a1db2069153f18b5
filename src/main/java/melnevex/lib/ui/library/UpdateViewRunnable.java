/*
 * Posted by ItemViewHolder.scheduleUpdate to run on the UI thread. It copies the display fields
 * prepared by bindDetails into the row's views, then attaches fresh click, check, long-click and
 * menu listeners, each holding this runnable to reach the holder. Title, subtitle, badge and date
 * are set first, then the status icon, then the visibility of the checkbox and more controls by
 * view mode. Later visibility calls override earlier ones: the hasChild step runs after the mode
 * step and the RESTORE step runs last, so their results win.
 */
package melnevex.lib.ui.library;

import melnevex.lib.ui.library.node.ListItem;

import android.text.TextUtils;
import android.view.View;

import melnevex.lib.AppResources;
import melnevex.lib.ookbeeme.service.UserSessionManager;

class UpdateViewRunnable implements Runnable {
    /**
     * Feature name that must be in the user's permission features for the badge to be shown.
     */
    private static final String LIBRARY_BADGE_FEATURE = "libraryBadge";

    final ItemViewHolder holder;

    UpdateViewRunnable(ItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // A null or empty list, or a position past its end, leaves the views as they are. The list
        // can change between posting and running.
        if (holder.adapter.items != null && !holder.adapter.items.isEmpty()) {
            if (holder.position >= holder.adapter.items.size())
                return;

            holder.titleView.setText(holder.title);

            // A null or empty subtitle removes the view from the layout with GONE instead of
            // leaving a blank line.
            if (!TextUtils.isEmpty(holder.subtitle)) {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(holder.subtitle);
            } else
                holder.subtitleView.setVisibility(View.GONE);

            // Without the libraryBadge feature the badge's visibility is not touched here, so it
            // keeps whatever state it already had.
            if (holder.badgeView != null && UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().getFeatures().contains(LIBRARY_BADGE_FEATURE)) {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setText(holder.badgeText);
            }

            holder.dateView.setText(holder.dateText);

            // The status icon uses iconResId when it is set, otherwise fallbackIconResId. When
            // both are -1, or the item has no status, the icon is hidden but keeps its layout
            // space.
            if (((ListItem) holder.adapter.items.get(holder.position)).hasStatus()) {
                if (holder.iconResId != -1) {
                    // The new, updated, expiring and expired icons get the highlight background.
                    // Any other icon id gets the plain one.
                    if (holder.iconResId == AppResources.DrawableIds.ic_status_new ||
                            holder.iconResId == AppResources.DrawableIds.ic_status_updated ||
                            holder.iconResId == AppResources.DrawableIds.ic_status_expiring ||
                            holder.iconResId == AppResources.DrawableIds.ic_status_expired)
                        holder.statusIcon.setBackgroundResource(AppResources.DrawableIds.bg_status_icon_highlight);
                    else
                        holder.statusIcon.setBackgroundResource(AppResources.DrawableIds.bg_status_icon);
                    holder.statusIcon.setImageResource(holder.iconResId);

                    holder.statusIcon.setVisibility(View.VISIBLE);
                } else if (holder.fallbackIconResId != -1) {
                    // The fallback id follows the same background rule, so only the four listed
                    // ids are highlighted.
                    if (holder.fallbackIconResId == AppResources.DrawableIds.ic_status_new ||
                            holder.fallbackIconResId == AppResources.DrawableIds.ic_status_updated ||
                            holder.fallbackIconResId == AppResources.DrawableIds.ic_status_expiring ||
                            holder.fallbackIconResId == AppResources.DrawableIds.ic_status_expired)
                        holder.statusIcon.setBackgroundResource(AppResources.DrawableIds.bg_status_icon_highlight);
                    else if (holder.fallbackIconResId == AppResources.DrawableIds.ic_status_downloaded)
                        holder.statusIcon.setBackgroundResource(AppResources.DrawableIds.bg_status_icon);
                    else
                        holder.statusIcon.setBackgroundResource(AppResources.DrawableIds.bg_status_icon);
                    holder.statusIcon.setImageResource(holder.fallbackIconResId);

                    holder.statusIcon.setVisibility(View.VISIBLE);
                } else
                    holder.statusIcon.setVisibility(View.INVISIBLE);
            } else
                holder.statusIcon.setVisibility(View.INVISIBLE);

            // In MULTIPLE and RESTORE modes the checkbox shows membership in selectedItems. The
            // cover is at full opacity when the item is selected and at 0.4 when it is not.
            if (holder.adapter.fragment.viewMode == LibraryFragment.ViewMode.MULTIPLE ||
                    holder.adapter.fragment.viewMode == LibraryFragment.ViewMode.RESTORE) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.moreButton.setVisibility(View.GONE);
                holder.moreContainer.setVisibility(View.GONE);
                if (holder.adapter.fragment.selectedItems.contains(((ListItem) holder.adapter.items.get(holder.position)))) {
                    // setChecked runs before this pass attaches its CheckChangeListener. Any
                    // listener left on the checkbox by an earlier pass for this holder still
                    // receives the change.
                    holder.checkBox.setChecked(true);
                    holder.setCoverAlpha(true);
                } else {
                    holder.checkBox.setChecked(false);
                    holder.setCoverAlpha(false);
                }
            } else {
                holder.checkBox.setVisibility(View.INVISIBLE);

                // Outside selection modes, an item whose isAvailable is true is drawn at 0.4
                // alpha, and any other item at full opacity.
                if (holder.isAvailable) {
                    holder.setCoverAlpha(false);
                } else {
                    holder.setCoverAlpha(true);
                }

                holder.moreButton.setVisibility(View.VISIBLE);
                holder.moreContainer.setVisibility(View.VISIBLE);
            }

            // react single click:
            // when clicked is a folder => open a folder
            // when clicked is check => just check
            holder.itemView.setOnClickListener(new SingleClickListener(this));

            // For a parent row the more controls are hidden again, overriding the mode step, so no
            // menu is offered.
            if (holder.hasChild) {
                holder.moreButton.setVisibility(View.INVISIBLE);
                holder.moreContainer.setVisibility(View.INVISIBLE);
            } else {
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.moreContainer.setVisibility(View.VISIBLE);
                // The menu listener is attached only outside MULTIPLE and RESTORE. In those modes
                // it is cleared, so a reused view cannot open a menu left from an earlier pass.
                if (holder.adapter.fragment.viewMode != LibraryFragment.ViewMode.MULTIPLE &&
                        holder.adapter.fragment.viewMode != LibraryFragment.ViewMode.RESTORE) {
                    // register menu
                    final ItemMenuClickListener clickListener = new ItemMenuClickListener(this);
                    holder.moreButton.setOnClickListener(clickListener);
                    holder.moreContainer.setOnClickListener(clickListener);
                } else {
                    holder.moreButton.setOnClickListener(null);
                    holder.moreContainer.setOnClickListener(null);
                }
            }

            // react if being checked
            holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(this));

            // react long click:
            // switch mode:
            // - single mode => to selection mode (multi-selection enabled)
            // - selection mode => to single mode (multi-selection disabled)
            holder.itemView.setOnLongClickListener(new LongClickListener(this));

            // This check comes last so that RESTORE's INVISIBLE wins over the VISIBLE set for leaf
            // rows above.
            if (holder.adapter.fragment.viewMode == LibraryFragment.ViewMode.RESTORE) {
                holder.moreButton.setVisibility(View.INVISIBLE);
                holder.moreContainer.setVisibility(View.INVISIBLE);
            }
        }
    }



}
