/*
 * Small banner holder that binds exactly as WidgetViewHolder does and, on a click, hands the
 * clicked widget info and its position straight to the listener's bindInfo.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.view.View;

import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;

public class SmallBannerViewHolder extends WidgetViewHolder {

    public SmallBannerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindWidget(WidgetInfoServiceV4 widgetInfo, int position) {
        super.bindWidget(widgetInfo, position);
    }

    @Override
    protected void onItemClick(WidgetInfoServiceV4 widgetInfo, int position, BaseViewType.ViewTypeListener listener) {
        listener.bindInfo(widgetInfo, position);
    }
}
