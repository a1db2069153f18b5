/*
 * Extends the bottom navigation bar so that a tab index outside the tab list clears the selection
 * instead of selecting a tab. The library keeps its tab list and selected position private, so
 * both are reached through reflection, and any reflective failure is swallowed.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import java.lang.reflect.Field;
import java.util.List;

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

    @Override
    public void selectTab(int position) {
        // With four tabs, selectTab(2) selects tab 2, while selectTab(-1) or selectTab(4) clears
        // the current one.
        if(position >= 0 && position < tabs().size()){
            selectTab(position, true);
        }else{
            clearSelection(getCurrentSelectedPosition());
        }
    }

    public void clearSelection(int position) {
        if(position >= 0 && position < tabs().size()){
            try {
                Object tab = tabs().get(position);
                // Calls the tab's own unSelect method reflectively; if no such method exists, the
                // tab is left as it is.
                tab.getClass().getMethod("unSelect", boolean.class, int.class).invoke(tab, false, 250);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        // Runs even when position is out of range, setting the private selected position to -1 so
        // that no tab counts as selected.
        try {
            Field selected = BottomNavigationBar.class.getDeclaredField("mSelectedPosition");
            selected.setAccessible(true);
            selected.setInt(this, -1);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * The bar's tab views, which the library keeps to itself.
     */
    private List<?> tabs() {
        try {
            Field field = BottomNavigationBar.class.getDeclaredField("mBottomNavigationTabs");
            field.setAccessible(true);
            return (List<?>) field.get(this);
        } catch (ReflectiveOperationException e) {
            return java.util.Collections.emptyList();
        }
    }
}
