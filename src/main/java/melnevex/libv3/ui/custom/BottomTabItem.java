/*
 * A BottomNavigationItem that also carries a BottomBarManager.NavTab, which BottomBarManager uses
 * to find, select and badge tabs by type rather than by position. Its setters return this, so a
 * tab can be built in one chained expression.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.ashokvarma.bottomnavigation.BottomNavigationItem;

public class BottomTabItem extends BottomNavigationItem {
    protected BottomBarManager.NavTab tabType;


    public BottomBarManager.NavTab getTabType() {
        return tabType;
    }

    /**
     * Hands the drawable to the superclass as the inactive icon resource, so the tab shows it
     * while not selected.
     */
    public BottomTabItem setActiveColorRes(@DrawableRes int activeColorRes) {
        super.setInactiveIconResource(activeColorRes);
        return this;
    }

    public BottomTabItem setTabType(BottomBarManager.NavTab tabType) {
        this.tabType = tabType;
        return this;
    }

    public BottomTabItem(Drawable icon, @NonNull String title) {
        super(icon, title);
    }

    public BottomTabItem(@DrawableRes int iconRes, @NonNull String title) {
        super(iconRes, title);
    }

    public BottomTabItem(Drawable icon, @StringRes int titleResource) {
        super(icon, titleResource);
    }

    public BottomTabItem(@DrawableRes int iconRes, @StringRes int titleResource) {
        super(iconRes, titleResource);
    }
}
