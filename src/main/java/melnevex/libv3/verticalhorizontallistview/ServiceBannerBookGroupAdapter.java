/*
 * Backs a list view with one FeatureBookItemViewBannerbookgroupServiceV4 per FeatureItem, reusing
 * the recycled view when given and filling it through setInfo. setItems swaps the list and
 * notifies observers; refresh and invalidateAll forward to the two notify calls.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ui.feature.FeatureItem;
import melnevex.libv3.ui.feature.book.FeatureBookItemViewBannerbookgroupServiceV4;

public class ServiceBannerBookGroupAdapter extends BaseAdapter{
    private Context context;
    private List<FeatureItem> items = new ArrayList<>();
    LayoutInflater inflater;

    public ServiceBannerBookGroupAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list itself rather than a copy; a null list makes getCount throw.
     */
    public void setItems(List<FeatureItem> items){
        this.items = items;
        notifyDataSetChanged();
    }
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Reports the data as invalid, whereas refresh only reports a change.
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
        // Ids are positions, so they shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes any recycled view came from this adapter.
        FeatureBookItemViewBannerbookgroupServiceV4 bannerbookgroup = (FeatureBookItemViewBannerbookgroupServiceV4) convertView;
        if (bannerbookgroup == null){
            bannerbookgroup = new FeatureBookItemViewBannerbookgroupServiceV4(context);
        }
        bannerbookgroup.setInfo(items.get(position));

        return bannerbookgroup;
    }
}
