/*
 * A Gallery subclass whose touch-down and fling handlers pass straight through to Gallery, leaving
 * its scrolling behaviour unchanged.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GalleryViewPager extends Gallery {
    public GalleryViewPager(Context context) {
        // Both shorter constructors chain to the three-argument one, with null attributes and a
        // default style of 0.
        this(context, null);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return super.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
