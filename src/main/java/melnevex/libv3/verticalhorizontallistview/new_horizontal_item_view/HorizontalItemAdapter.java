/*
 * Adapter for HorizontalItemView. It inflates item_horizontal_view_content_layout for each holder,
 * and on bind it fills the holder from the item at that position and hands it the adapter's
 * listener.
 */
package melnevex.libv3.verticalhorizontallistview.new_horizontal_item_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;

public class HorizontalItemAdapter extends BaseItemAdapter<HorizontalItemViewHolder> {
    public HorizontalItemAdapter(Context context, List<WidgetFreemiumInfo> list) {
        super(context, list);
    }

    @Override
    public void bindViewHolder(HorizontalItemViewHolder holder, int position) {
        holder.bind(items.get(position));
        // Reassigned on every bind, so holders also pick up a listener set after they were
        // created.
        holder.setListener(listener);
    }

    @Override
    public HorizontalItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_horizontal_view_content_layout, parent, false);
        return new HorizontalItemViewHolder(view);
    }
}
