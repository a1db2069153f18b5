/*
 * Adapter for HorizontalPagerSlideItemView. It inflates the same item layout as
 * HorizontalItemAdapter but wraps it in a PagerSlideItemViewHolder. On bind, it fills the holder
 * from its item and passes on the adapter's listener.
 */
package melnevex.libv3.verticalhorizontallistview.new_horizontal_item_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;

public class PagerSlideItemAdapter extends BaseItemAdapter<PagerSlideItemViewHolder> {
    public PagerSlideItemAdapter(Context context, List<WidgetFreemiumInfo> list) {
        super(context, list);
    }

    @Override
    public void bindViewHolder(PagerSlideItemViewHolder holder, int position) {
        holder.bind(items.get(position));
        // Set on every bind, so recycled holders carry the current listener.
        holder.setListener(listener);
    }

    @Override
    public PagerSlideItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_horizontal_view_content_layout, parent, false);
        return new PagerSlideItemViewHolder(view);
    }
}
