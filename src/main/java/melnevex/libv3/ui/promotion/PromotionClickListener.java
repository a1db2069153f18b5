/*
 * Reports a tapped promotion's view and its list position to a handler.
 */
package melnevex.libv3.ui.promotion;

import android.view.View;

public interface PromotionClickListener {
    void onPromotionClick(View view, int position);
}
