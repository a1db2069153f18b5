/*
 * Holds a list of WidgetFreemiumInfo items and a listener, and turns RecyclerView's adapter
 * callbacks into two typed hooks that subclasses implement. onCreateViewHolder passes creation to
 * createItemViewHolder and casts the result to a ViewHolder. onBindViewHolder casts the holder to
 * T before calling bindViewHolder, so T has to be a ViewHolder subclass.
 */
package melnevex.libv3.verticalhorizontallistview.new_horizontal_item_view;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;
import melnevex.libv3.ui.v4.feature.collectionview.BaseViewType;

public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected List<WidgetFreemiumInfo> items;

    protected BaseViewType.ViewTypeListener listener;

    public BaseItemAdapter(Context context, List<WidgetFreemiumInfo> list) {
        this.context = context;
        items = list;
    }

    /**
     * Forwards to onFreemiumUnlocked. Nothing happens while no listener is set.
     */
    protected void dispatchItemClick(WidgetFreemiumInfo info, int position) {
        if (listener != null) listener.onFreemiumUnlocked(info, position);
    }

    protected void dispatchItemAction(WidgetFreemiumInfo info, int position) {
        if (listener != null) listener.onFreemiumLocked(info, position);
    }

    public void setListener(BaseViewType.ViewTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The count reads the list passed to the constructor, so changes to that list change the
        // count.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((T) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder) createItemViewHolder(parent, viewType);
    }

    public abstract void bindViewHolder(T holder, int position);
    public abstract T createItemViewHolder(ViewGroup parent, int viewType);
}
