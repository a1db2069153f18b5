/*
 * Feeds a GridView with audio book cells built as FeatureBookAudioItemView, each given the
 * context, select listener, SpiceManager and activity passed to the constructor. The caller sets
 * both the held books and the reported cell count through setItemsUpTo. getView then binds a book
 * to each position inside the held list and hides the cells past it. Recycled cells are reused by
 * casting, so every view this adapter returns is a FeatureBookAudioItemView.
 */
package melnevex.libv3.ui.audio.ItemView;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.libv3.service.shop.PriceInfo;

public class AudioBookGridAdapter extends BaseAdapter {
    private List<AudioBookInfo2> items = new ArrayList<AudioBookInfo2>();
    private Context context;
    private ItemSelectListener listener;
    private String logTag = "AudioBookCatalogAdpter";
    private ArrayList<PriceInfo> prices;
    private int columnCount;
    private int itemCount;
    private Handler handler = new Handler();
    private AudioBookGridAdapter self;
    private SpiceManager spiceManager;
    private Activity activity;

    /**
     * Replaces the held list but leaves itemCount as it was, so getCount still reports the value
     * last set by setItemsUpTo, or zero before any such call.
     */
    public void setItems(List<AudioBookInfo2> items, int columnCount) {
        this.columnCount = columnCount;
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Copies at most _itemCount entries. For 4 source items with _itemCount 6, 4 are held but
     * getCount reports 6, and positions 4 and 5 are shown as hidden cells by getView.
     */
    public void setItemsUpTo(List<AudioBookInfo2> _items, int _columnCount, int _itemCount){
        columnCount = _columnCount;
        items.clear();
        for(int i = 0 ; i < _items.size(); i++){
            if(i == _itemCount) break;
            items.add(_items.get(i));
        }
        this.itemCount = _itemCount;
        notifyDataSetChanged();
    }

    public AudioBookGridAdapter(Context _context, ItemSelectListener _listener, SpiceManager spiceManager, Activity _activity) {
        context = _context;
        activity = _activity;
        listener = _listener;
        self = this;
        this.spiceManager = spiceManager;
    }

    @Override
    public int getCount() {
        // The reported count can be larger than the held list; getView and getItem both treat the
        // extra positions as empty.
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for positions with no held book, such as positions 4
        // and 5 in the example above.
        if(items == null || items.size()<=position) return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FeatureBookAudioItemView div = null;
        if (view == null) {
            div = new FeatureBookAudioItemView(context, listener, spiceManager, activity);
        } else {
            div = (FeatureBookAudioItemView) view;
        }

        // Positions past the held items are hidden, so a recycled cell shows no previous content.
        try {
            if(items != null && position < items.size()) {
                div.setInfo(items.get(position));
                div.setVisibility(View.VISIBLE);
            } else {
                div.setVisibility(View.INVISIBLE);
            }
        } catch(Exception e) {
            // A failure while binding is printed and the cell is still returned, with whatever
            // visibility it had before.
            e.printStackTrace();
        }

        return div;
    }
}
