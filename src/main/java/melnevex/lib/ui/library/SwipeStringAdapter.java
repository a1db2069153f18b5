package melnevex.lib.ui.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppResources;

/**
 * adapter to bind data for ListView which supports swipe to show
 * some option on an item
 */
public abstract class SwipeStringAdapter extends BaseSwipeAdapter {

    /**
     * Private copy of the caller's list, so later changes to the caller's list do not show here.
     */
    private List<String> items;
    private Context context;

    /**
     * initialize with a list of string to populate
     *
     * @param context the context
     * @param items   the list of string to bind
     */
    public SwipeStringAdapter(Context context, List<String> items) {
        this.context = context;
        setItems(items);
    }

    @Override
    public void fillValues(final int position, View convertView) {
        // The views are looked up on every fill.
        final TextView textView = (TextView) convertView.findViewById(AppResources.ViewIds.swipe_item_text);
        final Button buttonTest = (Button) convertView.findViewById(AppResources.ViewIds.swipe_item_button);

        textView.setText(items.get(position));
        // The click listener captures this fill's position and is replaced on each rebind.
        buttonTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemButtonClick(v, position);
            }
        });
    }

    /**
     * react on button is clicked
     *
     * @param view     the Button
     * @param position the position of Button clicked
     */
    public abstract void onItemButtonClick(View view, int position);

    @Override
    public View generateView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so root layout parameters of the item layout are not applied.
        return inflater.inflate(AppResources.LayoutIds.swipe_list_item, null);
    }

    public void setItems(List<String> items) {
        // A new list each call; null or empty input leaves the adapter empty, and the clear has no
        // effect.
        this.items = new ArrayList<>();
        this.items.clear();

        if (null != items && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through getItem; subclasses receive positions only.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return AppResources.ViewIds.swipe_layout;
    }
}
