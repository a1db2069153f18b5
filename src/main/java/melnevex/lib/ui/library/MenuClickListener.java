/*
 * Opens an item menu when a row's menu button is tapped and attaches a MenuActionListener to
 * handle the chosen action.
 */
package melnevex.lib.ui.library;

import android.view.View;

import melnevex.lib.ui.LibraryItemMenu;
import melnevex.lib.ui.library.node.ListItem;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;

class MenuClickListener implements View.OnClickListener {

  final BindViewRunnable runnable;

  MenuClickListener(BindViewRunnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public void onClick(View view) {
    // The displayed item must also be a ReadableIssueInfo, since it is cast to one for the menu.
    ListItem item =
        ((ListItem) runnable.holder.adapter.fragment.displayedItems.get(runnable.holder.position));
    new LibraryItemMenu(
            runnable.holder.adapter.fragment.getActivity(),
            view,
            (ReadableIssueInfo) item,
            runnable.holder.adapter.fragment.isMultiSelect())
        .setActionListener(new MenuActionListener(this, item));
  }
}
