/*
 * Adapter for a purchase screen built from PriceItem entries. A DelegatingPurchaseItem supplies
 * its own view type and every other item gets TYPE_ITEM. Type 0 builds a product row, type 2 a
 * special row, and any other type a purchase option row. Binding chooses its path by holder class,
 * and the option and special rows pass user actions to the PurchaseActionListener. The add methods
 * change the list in place without notifying the RecyclerView, so the caller must do that.
 */
package melnevex.libv3.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.R;
import melnevex.libv3.purchase.flow.PriceItemViewHolder;
import melnevex.libv3.purchase.flow.PurchaseOptionViewHolder;
import melnevex.libv3.purchase.item.PriceItem;
import melnevex.libv3.purchase2.DelegatingPurchaseItem;
import melnevex.libv3.purchase2.FreeIssueItem;
import melnevex.libv3.service.shop.ObMeFreeInfo;
import melnevex.libv3.ui.custom.ProductViewHolder;

public class PurchaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_SPECIAL = 2;

    private Context context;
    /**
     * The constructor replaces this empty list with the caller's own list, so addItem and addItems
     * also change the caller's list.
     */
    private List<PriceItem> items = new ArrayList<>();
    private PurchaseActionListener listener;

    public PurchaseListAdapter(Context context, List<PriceItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * A coin item (INAPP or INAPP_ONEPRICE) whose price text is still the "PENDINGPRICE" marker
     * counts as pending, so an INAPP item with that text gives true and any other price type gives
     * false.
     */
    private boolean isPendingPrice(PriceItem priceItem) {
        boolean isCoin = (priceItem.getPriceItemType() == PriceItem.PriceItemType.INAPP ||
                priceItem.getPriceItemType() == PriceItem.PriceItemType.INAPP_ONEPRICE);
        boolean isPending = priceItem.getPriceText().equals("PENDINGPRICE");
        return isCoin && isPending;
    }

    /**
     * Appends when append is true; otherwise puts the item first by rebuilding the list through a
     * temporary copy, so existing [A, B] with new C becomes [C, A, B].
     */
    public void addItem(PriceItem item, boolean append) {
        if (append) {
            this.items.add(item);
        } else {
            List<PriceItem> tmp = new ArrayList<>();
            tmp.add(item);
            tmp.addAll(this.items);
            this.items.clear();
            this.items.addAll(tmp);
        }
    }

    /**
     * Same rule for a batch, keeping the batch's own order: existing [A, B] prepended with [C, D]
     * becomes [C, D, A, B].
     */
    public void addItems(List<PriceItem> items, boolean append) {
        if (append) {
            this.items.addAll(items);
        } else {
            List<PriceItem> tmp = new ArrayList<>();
            tmp.addAll(items);
            tmp.addAll(this.items);
            this.items.clear();
            this.items.addAll(tmp);
        }
    }

    public void setListener(PurchaseActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The delegate's type is used as the view type as it stands and is matched against 0 and 2
        // in onCreateViewHolder.
        if (items.get(position) instanceof DelegatingPurchaseItem)
            return ((DelegatingPurchaseItem) items.get(position)).getType();
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof PurchaseOptionViewHolder) {
            PurchaseOptionViewHolder holder = (PurchaseOptionViewHolder) viewHolder;
            holder.bind(items.get(i), isPendingPrice(items.get(i)));
            holder.setOnSelectListener(listener);
        } else if (viewHolder instanceof PriceItemViewHolder) {
            PriceItemViewHolder holder = (PriceItemViewHolder) viewHolder;
            // A special row casts its item to FreeIssueItem, so any item whose type is 2 must be a
            // FreeIssueItem or binding throws ClassCastException.
            holder.bindInfo(((FreeIssueItem) items.get(i)).getInfo(), items.get(i).getContentType(), items.get(i).isDisney());
            holder.setPurchaseListener(listener, items.get(i).isDisney());
        } else {
            // Only the product row from type 0 reaches this branch, since the other two holder
            // classes are handled above.
            ProductViewHolder holder = (ProductViewHolder) viewHolder;
            holder.bind(items.get(i));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        // The literals 0 and 2 are TYPE_HEADER and TYPE_SPECIAL; TYPE_ITEM and any unknown type
        // fall through to the option row.
        if (i == 0) {
            v = LayoutInflater.from(context).inflate(R.layout.template_purchase_product, viewGroup, false);
            return new ProductViewHolder(v);
        } else if (i == 2) {
            v = LayoutInflater.from(context).inflate(R.layout.template_purchase_special, viewGroup, false);
            return new PriceItemViewHolder(v);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.template_purchase_option, viewGroup, false);
            PurchaseOptionViewHolder holder = new PurchaseOptionViewHolder(context, v);
            return holder;
        }
    }

    /**
     * Callbacks handed to the option and special row holders for item selection and for free-issue
     * info updates.
     */
    public interface PurchaseActionListener {
        void onItemClick(PriceItem item, int position);
        void onFreeInfoUpdate(ObMeFreeInfo info, boolean update);
    }

    public enum ProductType{
        SINGLE_ISSUE,
        SUBSCRIBE,
        BUFFET

    }
}
