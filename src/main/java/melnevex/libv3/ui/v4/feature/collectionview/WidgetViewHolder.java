/*
 * Base holder for widget rows. The constructor calls initViews to find the image and title. bind
 * stores the widget and posts bindWidget to the item view's queue. setClickListener routes taps on
 * the whole row to the subclass's onItemClick, with the stored widget and the current adapter
 * position. Because initViews runs from the base constructor, a subclass override runs before that
 * subclass's own field initialisers.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;

public abstract class WidgetViewHolder extends RecyclerView.ViewHolder {

    protected ImageView imageView;
    protected TextView titleView;
    /**
     * Set synchronously in bind, before the posted work runs, so a click right after bind already
     * sees the new widget.
     */
    private WidgetInfoServiceV4 widgetInfo;

    public WidgetViewHolder(View view) {
        super(view);
        initViews();
    }

    public WidgetInfoServiceV4 getWidgetInfo() {
        return widgetInfo;
    }

    protected void initViews() {
        imageView = (ImageView) itemView.findViewById(ResourceIds.ViewIds.item_image);
        // Stretches the image to fill its parent, whatever the layout file specifies.
        imageView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        imageView.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        titleView = (TextView) itemView.findViewById(ResourceIds.ViewIds.widget_title);
    }

    /**
     * The null checks let a subclass whose initViews leaves a view unset still bind.
     */
    protected void bindWidget(final WidgetInfoServiceV4 info, final int position) {
        if (imageView != null) {
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    // The image load is posted once more to the image view's own queue, so it runs
                    // after work already pending there.
                    Glide.with(itemView.getContext())
                            .load(info.getImageUrl())
                            .placeholder(position)
                            .into(imageView);
                }
            });

        }
        if (titleView != null) {
            titleView.setText(info.getTitle());
        }
    }

    public void bind(final WidgetInfoServiceV4 info, final int position) {
        widgetInfo = info;
        // Posting defers the binding to a later turn of the main thread. If the holder is rebound
        // first, both runnables still run in order, and the last one decides what is shown.
        itemView.post(new Runnable() {
            @Override
            public void run() {
                bindWidget(info, position);
            }
        });
    }

    public void setClickListener(final BaseViewType.ViewTypeListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // widgetInfo and getAdapterPosition are read at click time, so they reflect the
                // latest bind; getAdapterPosition can be NO_POSITION (-1) while the row is being
                // removed.
                onItemClick(widgetInfo, getAdapterPosition(), listener);
            }
        });
    }

    /**
     * Subclasses decide what a tap does with the widget, the position and the listener.
     */
    protected abstract void onItemClick(WidgetInfoServiceV4 info, int pos, BaseViewType.ViewTypeListener listener);

}
