/*
 * Runs when the removal dialog is confirmed, acting on the fragment and item held by the
 * originating RemoveClickListener.
 */
package melnevex.lib.v3.setting;

import melnevex.lib.ui.dialog.DialogHelper;

class RemoveConfirmListener implements DialogHelper.OnConfirmListener {
    final RemoveClickListener removeClickListener;

    RemoveConfirmListener(RemoveClickListener removeClickListener) {
        this.removeClickListener = removeClickListener;
    }

    @Override
    public void onConfirmClick() {
        // The item is dropped from the fragment's list only when the fragment allows the deletion.
        // The open swipe rows are closed before the adapter is told that the data changed.
        if (removeClickListener.fragment.canDeleteItem(removeClickListener.item)) {
            removeClickListener.fragment.allItems.remove(removeClickListener.item);
            removeClickListener.fragment.adapter.closeAllItems();
            removeClickListener.fragment.adapter.notifyDataSetChanged();
            removeClickListener.fragment.adapter.notifyDataSetInvalidated();
        }
        // Usage totals are reloaded whether or not the item was removed.
        removeClickListener.fragment.reloadUsage();
    }
}
