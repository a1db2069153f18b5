/*
 * ListView adapter over purchase items with two row types: headers and plain items. Items are only
 * ever appended: addItems adds plain rows, and addHeaderItem adds one row and records its index as
 * a header. getView picks the layout from that record. Plain rows show a spinner until the item is
 * processed, and then show the subtitle.
 */
package melnevex.libv3.ui.base.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

import melnevex.libv3.ResourceIds;

public class PurchaseAdapter extends BaseAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    private ArrayList<RestorePurchaseFragment.PurchaseItem> items = new ArrayList<>();
    /**
     * Header indexes stay valid only because rows are appended and never inserted or removed;
     * either change would shift positions and mark the wrong rows as headers.
     */
    private TreeSet<Integer> headerPositions = new TreeSet<>();

    private LayoutInflater inflater;

    public PurchaseAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Hides the spinner once the item is processed and shows it otherwise.
     */
    private void updateProgressVisibility(ViewHolder viewHolder, int position) {
        if (items.get(position).isProcessed()) {
            viewHolder.progressBar.setVisibility(View.GONE);
        } else {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void addItems(ArrayList<RestorePurchaseFragment.PurchaseItem> itemsToAdd) {
        items.addAll(itemsToAdd);
        notifyDataSetChanged();
    }

    public void addHeaderItem(RestorePurchaseFragment.PurchaseItem itemToAdd) {
        items.add(itemToAdd);
        // After the add, the new row is the last one. For example, with 3 rows already present the
        // header lands at index 3, and 3 is recorded.
        headerPositions.add(items.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public RestorePurchaseFragment.PurchaseItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item if rows ever move.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay 2 because ListView requires every view type to lie in 0..count-1, and the
        // types used are 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return headerPositions.contains(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        View rowView = convertView;
        int type = getItemViewType(position);
        // A new holder and a freshly inflated row are made on every call. The convertView passed
        // in only seeds rowView, and both branches replace it.
        PurchaseAdapter.ViewHolder holder = new PurchaseAdapter.ViewHolder();
        if (type == TYPE_ITEM) {
            rowView = inflater.inflate(ResourceIds.LayoutIds.purchase_item, null);
            holder.titleView = (TextView) rowView.findViewById(ResourceIds.ViewIds.purchase_title);
            holder.subtitleView = (TextView) rowView.findViewById(ResourceIds.ViewIds.purchase_subtitle);
            holder.progressBar = (ProgressBar) rowView.findViewById(ResourceIds.ViewIds.purchase_progress);
            // Ordinary items show their SKU; buffet headers and excluded SKUs show their label
            // instead. Both branches end the same way: a processed item hides the spinner and
            // shows the subtitle, and an unprocessed one does the reverse.
            if (!items.get(position).isBuffetHeader() && !items.get(position).isExcludedSku()) {
                holder.titleView.setText(items.get(position).getSku());
                if (items.get(position).isProcessed()) {
                    updateProgressVisibility(holder, position);
                    holder.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    updateProgressVisibility(holder, position);
                    holder.subtitleView.setVisibility(View.GONE);
                }
            } else {
                holder.titleView.setText(items.get(position).getLabel());
                if (items.get(position).isProcessed()) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.subtitleView.setVisibility(View.GONE);
                }
            }
        } else if (type == TYPE_HEADER) {
            rowView = inflater.inflate(ResourceIds.LayoutIds.purchase_header_item, null);
            holder.headerView = (TextView) rowView.findViewById(ResourceIds.ViewIds.purchase_header_title);
            // Header rows use the item's SKU, not its label, as their title text.
            holder.headerView.setText(items.get(position).getSku());
        }

        rowView.setTag(holder);
        return rowView;
    }

    /**
     * Header rows fill only headerView; item rows fill the other three fields.
     */
    public static class ViewHolder {
        public TextView headerView;
        public TextView subtitleView;
        public ProgressBar progressBar;
        public TextView titleView;
    }

}
