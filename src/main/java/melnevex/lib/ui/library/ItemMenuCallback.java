/*
 * Receives the action chosen in a row's LibraryItemMenu and acts on the ListItem captured when the
 * menu was built, reaching the fragment through the click listener's holder. Reading goes through
 * LibraryStorageManager.checkBeforeOpen with an ActionCallback. Viewing details replays the row's
 * click. Download calls addNodeAt, and stop download calls removeNode only in multi-select.
 */
package melnevex.lib.ui.library;

import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.ui.library.node.ListItem;
import melnevex.lib.ui.library.node.ListItemEvent;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.lib.ui.LibraryItemMenu;

class ItemMenuCallback implements LibraryItemMenu.ActionListener {
    final ItemMenuClickListener clickListener;
    final ListItem item;

    ItemMenuCallback(ItemMenuClickListener clickListener, final ListItem item) {
        this.clickListener = clickListener;
        this.item = item;
    }

    @Override
    public void onRead() {
        // The item's data is a ListItemEvent whose payload is cast to IssueInfo. ActionCallback
        // receives this callback so it can find the same holder once the check finishes.
        LibraryStorageManager.getInstance().checkBeforeOpen((IssueInfo) ((ListItemEvent) item.getData()).getData(), new ActionCallback(this));
    }

    @Override
    public void onViewDetail() {
        ((ReadableIssueInfo) ((ListItemEvent) item.getData()).getData()).setIsFromActionPoint(true);
        // The flag is set before performClick, so it is already on the issue when the row's
        // SingleClickListener runs.
        clickListener.runnable.holder.itemView.performClick();
    }

    @Override
    public void onDownload() {
        final ItemViewHolder holder = clickListener.runnable.holder;
        holder.adapter.fragment.addNodeAt(holder.position, ((ListItem) holder.adapter.items.get(holder.position)));
    }

    @Override
    public void onStopDownload() {
        final ItemViewHolder holder = clickListener.runnable.holder;
        // Outside multi-select, stopping a download does nothing here.
        if (holder.adapter.fragment.isMultiSelect())
            holder.adapter.fragment.removeNode(((ListItem) holder.adapter.items.get(holder.position)));
    }
}
