/*
 * Row holder for a RecyclerView list of buffet packages: it finds the package item view once and
 * forwards the data, the click listener, the selection and the checked state to it.
 */
package melnevex.libv3.buffet.fragment.buy_buffet_package.d;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.buffet.fragment.buy_buffet_package.BuffetPackageItemListener;
import melnevex.libv3.buffet.fragment.buy_buffet_package.BuffetPackageItemView;
import melnevex.libv3.buffet.fragment.buy_buffet_package.c.BuffetPackageInfo;

public class BuffetPackageViewHolder extends RecyclerView.ViewHolder {

    private BuffetPackageItemView packageItemView;

    public BuffetPackageViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    /**
     * Runs only from the constructor, so every later bind call reuses this view; the row layout
     * must contain buffet_package_item.
     */
    private void bindViews(View itemView) {
        packageItemView = itemView.findViewById(ViewIds.buffet_package_item);
    }

    public void bindInfo(BuffetPackageInfo info) {
        packageItemView.setInfo(info);
    }

    /**
     * The position is read once, when this is called, so the listener keeps that index until the
     * holder is bound again after rows move.
     */
    public void bindClickListener(BuffetPackageItemListener listener) {
        // Passes the adapter position from getAdapterPosition() so the listener knows which row was clicked.
        packageItemView.setOnClickListener(getAdapterPosition(), listener);
    }

    /**
     * Selection and checked state go to different item-view calls: selection expands the item, and
     * checked state re-lays it out.
     */
    public void setItemSelected(boolean selected) {
        packageItemView.setExpanded(selected);
    }

    public void setItemChecked(boolean checked) {
        packageItemView.refreshLayout(checked);
    }
}
