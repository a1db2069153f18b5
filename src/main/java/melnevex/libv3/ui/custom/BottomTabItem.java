package melnevex.libv3.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.h0;
import androidx.annotation.q_2;
import androidx.annotation.s0;

import com.ashokvarma.bottomnavigation.a_2;
import com.ashokvarma.bottomnavigation.c_2;

/**
 * A navigation item that also carries the NavTab it stands for, which BottomBarManager uses for
 * lookup.
 */
public class BottomTabItem extends c_2 {
    protected BottomBarManager.NavTab tabType;

    @Override
    public a_2 b() {
        return super.b();
    }

    @Override
    public String f(Context context) {
        return super.f(context);
    }


    public BottomBarManager.NavTab getTabType() {
        return tabType;
    }

    /**
     * The name says colour, but the calls in this code pass a drawable resource.
     */
    public BottomTabItem setActiveColorRes(@q_2 int activeColorRes) {
        super.p(activeColorRes);
        return this;
    }

    public BottomTabItem setTabType(BottomBarManager.NavTab tabType) {
        this.tabType = tabType;
        return this;
    }

    public BottomTabItem(Drawable icon, @h0 String title) {
        super(icon, title);
    }

    public BottomTabItem(@q_2 int iconRes, @h0 String title) {
        super(iconRes, title);
    }

    public BottomTabItem(Drawable icon, @s0 int titleResource) {
        super(icon, titleResource);
    }

    public BottomTabItem(@q_2 int iconRes, @s0 int titleResource) {
        super(iconRes, titleResource);
    }
}
