/*
 * A Scroller that multiplies the duration passed to the five-argument startScroll by an adjustable
 * factor before the base class runs the animation, so callers can stretch or shorten scrolls.
 */
package com.ixvavel.gapp.ui.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScaledScroller extends Scroller {
    
    /** Allow for custom scaling of scroll duration (1 = 100%) */
    private double durationScale = 1;

    public DurationScaledScroller(Context context) {
        super(context);
    }

    public void setDurationScale(double durationScale) {
        this.durationScale = durationScale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is truncated toward zero, so a 250 ms scroll becomes 375 ms at scale 1.5 and
        // 125 ms at scale 0.5.
        super.startScroll(startX, startY, dx, dy, (int)(duration * durationScale));
    }

    public DurationScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }
}
