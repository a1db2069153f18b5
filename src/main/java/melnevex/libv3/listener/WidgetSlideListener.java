/*
 * Slide callbacks: a selected widget with its section, slide and position, plus start and end
 * calls for each section and slide.
 */
package melnevex.libv3.listener;

import melnevex.libv3.service.shop.WidgetInfo;

public interface WidgetSlideListener {
	void onWidgetSelected(WidgetInfo widget, int section, int slide, int position);
	void onSlideStart(int section, int slide);
	void onSlideEnd(int section, int slide);
}
