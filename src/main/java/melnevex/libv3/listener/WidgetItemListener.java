/*
 * Passes a selected WidgetInfo with its section, or a raw links string on click.
 */
package melnevex.libv3.listener;

import melnevex.libv3.service.shop.WidgetInfo;

public interface WidgetItemListener {
	void onItemSelected(WidgetInfo item, int section);
	void onItemClick(String links);
}
