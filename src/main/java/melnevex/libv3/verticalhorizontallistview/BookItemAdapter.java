package melnevex.libv3.verticalhorizontallistview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.book.FeatureBookItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoItem;

/**
 * Shows at most count items from the last list passed to setItems. The bookType argument carries
 * the limit value from the caller.
 */
public class BookItemAdapter extends BaseAdapter {

    /** The items. */
    private List<WidgetInfo> items = new ArrayList<>();

    /** The activity. */
    private Activity activity;

    /** The item listener. */
    private ContentActionHandler itemListener;

    /** The spice manager. */
    private SpiceManager spiceManager;

    /** The count. */
    private int count;

    /** The book type. */
    private int bookType;

    /**
     * Instantiates a new book item adapter.
     *
     * @param activity the activity
     * @param spiceManager the spice manager
     * @param itemListener the item listener
     */
    public BookItemAdapter(Activity activity, SpiceManager spiceManager, ContentActionHandler itemListener) {
        this.activity = activity;
        this.itemListener = itemListener;
        this.spiceManager = spiceManager;
    }

    /**
     * Creates the item view.
     *
     * @param activity the activity
     * @param spiceManager the spice manager
     * @param itemListenenr the itemListenenr
     * @param bookType the book type
     * @return the book item view
     */
    protected View createItemView(Activity activity, SpiceManager spiceManager, ContentActionHandler itemListenenr,
                                  int bookType) {
        return new FeatureBookItemView(activity, spiceManager, itemListenenr, bookType);
    }

    /**
     * Sets the items.
     *
     * @param list the list
     * @param bookType the book type
     * @param count the count
     */
    public void setItems(List<WidgetInfo> list, int bookType, int count) {
        this.bookType = bookType;

        items.clear();

        // Copies at most count items. A count of 0 or less never equals i, so the whole list is
        // copied.
        for (int i = 0; i < list.size() && i != count; i++) {
            items.add(list.get(i));
        }

        // count is capped at the number of items copied. A count that is negative on entry stays
        // negative here.
        this.count = (count > items.size()) ? items.size() : count;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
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
        // Assumes every recycled view came from createItemView and is a FeatureBookItemView.
        FeatureBookItemView view = (FeatureBookItemView) convertView;

        if (view == null) {
            view = (FeatureBookItemView) createItemView(activity, spiceManager, itemListener, bookType);
        }

        try {
            // The check also lets position equal count through. An index outside the items is
            // caught and logged by the catch below, and the view is returned without being bound
            // to new data.
            if (position <= count) {
                view.setInfo(new WidgetInfoItem(items.get(position), bookType));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
}
