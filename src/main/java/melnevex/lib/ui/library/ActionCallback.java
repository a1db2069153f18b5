/*
 * Passed by ItemMenuCallback.onRead to LibraryStorageManager.checkBeforeOpen. Only onHide acts,
 * and only while the fragment is in multi-select: it sets the item's ReadableIssueInfo flag with
 * setIsFromActionPoint(true) and then hands the row to setNodeAt.
 */
package melnevex.lib.ui.library;

import melnevex.lib.ui.library.node.ListItem;

import melnevex.lib.ui.progress.ConfirmListener;
import melnevex.lib.ui.library.node.ListItemEvent;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;

class ActionCallback implements ConfirmListener {
    final ItemMenuCallback menuCallback;

    ActionCallback(ItemMenuCallback menuCallback) {
        this.menuCallback = menuCallback;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
        // The holder is reached through the menu callback, then its click listener, then that
        // listener's runnable, so it is the row whose menu was opened.
        final ItemViewHolder holder = menuCallback.clickListener.runnable.holder;
        if (holder.adapter.fragment.isMultiSelect()) {
            ((ReadableIssueInfo) ((ListItemEvent) menuCallback.item.getData()).getData()).setIsFromActionPoint(true);
            holder.adapter.fragment.setNodeAt(holder.position, ((ListItem) holder.adapter.items.get(holder.position)));
        }
    }

    @Override
    public void onCancel() {
    }
}
