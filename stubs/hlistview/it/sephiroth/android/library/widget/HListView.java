// Stand-in for HListView (it.sephiroth.android.library.widget), which is not served: the horizontal
// list with header and footer views (see AbsHListView).
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class HListView extends AbsHListView {

    public HListView(Context context) {
        super(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view, Object data, boolean isSelectable) {
        headers.add(view);
        populate();
    }

    public void addFooterView(View view, Object data, boolean isSelectable) {
        footers.add(view);
        populate();
    }
}
