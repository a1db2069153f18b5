/*
 * Item view for a single widget that inflates browse_item_mobile into itself and shows the
 * widget's title through setInfo.
 */
package melnevex.libv3.ui.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.ObBaseItemView;

public class BrowseItemMobile extends ObBaseItemView<WidgetInfo> {

    private TextView titleView;

    public BrowseItemMobile(Context context) {
        super(context);
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view before initViews runs, so that findViewById can find
        // the title.
        vi.inflate(ResourceIds.LayoutIds.browse_item_mobile, this, true);
        initViews();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) this.findViewById(ResourceIds.ViewIds.browse_item_title);
    }

    @Override
    public void setInfo(WidgetInfo widgetInfo) {
        titleView.setText(widgetInfo.getTitle());
    }
}
