/*
 * Adapts a capped list of shop widgets for a list view and can load prices for them. setItems
 * wraps each WidgetInfoServiceV4 in a WidgetInfoServiceItem tagged with the item type, records the
 * capped count and starts a price fetch. When the fetch reports back, the adapter notifies its
 * observers so rows redraw. getView builds rows through the overridable createItemView and binds
 * each one to its wrapped item.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import com.octo.android.robospice.SpiceManager;
import common.concurrent.task.BackgroundTask.ResultCallback;
import melnevex.libv3.library.action.ContentActions2.ContentActionsBuilder;
import melnevex.libv3.servicev4.price.paysbuy.PaysbuyPriceFetcher;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.shop.item.ShopItem;
import melnevex.libv3.ui.feature.book.FeatureBookItemViewServiceV4;
import melnevex.libv3.ui.feature.book.WidgetInfoServiceItem;

public class FeatureBookAdapter extends BaseAdapter {
    /**
     * The adapter owns this list: setItems clears and refills this same instance instead of
     * replacing it.
     */
    private List<ShopItem> items = new ArrayList<>();
    private ContentActionsBuilder selectListener;
    private FragmentActivity activity;
    private SpiceManager spiceManager;
    private boolean fetchPrices;
    private int itemType;
    private int itemCount;

    public FeatureBookAdapter(FragmentActivity activity, SpiceManager spiceManager, ContentActionsBuilder itemSelectListener) {
        this.activity = activity;
        this.selectListener = itemSelectListener;
        this.spiceManager = spiceManager;
    }

    /**
     * Runs only when price fetching is on and there is something to price; the callback's
     * notifyDataSetChanged redraws rows once prices arrive.
     */
    private void loadPrices(List<ShopItem> shopItems) {
        if (!fetchPrices) return;
        if (shopItems.size() == 0) return;
        PaysbuyPriceFetcher.with(spiceManager).init(shopItems, new ResultCallback<Void>() {
            @Override
            public void onResult(Void result) {
                notifyDataSetChanged();
            }
        }).start();
    }

    /**
     * Subclasses may override this, but getView casts the result to FeatureBookItemViewServiceV4.
     */
    protected View createItemView(FragmentActivity activity, SpiceManager spiceManager, ContentActionsBuilder itemSelectListener, int itemType) {
        return new FeatureBookItemViewServiceV4(activity, spiceManager, itemSelectListener, itemType);
    }

    /**
     * Copies at most limitShow widgets, and itemCount becomes the smaller of limitShow and the
     * copied count. Example: 10 widgets with limitShow 6 give 6 items and a count of 6; 4 widgets
     * with limitShow 6 give 4 and 4; limitShow 0 gives none.
     */
    public void setItems(List<WidgetInfoServiceV4> items, int itemType, int limitShow) {
        this.itemType = itemType;
        this.items.clear();
        for (int i = 0; i < items.size(); i++) {
            if (i == limitShow) break;
            this.items.add(new WidgetInfoServiceItem(items.get(i), this.itemType));
        }
        this.itemCount = limitShow > this.items.size() ? this.items.size() : limitShow;
        loadPrices(this.items);
        notifyDataSetChanged();
    }

    /**
     * Returns this for chaining; it must be set before setItems for that batch to be priced.
     */
    public FeatureBookAdapter setFetchPrices(boolean fetchPrices) {
        this.fetchPrices = fetchPrices;
        return this;
    }

    @Override
    public int getCount() {
        return itemCount;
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
        FeatureBookItemViewServiceV4 itemView = (FeatureBookItemViewServiceV4) convertView;
        if (itemView == null) {
            itemView = (FeatureBookItemViewServiceV4) createItemView(activity, spiceManager, selectListener, itemType);
        }

        // Any exception while looking up or binding the item is printed, and the row is returned
        // without new data.
        try {
            if (position <= itemCount) itemView.setInfo(items.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return itemView;
    }
}
