/*
 * Shows promotion entries as PromotionItem cells and routes taps back through the adapter to one
 * PromotionClickListener. Binding copies the entry into the cell and records the bound index in
 * the holder. A tap makes the holder call notifyItemClick with that stored index. notifyItemClick
 * passes the view and index on only when a listener has been set.
 */
package melnevex.libv3.ui.promotion.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melnevex.libv3.service.shop.GetPromotionInfo;
import melnevex.libv3.ui.promotion.PromotionClickListener;
import melnevex.libv3.ui.promotion.PromotionItem;

public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.PromotionViewHolder> {

    private List<GetPromotionInfo> promotions;
    private PromotionClickListener clickListener;

    private Context context;

    public PromotionAdapter(List<GetPromotionInfo> promotions, Context context) {
        this.promotions = promotions;
        this.context = context;
    }

    /**
     * With no listener set, the tap is dropped, so taps made before setClickListener are lost.
     */
    public void notifyItemClick(View view, int position) {
        if (clickListener != null) {
            clickListener.onPromotionClick(view, position);
        }
    }

    @NonNull
    @Override
    public PromotionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PromotionItem promotionItem = new PromotionItem(context);
        return new PromotionViewHolder(promotionItem, this);
    }

    @Override
    public void onBindViewHolder(@NonNull PromotionViewHolder viewHolder, int position) {
        viewHolder.promotionItem.setInfo(promotions.get(position));
        viewHolder.position = position;
    }

    public void setClickListener(PromotionClickListener clickListener) {

        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must not be null, because this count has no null
        // guard.
        return promotions.size();
    }

    /**
     * The holder is static, so it keeps an explicit adapter reference to route clicks instead of
     * reaching an outer instance.
     */
    public static class PromotionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        PromotionItem promotionItem;
        /**
         * Holds the index from the most recent onBindViewHolder call for this holder, which is the
         * value passed on a tap.
         */
        int position = 0;
        private PromotionAdapter adapter;

        public PromotionViewHolder(@NonNull View itemView, PromotionAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            promotionItem = (PromotionItem) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            adapter.notifyItemClick(v, position);
        }
    }
}
