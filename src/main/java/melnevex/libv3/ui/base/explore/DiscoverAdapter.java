/*
 * Supplies MagazineInfo items to a grid, creating an item view when none is recycled and binding
 * the listener and item on every getView call. The content type given at construction picks the
 * view. Audio gets an AudioDiscoverItemView whose item click goes to the quick-action listener and
 * then redraws the grid; any other type gets a plain DiscoverItemView. The adapter keeps the
 * caller's list rather than a copy, so items the caller adds appear after notifyDataSetChanged.
 */
package melnevex.libv3.ui.base.explore;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.libv3.buffet.itemview.AudioDiscoverItemView;
import melnevex.libv3.buffet.itemview.DiscoverItemView;
import melnevex.libv3.download.callback.MagazineActions;

public class DiscoverAdapter  extends BaseAdapter {
    private Activity activity;
    private ArrayList<MagazineInfo> items = new ArrayList<>();
    private boolean isCompact;
    private MagazineActions quickActionListener;
    private int contentType;

    public DiscoverAdapter(Activity context, ArrayList<MagazineInfo> items, boolean isCompact, MagazineActions quickActionListener, int contentType) {
        this.activity = context;
        this.items = items;
        this.isCompact = isCompact;
        this.quickActionListener = quickActionListener;
        this.contentType = contentType;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MagazineInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are not used; every position reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused without checking its kind; the kind is fixed per adapter, so
        // recycled views match the content type. New and recycled views alike then get the
        // listener and the item at this position.
        if(convertView == null) {
            if(contentType == ContentType.AUDIO.getIntValue()) {
                convertView = new AudioDiscoverItemView(activity, this.contentType, activity) {
                    @Override
                    public void onItemClick(MagazineInfo info) {
                        // While a sample is active the click only asks the listener for the
                        // network state; otherwise the listener is asked to refresh the view with
                        // this adapter.
                        if (info.isActivePlaySample()) {
                             DiscoverAdapter.this.quickActionListener.isNetworkAvailable();

                        } else {
                            DiscoverAdapter.this.quickActionListener.refreshView(info, DiscoverAdapter.this);
                        }
                        // Redraws every cell so the clicked item's new state shows.
                        DiscoverAdapter.this.notifyDataSetChanged();
                    }
                };
            } else {
                convertView = new DiscoverItemView(activity, contentType);
            }
        }
        ((DiscoverItemView)convertView).setQuickActionListener(quickActionListener);
        ((DiscoverItemView) convertView).setInfo(getItem(position));
        return convertView;
    }
}
