/*
 * Adapter that lists widget rows followed by a trailing "show more" row, and only when showMore is
 * true; otherwise it has no rows. Each row receives the widget at its position, or null when past
 * the list, together with the shared listener. A tap on any row reports the holder's current
 * adapter position to onItemClick.
 */
package melnevex.libv3.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.v4.feature.collectionview.ActionViewHolder;
import melnevex.libv3.ui.v4.feature.collectionview.BaseViewType;
import melnevex.libv3.ui.v4.feature.collectionview.ShowMoreViewHolder;
import melnevex.libv3.ui.v4.feature.collectionview.TitleViewHolder;

public class WidgetListAdapter extends RecyclerView.Adapter<ActionViewHolder> {
    private List<WidgetInfoServiceV4> widgets;
    private Context context;
    private WidgetClickListener listener;
    private boolean showMore;

    public WidgetListAdapter(Context context, List<WidgetInfoServiceV4> widgets, boolean showMore) {
        this.context = context;
        this.widgets = widgets;
        this.showMore = showMore;
    }

    /**
     * Returns null past the end of the list: with 3 widgets the more row at index 3 gets null, but
     * with 8 widgets the more row at index 5 still receives widget 5.
     */
    private WidgetInfoServiceV4 getWidgetAt(int position){
        return widgets.size()>position ? widgets.get(position):null;
    }

    @Override
    public void onBindViewHolder(final ActionViewHolder holder, final int position) {
        WidgetInfoServiceV4 item = getWidgetAt(position);
        holder.setWidgetInfo(item);
        holder.setListener(listener);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is called without a null check, so setListener must run before any row
                // can be tapped; the position is read at tap time so it follows later moves.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 builds a title row and any other type builds the more row.
        if(viewType==0)
            return new TitleViewHolder(context, parent);
        else
            return new ShowMoreViewHolder(context, parent);
    }

    public void setListener(WidgetClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // At most five widget rows plus the more row: 8 widgets give 6 rows and 3 widgets give 4.
        if(showMore) return widgets.size()>5?6:widgets.size()+1;
        else return 0;
    }

    // The last cell is the "more" entry when enabled
    @Override
    public int getItemViewType(int position) {
        return showMore && position >= getItemCount()-1 ? 1:0;
    }

    public interface WidgetClickListener extends BaseViewType.ViewTypeListener {
        void onItemClick(int position);
    }
}
