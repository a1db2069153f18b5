/*
 * Shows a list of shop widget entries as FeatureBookItemView cells in a RecyclerView. Each cell is
 * built with the activity, spice manager, action handler and display type given to the
 * constructor. On bind, each cell receives a WidgetInfoItem that wraps the entry at that position
 * together with the display type. Taps go to an optional OnBookItemClickListener. That listener is
 * read only when a tap happens, so setClickListener can be called before or after the list is
 * shown.
 */
package melnevex.libv3.ui.promotion.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.SpiceManager;

import java.util.List;

import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.book.FeatureBookItemView;
import melnevex.libv3.ui.feature.book.WidgetInfoItem;

public class FeatureBookAdapter extends RecyclerView.Adapter<FeatureBookAdapter.BookItemViewHolder> {

    private Activity activity;
    private SpiceManager spiceManager;
    private ContentActionHandler config;
    private List<WidgetInfo> items;
    private int displayType;

    private OnBookItemClickListener clickListener;


    public FeatureBookAdapter(Activity activity, List<WidgetInfo> items, int displayType, SpiceManager spiceManager, ContentActionHandler config) {
        this.activity = activity;
        this.items = items;
        this.displayType = displayType;
        this.spiceManager = spiceManager;
        this.config = config;
    }

    @NonNull
    @Override
    public BookItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every cell is built in code rather than inflated, so viewType is ignored and all rows
        // share one view class. The holder casts the view back to FeatureBookItemView.
        FeatureBookItemView view = new FeatureBookItemView(activity, spiceManager, config,displayType);
        return new BookItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BookItemViewHolder viewHolder, final int position) {
        FeatureBookItemView view = viewHolder.bookItemView;
        view.setInfo(new WidgetInfoItem(items.get(position), displayType));
        view.setSoundEffectsEnabled(true);
        // A view keeps a single click listener, so this one replaces the no-op listener the holder
        // set in its constructor. The captured position is the index at bind time, so a row bound
        // at index 3 reports 3 until it is bound again.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });
    }

    public void setClickListener(OnBookItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return items == null ? 0 : items.size();
    }

    public class BookItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FeatureBookItemView bookItemView;

        public BookItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.bookItemView = (FeatureBookItemView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public interface OnBookItemClickListener {
        void onItemClick(int adapterPosition);
    }
}
