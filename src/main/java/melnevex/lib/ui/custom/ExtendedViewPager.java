/*
 * A ViewPager that lets a zoomable image page pan horizontally before the pager turns to another
 * page.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ExtendedViewPager extends ViewPager {
    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // This set the ability for ViewPager to scroll inner ImageView
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // For a TouchImageView, returning true tells the pager the child can still scroll by the
        // negated drag, so the pager does not change pages.
        if (v instanceof TouchImageView) {
            return ((TouchImageView) v).canScrollBy(-dx);
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }


}
