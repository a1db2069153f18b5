/*
 * Receives raw touch events, page taps with the current pan/zoom state and page info, and the end
 * of a scroll.
 */
package melnevex.lib.ui.progress;

import android.view.MotionEvent;

import melnevex.lib.analytic.AnalyticsTracker.PanZoomState;
import melnevex.lib.data.PageInfo;

public interface GestureListener {

    void onTouch(MotionEvent event);

    void onPageTapped(PanZoomState state, PageInfo pageInfo);
    void onScrollEnd();
}
