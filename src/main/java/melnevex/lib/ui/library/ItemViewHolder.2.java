package melnevex.lib.ui.library;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.concurrent.task.BackgroundTask.Builder;
import f.d.a.b_2;
import f.d.a.l_2;
import f.d.a.u.i.c_2;

import melnevex.lib.R;
import melnevex.lib.ui.custom.ObLibraryImageView;
import melnevex.lib.ui.library.node.ListItem;

class ItemViewHolder extends LibraryFragment.BaseItemHolder {

  final LibraryFragment.ItemAdapter adapter;

  int position;
  String titleText = "", subtitleText = "";
  String detailText = "";
  int badgeResId = -1;
  int fallbackBadgeResId = -1;

  TextView titleView, subtitleView, detailView;
  ImageView badgeImage;
  private ObLibraryImageView imageView;
  private ProgressBar progressBar;
  View selectionOverlay;
  boolean showOverlay = true;
  CheckBox checkBox;
  boolean isSoleItem = false;
  ImageButton menuButton;

  ItemViewHolder(LibraryFragment.ItemAdapter adapter, View root) {
    super(root);
    this.adapter = adapter;
  }

  /**
   * Runs off the UI thread through ItemBitmapSupplier, so it only fills fields. Views are set
   * later by BindViewRunnable.
   */
  final void loadItemData() {
    ListItem item = adapter.fragment.displayedItems.get(position);
    Object itemNode = item.getNode();
    titleText =
        adapter.fragment.getLabel(itemNode);
    subtitleText =
        adapter.fragment.getIconUrl(itemNode);
    detailText =
        adapter.fragment.getItemName(itemNode);
    badgeResId = item.getBadgeResId();
    showOverlay = adapter.fragment.isChecked(itemNode);
    // Only expandable nodes count as sole items, and only when the history stack holds at most one
    // level.
    isSoleItem =
        adapter.fragment.canExpand(itemNode) &&
            adapter.fragment.historyStack.size() <= 1;
    fallbackBadgeResId =
        adapter.fragment.getDepth(itemNode);
    imageView.setIsSample(adapter.fragment.isLeaf(itemNode));
    imageView.setIsComplete(adapter.fragment.canDrag(itemNode));
  }

  /**
   * Posts the binding of data to the views onto the UI thread, as long as the item and the
   * activity are still available.
   *
   * @see BindViewRunnable
   */
  final void updateViewOnUi() {
    // The item list may have shrunk or the activity may be gone by the time the background load
    // finishes. Binding is skipped then to avoid an index error or a dead activity.
    if (adapter.fragment.displayedItems.isEmpty()
        || position >= adapter.fragment.displayedItems.size()
        || adapter.fragment.displayedItems.get(position) == null
        || adapter.fragment.getActivity() == null
        || adapter.fragment.getActivity().isFinishing()) {
      return;
    }

    adapter.fragment.getActivity().runOnUiThread(new BindViewRunnable(this));
  }

  @Override
  public void bindPosition(int newPosition) {
    // Returning early on a null node also leaves position unchanged, so the holder keeps its
    // previous item.
    ListItem item = adapter.fragment.displayedItems.get(newPosition);
    if (item.getNode() == null) {
      return;
    }

    // Clear view.
    imageView.setImageBitmap(null);

    position = newPosition;

    if (adapter.fragment.displayedItems.get(position).isInProgress()) {
      progressBar.setVisibility(View.VISIBLE);
      // A progress of 0 is shown as indeterminate rather than as an empty bar.
      if (adapter.fragment.displayedItems.get(position).getProgress() == 0) {
        progressBar.setIndeterminate(true);
      } else {
        progressBar.setIndeterminate(false);
        progressBar.setMax(adapter.fragment.displayedItems.get(position).getMax());
        progressBar.setSecondaryProgress(adapter.fragment.displayedItems.get(position).getSecondaryProgress());
        progressBar.setProgress(adapter.fragment.displayedItems.get(position).getProgress());
      }
    } else {
      progressBar.setVisibility(View.INVISIBLE);
    }

    // Loads the item data in the background and then binds it on the UI thread.
    new Builder<b_2<String, Bitmap>>()
        .setTaskBody(new ItemBitmapSupplier(this))
        .setCallback(new ItemBitmapCallback(this)).build().execute();

    // The cover is keyed by the node's description, with a placeholder and a load animation.
    l_2.L(adapter.fragment)
      .E(adapter.fragment.getDescription(adapter.fragment.displayedItems.get(position).getNode()))
      .P0()
      .j(R.anim.cover_load)
      .O(R.drawable.cover_placeholder)
      .w(c_2.SOURCE)
      .I(imageView);

  }

  @Override
  public void setupView(View holderView) {
    titleView = holderView.findViewById(R.id.item_title);
    imageView = holderView.findViewById(R.id.item_cover);
    subtitleView = holderView.findViewById(R.id.item_subtitle);
    detailView = holderView.findViewById(R.id.item_detail);
    checkBox = holderView.findViewById(R.id.item_check);
    progressBar = holderView.findViewById(R.id.item_progress);
    selectionOverlay = holderView.findViewById(R.id.item_overlay);
    badgeImage = holderView.findViewById(R.id.item_badge);
    menuButton = holderView.findViewById(R.id.item_menu);
  }
}
