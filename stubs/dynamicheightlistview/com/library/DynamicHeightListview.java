// Replacement for com.library.DynamicHeightListview (a small unpublished library): a ListView that
// takes the height of all its rows, for lists placed inside a scrolling layout.
package com.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DynamicHeightListview extends ListView {

    public DynamicHeightListview(Context context) {
        super(context);
    }

    public DynamicHeightListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicHeightListview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
