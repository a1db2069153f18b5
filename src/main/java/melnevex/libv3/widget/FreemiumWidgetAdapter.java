/*
 * RecyclerView adapter that shows a list of WidgetFreemiumInfo as small banner cells inflated from
 * template_widget_freemium. At bind time each item is converted with toWidgetInfoServiceV4(2) and
 * drawn on a transparent background. A null list shows no rows.
 */
package melnevex.libv3.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;
import melnevex.libv3.ui.v4.feature.collectionview.BaseViewType;
import melnevex.libv3.ui.v4.feature.collectionview.SmallBannerViewHolder;
import melnevex.libv3.ui.v4.feature.collectionview.WidgetViewHolder;

public class FreemiumWidgetAdapter extends RecyclerView.Adapter<WidgetViewHolder> {
    private Context context;
    /**
     * The caller's list is kept by reference, so changes to it appear on the next bind.
     */
    private List<WidgetFreemiumInfo> freemiumWidgets;
    private BaseViewType.ViewTypeListener listener;
    private int backgroundColor;

    public FreemiumWidgetAdapter(Context context, List<WidgetFreemiumInfo> widgets) {
        this.context = context;
        this.freemiumWidgets = widgets;
        this.backgroundColor = ContextCompat.getColor(context, android.R.color.transparent);
    }

    @Override
    public void onBindViewHolder(WidgetViewHolder holder, int position) {
        holder.bind(freemiumWidgets.get(position).toWidgetInfoServiceV4(2), backgroundColor);
        // The listener is attached at bind time, so setting it later only reaches rows bound after
        // that.
        holder.setClickListener(listener);
    }

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.template_widget_freemium, parent, false);
        return new SmallBannerViewHolder(v);
    }

    public void setListener(BaseViewType.ViewTypeListener listener) {
        this.listener = listener;
    }
 
    @Override
    public int getItemCount() {
        if(freemiumWidgets!=null) return freemiumWidgets.size();
        else return 0;
    }
}
