/*
 * Backs a list view with one FeatureBookItemViewBanner per WidgetInfo, reusing a recycled view
 * when one is passed in and filling it through setInfo. setItems swaps the list and notifies
 * observers; refresh and invalidateAll forward to the two notify calls.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.book.FeatureBookItemViewBanner;

public class BannerAdapter extends BaseAdapter {
    private Context context;
    private List<WidgetInfo> items = new ArrayList<>();
    private List<WidgetInfo> allItems = new ArrayList<>();
    private ContentActionHandler listener;
    LayoutInflater inflater;

    public BannerAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list itself, so later changes to it show after a refresh; a null list
     * makes getCount throw.
     */
    public void setItems(List<WidgetInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(ContentActionHandler listener) {
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Tells observers the data is no longer valid, whereas refresh only reports that it changed.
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
        // Ids are positions, so they shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is cast without a check, so it must be one this adapter created.
        FeatureBookItemViewBanner itemView = (FeatureBookItemViewBanner) convertView;
        if (itemView == null) {
            itemView = new FeatureBookItemViewBanner(context);
        }

        itemView.setInfo(items.get(position));

        return itemView;
    }
}
