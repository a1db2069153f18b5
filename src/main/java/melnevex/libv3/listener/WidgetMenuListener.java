/*
 * Menu callbacks: select and long-press get a position, WidgetInfo and section, while more and
 * share get only the WidgetInfo.
 */
package melnevex.libv3.listener;

import melnevex.libv3.service.shop.WidgetInfo;

public interface WidgetMenuListener {
	void onMenuItemSelected(int position, WidgetInfo widgetInfo, int section);
	void onMenuItemLongPressed(int position, WidgetInfo widgetInfo, int section);
	void onMoreClicked(WidgetInfo widgetInfo);
	void onShareClicked(WidgetInfo widgetInfo);
}
