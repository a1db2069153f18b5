/*
 * Opens a row's action menu when its more button or container is clicked. It builds a
 * LibraryItemMenu for the row's ReadableIssueInfo, stores the menu as the fragment's configHelper,
 * and attaches an ItemMenuCallback bound to this listener and the item.
 */
package melnevex.lib.ui.library;

import android.view.View;

import melnevex.lib.ui.LibraryItemMenu;
import melnevex.lib.ui.library.node.ListItem;
import melnevex.lib.ui.library.node.ListItemEvent;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;

class ItemMenuClickListener implements View.OnClickListener {
    final UpdateViewRunnable runnable;

    ItemMenuClickListener(UpdateViewRunnable viewRunnable) {
        this.runnable = viewRunnable;
    }

    // show the action menu of the clicked item
    @Override
    public void onClick(View view) {
        final ItemViewHolder holder = runnable.holder;
        // A holder whose position is past the end of the adapter's list opens no menu.
        if (holder.position >= holder.adapter.items.size())
            return;

        final ListItem item = (ListItem) holder.adapter.fragment.filteredItems.get(holder.position);
        holder.adapter.fragment.configHelper = new LibraryItemMenu(
                holder.adapter.fragment.getActivity(),
                view,
                (ReadableIssueInfo) ((ListItemEvent) item.getData()).getData(),
                holder.adapter.fragment.isMultiSelect());

        // The callback holds the same ListItem that was passed to the menu, so later actions apply
        // to this row's item.
        holder.adapter.fragment.configHelper.setActionListener(new ItemMenuCallback(this, item));
    }
}
