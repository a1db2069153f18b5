/*
 * Widget callbacks: open and long-press each get a section, slide, WidgetInfo and position, while
 * refresh and load-more take nothing.
 */
package melnevex.libv3.listener;

import melnevex.libv3.service.shop.WidgetInfo;

public interface WidgetActionListener {
	void onWidgetOpened(int section, int slide, WidgetInfo widget, int position);
	void onWidgetLongPressed(int section, int slide, WidgetInfo widget, int position);
	void onRefresh();
	void onLoadMore();
}
