/*
 * A LinearLayoutManager whose vertical scrolling can be switched on and off at runtime through
 * setScrollEnabled.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;
    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollEnabled(boolean flag){
        scrollEnabled = flag;
    }


    /**
     * Ignores orientation: while the flag is true even a horizontal manager reports vertical
     * scrolling, and false stops vertical scrolling. Horizontal scrolling keeps the base
     * behaviour.
     */
    @Override
    public boolean canScrollVertically() {
        return scrollEnabled;
    }


}
