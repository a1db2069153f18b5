/*
 * Row holder for purchase options. bind colors and labels a strip according to the item's source
 * type (buffet, single issue or subscription) and hides the row for any other source.
 */
package melnevex.libv3.ui.custom;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import melnevex.libv3.R;
import melnevex.libv3.purchase2.SourcedPurchaseItem;
import melnevex.libv3.widget.PurchaseListAdapter;
import melnevex.libv3.purchase.item.PriceItem;

public class ProductViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout container;
    private TextView labelView;
    private PriceItem product;

    public ProductViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        container = (LinearLayout) itemView.findViewById(R.id.labelContainer);
        labelView = (TextView) itemView.findViewById(R.id.labelView);
    }

    /**
     * product must be a SourcedPurchaseItem; any other PriceItem makes the cast throw
     * ClassCastException.
     */
    public void bind(PriceItem product) {
        this.product = product;
        SourcedPurchaseItem sourcedItem = (SourcedPurchaseItem) product;

        // The text color is reset on every bind because holders are reused. Only the buffet branch
        // changes it, to white on the primary color.
        labelView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black500));
        if (sourcedItem.getSource() == PurchaseListAdapter.ProductType.BUFFET) {
            container.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary));
            labelView.setText(itemView.getContext().getString(R.string.unlimited));
            labelView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white500));
        } else if (sourcedItem.getSource() == PurchaseListAdapter.ProductType.SINGLE_ISSUE) {
            container.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.blue700));
            labelView.setText(itemView.getContext().getString(R.string.single_issue));
        } else if (sourcedItem.getSource() == PurchaseListAdapter.ProductType.SUBSCRIBE) {
            container.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.blue700));
            labelView.setText(itemView.getContext().getString(R.string.subscribe));
        } else {
            // Other sources hide the whole row and leave the label and background from any earlier
            // bind.
            itemView.setVisibility(View.GONE);
        }
    }
}
