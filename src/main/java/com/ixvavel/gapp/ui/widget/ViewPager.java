package com.ixvavel.gapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The article pager. Page listeners extend {@link OnPageChangeListener} and override only the
 * callbacks they need. A touch event the pager can not handle (a pointer index gone between
 * events) is dropped instead of thrown.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public static class OnPageChangeListener extends androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener {
    }

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
