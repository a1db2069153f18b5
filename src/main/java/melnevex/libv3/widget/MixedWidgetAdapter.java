/*
 * Adapter that shows either regular widgets or freemium widgets, depending on which constructor
 * built it. The first constructor also takes a per-row color list that supplies each row's
 * background; the second uses transparent for every row. Regular lists are capped at six rows,
 * while freemium lists are shown in full and converted with toWidgetInfoServiceV4(2) at bind time.
 * Every row is a SmallBannerViewHolder inflated from template_widget_mixed.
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
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.v4.feature.collectionview.BaseViewType;
import melnevex.libv3.ui.v4.feature.collectionview.SmallBannerViewHolder;
import melnevex.libv3.ui.v4.feature.collectionview.WidgetViewHolder;

public class MixedWidgetAdapter extends RecyclerView.Adapter<WidgetViewHolder> {
    private Context context;
    private List<WidgetInfoServiceV4> widgets;
    private List<WidgetFreemiumInfo> freemiumWidgets;
    private BaseViewType.ViewTypeListener listener;
    private List<Integer> priceIndexes;
    private int backgroundColor;

    /**
     * colorList is indexed by row position, so it needs an entry for every row shown (up to six),
     * or get throws.
     */
    public MixedWidgetAdapter(Context context, List<WidgetInfoServiceV4> widgets, List<Integer> colorList) {
        this.context = context;
        this.widgets = widgets;
        this.priceIndexes = colorList;
        this.backgroundColor = ContextCompat.getColor(context, android.R.color.transparent);
    }

    public MixedWidgetAdapter(Context context, List<WidgetFreemiumInfo> widgets) {
        this.context = context;
        this.freemiumWidgets = widgets;
        this.priceIndexes = null;
        this.backgroundColor = ContextCompat.getColor(context, android.R.color.transparent);
    }

    @Override
    public void onBindViewHolder(WidgetViewHolder holder, int position) {
        // The chosen color is stored in the field; with no color list the field keeps the
        // transparent value set at construction.
        if (priceIndexes != null) backgroundColor = priceIndexes.get(position);

        // A non-null widgets list takes priority; if both lists are null the count is 0, so bind
        // is never reached.
        if (widgets != null) {
            holder.bind(widgets.get(position), backgroundColor);
        } else {
            holder.bind(freemiumWidgets.get(position).toWidgetInfoServiceV4(2), backgroundColor);
        }
        holder.setClickListener(listener);
    }

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.template_widget_mixed, parent, false);
        return new SmallBannerViewHolder(v);
    }

    public void setListener(BaseViewType.ViewTypeListener listener) {
        this.listener = listener;
    }
 
    @Override
    public int getItemCount() {
        // Caps the regular list at six rows: 10 widgets give 6 rows, 4 widgets give 4.
        if(widgets!=null) return widgets.size()<=6?widgets.size():6;
        else if(freemiumWidgets!=null) return freemiumWidgets.size();
        else return 0;
    }
}
