/*
 * Backs a list view with one FeatureBookItemViewBannerbookgroup per WidgetInfo, reusing the
 * recycled view when given and filling it through setInfo. setItems swaps the list and notifies
 * observers.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.book.FeatureBookItemViewBannerbookgroup;

public class BannerBookGroupAdapter extends BaseAdapter{
    private Context context;
    private List<WidgetInfo> items = new ArrayList<>();
    LayoutInflater inflater;

    public BannerBookGroupAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list itself rather than copying it; a null list makes getCount throw.
     */
    public void setItems(List<WidgetInfo> items){
        this.items = items;
        notifyDataSetChanged();
    }
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Reports the data as invalid, unlike refresh, which only reports a change.
     */
    public void invalidateAll() {
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across list replacements.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes the recycled view was created by this adapter.
        FeatureBookItemViewBannerbookgroup bannerbookgroup = (FeatureBookItemViewBannerbookgroup) convertView;
        if (bannerbookgroup == null){
            bannerbookgroup = new FeatureBookItemViewBannerbookgroup(context);
        }
        bannerbookgroup.setInfo(items.get(position));

        return bannerbookgroup;
    }
}
