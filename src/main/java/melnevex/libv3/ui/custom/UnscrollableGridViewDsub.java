/*
 * GridView that measures itself tall enough to show every row at once, so it does not scroll and
 * can sit inside a scrolling parent. onMeasure lets GridView measure the width, derives the column
 * width, measures the adapter's first item at that width and multiplies its height by the row
 * count. The spacings are read from GridView's private fields by reflection, with fixed fallbacks.
 * Every row is assumed to be as tall as the first item.
 */
package melnevex.libv3.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.lang.reflect.Field;

public class UnscrollableGridViewDsub extends GridView {
    @SuppressWarnings("unused")
    private static final String TAG = UnscrollableGridViewDsub.class.getSimpleName();

    public UnscrollableGridViewDsub(Context context) {
        super(context);
    }

    public UnscrollableGridViewDsub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnscrollableGridViewDsub(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * On API 11 and above GridView reports the count; below that it is estimated as the view width
     * divided by the first child's width, or -1 when there is no child or the width is unknown.
     */
    private int getColumnCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return getNumColumnsCompat();
        } else {
            int columns = 0;
            int children = getChildCount();
            if (children > 0) {
                int width = getChildAt(0).getMeasuredWidth();
                if (width > 0) {
                    columns = getWidth() / width;
                }
            }
            return columns > 0 ? columns : -1;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int getNumColumnsCompat() {
        return getNumColumns();
    }

    @Override
    public int getColumnWidth() {
        // Fallback of 20 px, used when the reflective read fails.
        int horizontalSpacing = 20;
        try {
            Field mHorizontalSpacing = GridView.class
                    .getDeclaredField("mHorizontalSpacing");
            mHorizontalSpacing.setAccessible(true);
            horizontalSpacing = mHorizontalSpacing.getInt(this);
        } catch (Exception e) {}
        int horizontalSpace = getColumnCount() > 0 ? (getColumnCount() - 1)
                * horizontalSpacing : 0;
        // Example: a measured width of 1000, no padding, 3 columns and spacing 20 give (1000 - 40)
        // / 3 = 320.
        return ((getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - horizontalSpace) / getColumnCount());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Called first so that getMeasuredWidth and the column count reflect this pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int requestedWidth = getMeasuredWidth();
        // Width of a single column.
        int columnWidth = getColumnWidth();
        // Set our view dimension based on cell width and the number of rows.
        ListAdapter listAdapter = getAdapter();
        // With no adapter or no items, the grid takes no space at all.
        if (listAdapter == null || listAdapter.getCount() == 0) {
            setMeasuredDimension(0, 0);
            return;
        }

        // Measure a child to work out the correct height.
        int childHeight = 0;
        // A fresh item view is created on every measure pass and used only for its height.
        View childView = listAdapter.getView(0, null, this);
        if (childView != null) {
            // Items must carry AbsListView.LayoutParams or none; any other type fails the cast.
            if ((AbsListView.LayoutParams) childView.getLayoutParams() == null) {
                childView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));

            }
            // Exact column width with unbounded height, so the item reports its full natural
            // height.
            childView.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            childHeight = childView.getMeasuredHeight();
        }

        int verticalSpacing = 10;
        try {

            Field mVerticalSpacing = GridView.class
                    .getDeclaredField("mVerticalSpacing");
            mVerticalSpacing.setAccessible(true);
            verticalSpacing = mVerticalSpacing.getInt(this);
        } catch (Exception e) {}

        // Example: 7 items in 3 columns give ceil(2.33) = 3 rows and 2 gaps; with spacing 10 the
        // height is 3 times the item height plus 20 plus the vertical padding.
        int rowCount = (int) Math.ceil((double) getCount() / (double) getColumnCount());
        int totalVerticalSpacing = rowCount > 0 ? (rowCount - 1) * verticalSpacing : 0;
        setMeasuredDimension(requestedWidth,
                Math.abs(childHeight * rowCount + getPaddingTop() + getPaddingBottom() + totalVerticalSpacing)
        );

    }
}
