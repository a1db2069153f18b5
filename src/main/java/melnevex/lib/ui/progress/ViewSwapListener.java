/*
 * Reports the previous view and the newly active view after a swap.
 */
package melnevex.lib.ui.progress;

import android.view.View;

public interface ViewSwapListener {

    void onViewsSwapped(View oldView, View activeView);
}
