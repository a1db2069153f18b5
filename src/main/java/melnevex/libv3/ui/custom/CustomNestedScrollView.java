/*
 * A NestedScrollView that keeps its own reference to the scroll-change listener it is given, as
 * well as registering that listener with the superclass.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class CustomNestedScrollView extends NestedScrollView {
    private OnScrollChangeListener scrollListener;
    public CustomNestedScrollView(@NonNull Context context) {
        super(context);
    }

    public CustomNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Only drops the stored reference. The listener registered through super stays active until
     * setOnScrollChangeListener(null) is called.
     */
    public void clearScrollListener(){
        this.scrollListener = null;
    }

    @Override
    public void setOnScrollChangeListener(@Nullable OnScrollChangeListener l) {
        scrollListener = l;
        super.setOnScrollChangeListener(l);
    }
}
