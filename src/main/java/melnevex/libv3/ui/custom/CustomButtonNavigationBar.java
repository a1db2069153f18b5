package melnevex.libv3.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

public class CustomButtonNavigationBar extends BottomNavigationBar {
    public CustomButtonNavigationBar(Context context) {
        super(context);
    }

    public CustomButtonNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButtonNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomButtonNavigationBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Positions outside 0 to size-1 clear the selection instead of throwing an error.
     */
    @Override
    public void s(int position) {
        if(position >= 0 && position < f.size()){
            t(position, true);
        }else{
            clearSelection(g);
        }
    }

    /**
     * Deselects the tab with a 250 ms animation.
     */
    public void clearSelection(int position) {
        if(position >= 0 && position < f.size()){
            f.get(position).g(false, 250);
        }
        // The value -1 marks that no tab is selected. It is set even when the given position is
        // out of range.
        g = -1;
    }
}
