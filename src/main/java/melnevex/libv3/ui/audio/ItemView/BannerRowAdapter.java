/*
 * Supplies the cells of a horizontal row, one FeatureBookAudioItemViewBannerbookgroup per audio
 * book in the list given to setItems. The list is held by reference, not copied, so the count and
 * each bind read the caller's list as it is at that moment.
 */
package melnevex.libv3.ui.audio.ItemView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.libv3.ui.feature.book.FeatureBookItemViewBannerbookgroup;

public class BannerRowAdapter extends BaseAdapter {
    private List<AudioBookInfo2> items = new ArrayList<>();
    private Context context;
    LayoutInflater inflater;

    public BannerRowAdapter(Context context) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(List<AudioBookInfo2> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    /**
     * refresh triggers a rebind over the current list, while invalidate below tells observers the
     * data is no longer valid.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void invalidate() {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeatureBookAudioItemViewBannerbookgroup feature;
        if (convertView == null) {
            // A new cell is created directly as FeatureBookAudioItemViewBannerbookgroup.
            feature = new FeatureBookAudioItemViewBannerbookgroup(context);
        } else {
            feature = (FeatureBookAudioItemViewBannerbookgroup) convertView;
        }

        // Every bind, new or recycled, sets the cell's book, so a recycled cell never keeps its
        // previous content.
        feature.setInfo(items.get(position));

        return feature;
    }
}
