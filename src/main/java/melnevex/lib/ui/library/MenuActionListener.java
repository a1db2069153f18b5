/*
 * Carries out the choices from a row's item menu: reading, viewing detail, and starting or
 * stopping a download. Each action reaches the fragment through the chain from the menu click
 * listener to the row holder.
 */
package melnevex.lib.ui.library;

import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.ui.LibraryItemMenu;
import melnevex.lib.ui.library.node.ListItem;
import melnevex.lib.ui.library.node.ListItemEvent;
import melnevex.lib.ui.reader.issue.IssueInfo;

class MenuActionListener implements LibraryItemMenu.ActionListener {

  final MenuClickListener menuClickListener;
  final ListItem item;

  MenuActionListener(MenuClickListener menuClickListener, ListItem item) {
    this.menuClickListener = menuClickListener;
    this.item = item;
  }

  @Override
  public void onRead() {
    // Storage is checked before the issue is opened
    LibraryStorageManager.getInstance()
        .checkBeforeOpen(
            (IssueInfo) ((ListItemEvent) item.getNode()).getData(), new ConfirmDialogListener(this));
  }

  /**
   * Detail reuses the row's own click handling by simulating a tap on the item view.
   */
  @Override
  public void onViewDetail() {
    menuClickListener.runnable.holder.getItemView().performClick();
  }

  @Override
  public void onDownload() {
    // Download and stop both look up the item at the holder's current position, not the item field
    // captured when the menu opened.
    menuClickListener.runnable.holder.adapter.fragment.addNodeAt(
        menuClickListener.runnable.holder.position,
        ((ListItem) menuClickListener.runnable.holder.adapter.fragment.displayedItems.get(
            menuClickListener.runnable.holder.position)));
  }

  @Override
  public void onStopDownload() {
    menuClickListener.runnable.holder.adapter.fragment.removeNode(
        ((ListItem) menuClickListener.runnable.holder.adapter.fragment.displayedItems.get(
            menuClickListener.runnable.holder.position)));
  }
}
