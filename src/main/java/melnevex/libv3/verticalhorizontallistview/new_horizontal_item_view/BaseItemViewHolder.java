/*
 * Gives each item holder a listener slot and two helpers that pass an item and its position to the
 * listener's onFreemiumUnlocked or onFreemiumLocked callback. Both helpers do nothing while the
 * listener is null.
 */
package melnevex.libv3.verticalhorizontallistview.new_horizontal_item_view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;
import melnevex.libv3.ui.v4.feature.collectionview.BaseViewType;

public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder {
    protected BaseViewType.ViewTypeListener listener;

    public BaseItemViewHolder(View itemView) {
        super(itemView);
    }

    protected void dispatchItemClick(WidgetFreemiumInfo info, int position) {
        if (listener != null) listener.onFreemiumUnlocked(info, position);
    }

    protected void dispatchItemAction(WidgetFreemiumInfo info, int position) {
        if (listener != null) listener.onFreemiumLocked(info, position);
    }

    /**
     * The adapters call this on every bind, so a recycled holder carries the adapter's current
     * listener.
     */
    public void setListener(BaseViewType.ViewTypeListener listener) {
        this.listener = listener;
    }
}
