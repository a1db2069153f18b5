/*
 * Vertical RecyclerView layout manager that places items on a grid of spanCount equal columns,
 * each item covering one or more columns and rows, with rows as tall as a column is wide divided
 * by aspectRatio. Every onLayoutChildren pass computes row height and column offsets, packs all
 * items first-fit into cellMap and rowStarts, then fills blocks downward from the anchor row until
 * the height is used. Scrolling attaches the block being uncovered and recycles a block leaving
 * view, keeping the attached position range firstRow..lastVisibleRow and the rows anchorPosition
 * and lastAnchorPosition in step.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.R;

public class SpannedGridLayoutManager extends RecyclerView.LayoutManager {

    private SpanSizeLookup spanSizeLookup;

    private int spanCount = 1;
    private float aspectRatio = 1f;
    /**
     * Grid cell of each adapter position, keyed 0 to itemCount - 1 and rebuilt on every layout
     * pass.
     */
    private SparseArray<CellInfo> cellMap;
    /**
     * Index is a grid row, value the adapter position that starts the block covering that row;
     * rows reached only by the lower part of a tall item repeat the start of the row where it
     * began, so they form one block with it.
     */
    private List<Integer> rowStarts;
    /**
     * Holds the adapter position of the first attached child; children are kept in position order,
     * so position - firstRow gives a child index.
     */
    private int firstRow;
    /**
     * Adapter position of the last attached child.
     */
    private int lastVisibleRow;
    /**
     * Grid rows in use: the largest end row over all columns after packing.
     */
    private int totalSpanRows;
    /**
     * Grid row of the block at the top of the attached range.
     */
    private int anchorPosition;
    /**
     * Grid row of the last attached item.
     */
    private int lastAnchorPosition;
    private int rowHeight;
    /**
     * spanCount + 1 x coordinates; column c runs from columnOffsets[c] to columnOffsets[c + 1].
     */
    private int[] columnOffsets;
    private final Rect decorInsets = new Rect();

    /**
     * Set by scrollToPosition and consumed by the next onLayoutChildren to snap the anchor row to
     * the top.
     */
    private boolean pendingScrollReset;

    public SpannedGridLayoutManager(SpanSizeLookup spanSizeLookup, int spanCount, float aspectRatio) {
        super();
        this.spanSizeLookup = spanSizeLookup;
        this.spanCount = spanCount;
        this.aspectRatio = aspectRatio;
        setAutoMeasureEnabled(true);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams) lp);
        } else {
            return new LayoutParams(lp);
        }
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Only this class's LayoutParams pass, so RecyclerView converts any others through
        // generateLayoutParams and the casts in fillRow and getSpanSizeForPosition hold.
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return true;
    }

    private void measureChildWithDecorationsAndMargins(View child, int widthSpec, int heightSpec) {
        calculateItemDecorationsForChild(child, decorInsets);

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

        // An EXACTLY 300 px cell with 8 px margins on each side and no decoration becomes EXACTLY
        // 284 px, so margins plus content fill the cell.
        widthSpec = adjustMeasureSpec(widthSpec, lp.leftMargin + decorInsets.left, lp.rightMargin + decorInsets.right);
        heightSpec = adjustMeasureSpec(heightSpec, lp.topMargin + decorInsets.top, lp.bottomMargin + decorInsets.bottom);

        child.measure(widthSpec, heightSpec);
    }

    private int adjustMeasureSpec(int spec, int decorationA, int decorationB) {
        int decoration = decorationA + decorationB;
        if (decoration == 0) {
            return spec;
        }

        // Re-adjust the spec size by the amount of decoration.
        int mode = View.MeasureSpec.getMode(spec);
        if (mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.EXACTLY) {
            int size = View.MeasureSpec.getSize(spec);
            return View.MeasureSpec.makeMeasureSpec(size - decoration, mode);
        }

        return spec;
    }

    /**
     * Parses "w:h" into w / h, so "16:9" gives 1.777 and rows 9/16 of a column width. A null
     * value, no colon, a colon first or last, a non-number, or a zero or negative side all throw
     * IllegalArgumentException.
     */
    private void parseAspectRatio(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Could not parse aspect ratio: '" + value + "'");
        }

        final int index = value.indexOf(":");
        if (index < 0 || index >= value.length() - 1) {
            throw new IllegalArgumentException("Could not parse aspect ratio: '" + value + "'");
        }

        String wValue = value.substring(0, index);
        String hValue = value.substring(index + 1);

        if (wValue.length() > 0 && hValue.length() > 0) {
            try {
                float w = Float.parseFloat(wValue);
                float h = Float.parseFloat(hValue);
                if (w > 0 && h > 0) {
                    aspectRatio = Math.abs(w / h);
                    return;
                }
            } catch (NumberFormatException e) {
                // Falls through to the exception below.
            }
        }

        throw new IllegalArgumentException("Could not parse aspect ratio: '" + value + "'");
    }

    /**
     * Appends only while row is not yet recorded; a row already in rowStarts keeps its first
     * start, which is how rows under a tall item stay tied to the block above.
     */
    private void recordRowStart(int row, int start) {
        if (getRowCount() < row + 1) {
            rowStarts.add(start);
        }
    }

    /**
     * First-fit packing: items go left to right in a row, moving right past columns still occupied
     * from earlier rows and wrapping to a new row when the span no longer fits. With 3 columns and
     * items A 2x2, then B, C and D 1x1: A takes row 0 columns 0-1, B takes row 0 column 2, C is
     * pushed to row 1 column 2, and D wraps to row 2 column 0. rowStarts ends as [0, 0, 3] and
     * totalSpanRows is 3.
     */
    private void computeSpanLayout(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int itemCount = state.getItemCount();
        this.cellMap = new SparseArray<>(itemCount);
        this.rowStarts = new ArrayList<>();

        recordRowStart(0, 0);

        int index = 0;
        int row = 0;
        // For each column, the first grid row no longer occupied by an item placed so far.
        final int[] columnRowEnds = new int[spanCount];


        for (int i = 0; i < itemCount; i++) {
            SpanSize spanSize = null;

            // The lookup is consulted only when recycler.convertPreLayoutPositionToPostLayout(i) is valid. Otherwise the span stored
            // on an attached child's LayoutParams is used, or 1x1 if no child matches.
            int pos = recycler.convertPreLayoutPositionToPostLayout(i);
            if (pos != RecyclerView.NO_POSITION) {
                spanSize = spanSizeLookup.getSpanSize(pos);
            } else {
                spanSize = getSpanSizeForPosition(i);
            }
            // A span wider than the grid is narrowed so the block can fit in one row; this writes
            // into the SpanSize object that was returned.
            if (spanSize.columnSpan > spanCount) {
                spanSize.columnSpan = spanCount;
            }

            if (index + spanSize.columnSpan > spanCount) {
                // Out of bounds. Try again on the next line
                index = 0;
                row++;
                recordRowStart(row, i);
            }
            // First make sure we can actually fit the block
            while (true) {
                if (isColumnRangeTaken(columnRowEnds, index, spanSize.columnSpan, row)) {
                    // A column of this block is still taken by an item of an earlier row, try the next one
                    index++;
                    // If we run out of space in this row, go back to the beginning and try again on the next row.
                    if (index + spanSize.columnSpan > spanCount) {
                        index = 0;
                        row++;
                        recordRowStart(row, i);
                    }
                } else {
                    // Found a free spot.
                    break;
                }
            }

            cellMap.put(i, new CellInfo(
                    row,
                    spanSize.rowSpan,
                    index,
                    spanSize.columnSpan
            ));

            // For A in the example, columns 0 and 1 stay busy until row 0 + 2 = 2.
            for (int j = 0; j < spanSize.columnSpan; j++) {
                columnRowEnds[index + j] = row + spanSize.rowSpan;
            }

            if (spanSize.rowSpan > 1) {
                // Span rows are virtual, so for RV purposes, record the start row.
                int startRow = getRowStart(row);
                for (int j = 1; j < spanSize.rowSpan; j++) {
                    recordRowStart(row + j, startRow);
                }
            }
            index += spanSize.columnSpan;
        }

        // The deepest column end is the row count, so a tall item in the last row still adds its
        // extra rows.
        totalSpanRows = columnRowEnds[0];
        for (int i = 1; i < spanCount; i++) {
            if (columnRowEnds[i] > totalSpanRows) {
                totalSpanRows = columnRowEnds[i];
            }
        }
    }

    private void computeRowHeight() {
        // Integer column width divided by aspectRatio, floored: 1080 px, 3 columns and ratio 1.5
        // give 360 px columns and (int)(360 / 1.5) = 240 px rows.
        rowHeight = (int) Math.floor((int) Math.floor((getWidth() - getPaddingLeft() - getPaddingRight()) / spanCount) * (1 / this.aspectRatio));
        // Column offsets depend on the same current width, so they are rebuilt together with the
        // row height.
        calculateColumnOffsets();
    }

    private int getRowStart(int row) {
        return rowStarts.get(row);
    }

    /**
     * True when any column from index to index + columnSpan - 1 still holds an item whose last row
     * is row or later.
     */
    private static boolean isColumnRangeTaken(int[] columnRowEnds, int index, int columnSpan, int row) {
        for (int j = index; j < index + columnSpan; j++) {
            if (columnRowEnds[j] > row) {
                return true;
            }
        }
        return false;
    }

    /**
     * Last adapter position of the block starting at row: one before the next block's start, or
     * the last item for the final block. With rowStarts [0, 0, 3] and 4 items, row 0 ends at 2 and
     * row 2 ends at 3.
     */
    private int getRowEnd(int row, RecyclerView.State state) {
        int nextRow = getNextRowStart(row);
        final int itemCount = nextRow != getRowCount() ? getRowStart(nextRow) : state.getItemCount();
        return itemCount - 1;
    }

    // Find the first anchor position that will fill an existing full screen of items.
    private int findLastRowAnchor() {
        // One spare row beyond what fits: a height of 1000 px with 240 px rows gives ceil(4.17) +
        // 1 = 6, so with 10 grid rows the anchor may go no lower than the block holding row 4.
        int rowsPerScreen = (int) Math.ceil(getHeight() / (float) rowHeight) + 1;
        if (totalSpanRows < rowsPerScreen) {
            return 0;
        } else {
            int start = totalSpanRows - rowsPerScreen;
            return getAnchorPosition(getRowStart(start));
        }
    }

    /**
     * Skips every row sharing this row's start, so with [0, 0, 3] row 0 leads to row 2; past the
     * last block it returns getRowCount().
     */
    private int getNextRowStart(int row) {
        int start = getRowStart(row);
        do {
            row++;
        } while (row < getRowCount() && getRowStart(row) == start);
        return row;
    }

    /**
     * Grid row of an adapter position, or -1 once the position is past the last item.
     */
    private int getAnchorPosition(int position) {
        return position < cellMap.size() ? cellMap.get(position).row : -1;
    }

    /**
     * Fallback for positions with no post-layout position: reuse the spans that fillRow stored on
     * the attached child at that position, or else the shared 1x1 DEFAULT.
     */
    private SpanSize getSpanSizeForPosition(int position) {
        for (int i = 0, limit = getChildCount(); i < limit; i++) {
            final View view = getChildAt(i);
            final int viewPosition = getPosition(view);
            if (position == viewPosition) {
                LayoutParams lp = (LayoutParams) view.getLayoutParams();
                return new SpanSize(lp.columnSpan, lp.rowSpan);
            }
        }
        return SpanSize.DEFAULT;
    }

    private int getRowCount() {
        return rowStarts.size();
    }

    /**
     * fromTop is the top of row 0, not of this row. Rows above the anchor are inserted at child
     * index 0, all others are appended. Returns the pixel height of the block, or 0 when lp.isItemRemoved()
     * was true for any item.
     */
    private int fillRow(int row, int fromTop, RecyclerView.Recycler recycler, RecyclerView.State state) {
        final int start = getRowStart(row), end = getRowEnd(row, state);
        // Inserting at 0 for rows above the anchor keeps children in adapter order, which
        // findViewByPosition and recycleRow rely on to turn positions into child indices.
        int index = row < anchorPosition ? 0 : getChildCount();
        boolean requestLayout = false;
        for (int i = start; i <= end; i++, index++) {
            View view = recycler.getViewForPosition(i);
            final LayoutParams lp = (LayoutParams) view.getLayoutParams();
            // During predictive animations a removed item is still laid out, but its block then
            // reports no height.
            requestLayout |= lp.isItemRemoved();
            final CellInfo cell = cellMap.get(i);
            addView(view, index);
            // Cell width is the distance between column offsets: with [0, 333, 666, 1000], column
            // 1 spanning 2 gets 1000 - 333 = 667 px. Height is rowHeight times rowSpan.
            measureChildWithDecorationsAndMargins(view,
                    RecyclerView.LayoutManager.getChildMeasureSpec(
                            columnOffsets[cell.column + cell.columnSpan] - columnOffsets[cell.column],
                            View.MeasureSpec.EXACTLY,
                            0, lp.width, false
                    ),
                    RecyclerView.LayoutManager.getChildMeasureSpec(
                            rowHeight * cell.rowSpan,
                            View.MeasureSpec.EXACTLY,
                            0, lp.height, true)
            );

            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            int l = columnOffsets[cell.column] + lp.leftMargin;
            // Because fromTop is row 0's top, every cell's top follows from its own row number and
            // the blocks need no running cursor.
            int t = fromTop + (cell.row * rowHeight) + lp.topMargin;

            layoutDecorated(view, l, t, l + width, t + height);
            // Spans are saved on the view so getSpanSizeForPosition can recover them when a
            // position cannot be converted.
            lp.columnSpan = cell.columnSpan;
            lp.rowSpan = cell.rowSpan;
        }

        // Widen the attached range and keep the anchor rows matching its two ends.
        if (start < firstRow) {
            this.firstRow = start;
            this.anchorPosition = getAnchorPosition(start);
        }
        if (end > lastVisibleRow) {
            this.lastVisibleRow = end;
            this.lastAnchorPosition = getAnchorPosition(end);
        }

        if (requestLayout) {
            return 0;
        }

        final CellInfo startCell = cellMap.get(start);
        final CellInfo endCell = cellMap.get(end);

        // Height runs from the block's first row to the bottom of its last item: in the example,
        // block 0..2 ends with C in row 1, giving 2 rows, or 480 px at 240 px rows.
        return ((endCell.row + endCell.rowSpan) - startCell.row) * rowHeight;
    }

    private void onLayoutDone(RecyclerView.Recycler recycler, RecyclerView.State state, int startFromTop) {

    }

    /**
     * Spreads the leftover pixels across the columns. With getPaddingLeft() at 0, 1000 px and 3 columns give
     * offsets [0, 333, 666, 1000], so the last offset always ends at the full width.
     */
    private void calculateColumnOffsets() {
        columnOffsets = new int[spanCount + 1];
        final int spaceX = getWidth() - getPaddingLeft() - getPaddingRight();
        int offset = getPaddingLeft();
        columnOffsets[0] = offset;
        int baseWidth = spaceX / spanCount;
        int extraPerLine = 0;
        for (int i = 1; i <= spanCount; i++) {
            // Tracing 1000 px over 3 columns: the remainder is 1 and the error reaches 1, 2, then
            // 3. Only at 3 is spanCount - 3 = 0 < 1, so the last column gets 334 px.
            int accumulatedError = extraPerLine + spaceX % spanCount;
            int currentWidth = baseWidth;
            if (accumulatedError > 0) {
                if (spanCount - accumulatedError < spaceX % spanCount) {
                    // Spread the leftover pixels over the columns
                    currentWidth += 1;
                    accumulatedError -= spanCount;
                }
            }
            offset += currentWidth;
            columnOffsets[i] = offset;

            extraPerLine = accumulatedError;
        }
    }

    public void setSpanSizeLookup(@NonNull SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    @Override
    public View findViewByPosition(int position) {
        // Positions outside the attached range have no view here; inside it, the child index is
        // position - firstRow.
        if (position < firstRow || position > lastVisibleRow) return null;
        return getChildAt(position - firstRow);
    }

    /**
     * The position is clamped to the last item and mapped to its row, then limited by
     * updateAnchor. The next onLayoutChildren pass places that row at the top.
     */
    @Override
    public void scrollToPosition(int position) {
        // Before the first layout, or with no items, there is no grid to map the position onto.
        if (cellMap == null || rowStarts == null || cellMap.size() == 0) {
            return;
        }
        anchorPosition = getAnchorPosition(position < cellMap.size() ? position : cellMap.size() - 1);
        updateAnchor();
        pendingScrollReset = true;
        // Views are dropped so the next pass rebuilds from the new anchor instead of keeping the
        // old offset.
        removeAllViews();
        requestLayout();
    }

    @Override
    public int scrollVerticallyBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || delta == 0) {
            return 0;
        }
        int translate = delta;
        // Track top of first anchor for checking offsets
        final int top = getDecoratedTop(getChildAt(0));
        if (delta < 0) {
            // Moving towards top.
            // Check top.
            if (anchorPosition == 0) {
                // We are already rooted.
                int extraSpace = getPaddingTop() - top;
                // Stops the first row at the top padding: a top of -50, padding 0 and delta -80
                // give extraSpace 50 and a translate of -50.
                translate = Math.max(delta, -extraSpace);
            }
            // Test top to see if we need to pad
            if ((top - translate) >= 0) {
                int newAnchor = anchorPosition - 1;
                if (newAnchor >= 0) {
                    int start = anchorPosition * rowHeight;
                    // top - anchorPosition * rowHeight is row 0's top, which is the reference
                    // fillRow expects.
                    fillRow(newAnchor, top - start, recycler, state);
                }
            }
            // The last block's top is found through its start position, converted to a child
            // index; once that top would pass the bottom edge, the block is recycled.
            int bottom = getDecoratedTop(getChildAt(getRowStart(lastAnchorPosition) - firstRow));
            if ((bottom - translate) > getHeight()) {
                recycleRow(lastAnchorPosition, recycler, state);
            }
        } else {
            // Moving towards bottom.
            final View bottomView = getChildAt(getChildCount() - 1);
            // Check bottom
            int bottom = getDecoratedBottom(bottomView);
            if (lastVisibleRow == getItemCount() - 1) {
                // We are already rooted.
                int extraSpace = bottom - getHeight();
                // At the last item, the scroll stops getPaddingBottom() past the bottom edge and never reverses
                // direction.
                translate = Math.min(delta, Math.max(extraSpace + getPaddingBottom(), 0));
            }
            // Test bottom to see if we need to pad
            if ((bottom - translate) < getHeight()) {
                int newAnchor = lastAnchorPosition + 1;
                if (newAnchor < getRowCount()) {
                    int start = anchorPosition * rowHeight;
                    fillRow(newAnchor, top - start, recycler, state);
                }
            }

            // Bottom of the top block, taken from its last position; if it would rise above 0 the
            // block leaves view and is recycled.
            int startBottom = getDecoratedBottom(getChildAt(getRowEnd(anchorPosition, state) - firstRow));
            if ((startBottom - translate) < 0) {
                recycleRow(anchorPosition, recycler, state);
            }
        }

        // Returning less than delta tells RecyclerView the edge was reached.
        offsetChildrenVertical(-translate);

        return translate;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // Completely scrap the existing layout
        removeAllViews();
        // Positions from the old adapter would not match cellMap, so all grid state is dropped
        // until the next layout.
        resetState();
    }

    private void recycleRow(int row, RecyclerView.Recycler recycler, RecyclerView.State state) {
        final int start = getRowStart(row), end = getRowEnd(row, state);
        // Removing from the end first keeps the child indices of the rest of the block valid
        // during the loop.
        for (int i = end; i >= start; i--) {
            removeAndRecycleViewAt(i - firstRow, recycler);
        }
        // Recycling the top block moves the range start to the next position; dropping positions
        // 0..2 makes firstRow 3.
        if (row == anchorPosition) {
            firstRow = end + 1;
            anchorPosition = getAnchorPosition(firstRow);
        }
        if (row == lastAnchorPosition) {
            lastVisibleRow = start - 1;
            lastAnchorPosition = getAnchorPosition(lastVisibleRow);
        }
    }

    /**
     * With cellMap and rowStarts null, scrollToPosition and computeVerticalScrollRange return
     * early until layout runs again.
     */
    private void resetState() {
        cellMap = null;
        rowStarts = null;
        firstRow = 0;
        anchorPosition = 0;
        lastVisibleRow = 0;
        lastAnchorPosition = 0;
        rowHeight = 0;
        pendingScrollReset = false;
    }

    /**
     * Keeps the anchor high enough in the grid that a full screen of rows stays below it, then
     * collapses the attached range to the anchor block's start so fillRow can widen it again.
     */
    private void updateAnchor() {
        int lastAnchor = findLastRowAnchor();
        if (anchorPosition > lastAnchor) {
            anchorPosition = lastAnchor;
        }

        firstRow = getRowStart(anchorPosition);
        lastAnchorPosition = anchorPosition;
        lastVisibleRow = firstRow;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        int pos = position < getItemCount() ? position : getItemCount() - 1;
        final RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Only the direction and row distance matter; LinearSmoothScroller scrolls along
                // this vector until the target view is attached.
                int rowDiff = getAnchorPosition(targetPosition) - anchorPosition;
                return new PointF(0, rowDiff * rowHeight);
            }
        };
        smoothScroller.setTargetPosition(pos);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Row height and offsets are computed before packing and filling because fillRow measures
        // and places children with them.
        computeRowHeight();
        computeSpanLayout(recycler, state);

        final int itemCount = state.getItemCount();
        // With no items only the scrap is cleared; rowStarts still holds row 0 at position 0, so
        // updateAnchor has a row to read.
        if (itemCount == 0) {
            // No children. Call detach and return.
            detachAndScrapAttachedViews(recycler);
            anchorPosition = 0;
            updateAnchor();
            return;
        }

        int currentTop = getPaddingTop();

        int space = getHeight();
        int offset = 0;

        if (pendingScrollReset) {
            // Perform a snap scroll.
            currentTop = -(anchorPosition * rowHeight);
            pendingScrollReset = false;
        } else if (getChildCount() != 0) {
            final int top = getDecoratedTop(getChildAt(0));
            // Keeps the current scroll: currentTop is row 0's top inferred from the first child,
            // and offset adjusts the space left to fill by that child's top.
            currentTop = top - (anchorPosition * rowHeight);
            offset = top;

            // Compute a new anchor, then fill the remaining space.
            updateAnchor();
        }

        // Detach all existing views prior to layout.
        detachAndScrapAttachedViews(recycler);

        int row = anchorPosition;

        space -= offset;
        // Fill block by block until the height is used; blocks that return 0 let extra blocks be
        // laid out.
        while (space > 0 && row < getRowCount()) {
            space -= fillRow(row, currentTop, recycler, state);
            row = getNextRowStart(row);
        }

        onLayoutDone(recycler, state, currentTop);
    }

    public int getFirstVisibleRow() {
        return firstRow;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }

        // Pixels scrolled: anchor 2, 240 px rows and a first child top of -30 give 0 + 480 + 30 =
        // 510.
        return getPaddingTop() + (anchorPosition * rowHeight) - getDecoratedTop(getChildAt(0));
    }

    /**
     * Range is every row at rowHeight plus getPaddingTop() and getPaddingBottom(). It is 0 before the first layout.
     */
    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        if (rowStarts == null) {
            return 0;
        }
        return (getRowCount() * rowHeight) + getPaddingTop() + getPaddingBottom();
    }

    /**
     * Spans of one item; the constructor takes the column span first, then the row span.
     */
    public static class SpanSize {
        public int rowSpan;
        public int columnSpan;

        public SpanSize(int w, int h) {
            this.rowSpan = h;
            this.columnSpan = w;
        }

        /**
         * One shared mutable instance, handed out by getSpanSizeForPosition.
         */
        public static final SpanSize DEFAULT = new SpanSize(1, 1);
    }

    /**
     * Placement from packing: top grid row and first column, with the spans the item covers.
     */
    private static class CellInfo {
        final int row;
        final int rowSpan;

        final int column;
        final int columnSpan;

        CellInfo(int row, int totalRowSpan, int column, int columnSpan) {
            this.row = row;
            this.column = column;
            this.columnSpan = columnSpan;
            this.rowSpan = totalRowSpan;
        }
    }

    /**
     * Asked once per item on every layout pass, with the post-layout position.
     */
    public interface SpanSizeLookup {
        SpanSize getSpanSize(int position);
    }

    /**
     * Carries the spans written by fillRow, which getSpanSizeForPosition reads back.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        int rowSpan;
        int columnSpan;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(RecyclerView.LayoutParams source) {
            super(source);
        }
    }

    @Keep
    public SpannedGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpannedGridLayoutManager, defStyleAttr, defStyleRes);
        spanCount = a.getInt(R.styleable.SpannedGridLayoutManager_spanCount, 1);
        String aspectRatio = a.getString(R.styleable.SpannedGridLayoutManager_aspectRatio);
        parseAspectRatio(aspectRatio);
        a.getInt(R.styleable.SpannedGridLayoutManager_orientation, 1);
        a.recycle();
        setAutoMeasureEnabled(true);
    }

}
