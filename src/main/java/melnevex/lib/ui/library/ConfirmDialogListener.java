/*
 * Receives the outcome of the storage check made before an issue is opened. Only onShow acts: it
 * calls setNodeAt with the row's current position and the item displayed there, while onHide and
 * onCancel do nothing.
 */
package melnevex.lib.ui.library;

import melnevex.lib.ui.library.node.ListItem;

import melnevex.lib.ui.progress.ConfirmListener;

class ConfirmDialogListener implements ConfirmListener {

  final MenuActionListener menuActionListener;

  ConfirmDialogListener(MenuActionListener menuActionListener) {
    this.menuActionListener = menuActionListener;
  }

  @Override
  public void onShow() {
    menuActionListener.menuClickListener.runnable.holder.adapter.fragment.setNodeAt(
        menuActionListener.menuClickListener.runnable.holder.position,
        ((ListItem) menuActionListener.menuClickListener.runnable.holder.adapter.fragment.displayedItems.get(
            menuActionListener.menuClickListener.runnable.holder.position)));
  }

  @Override
  public void onHide() {}

  @Override
  public void onCancel() {}
}
