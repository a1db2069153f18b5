package melnevex.libv3.utilities;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the attachment previews in a picker list: mode 0 lays them out in a row, mode 1 in a
 * column, with an 8dp gap between items and, when edges are included, before the first one.
 */
public class MediaPickerConfig extends RecyclerView.ItemDecoration {
    public static final int MODE_HORIZONTAL = 0;
    public static final int MODE_VERTICAL = 1;

    private final int spacing;
    private final boolean includeEdge;
    private int mode = MODE_HORIZONTAL;

    public MediaPickerConfig(Context context, boolean includeEdge) {
        this.spacing = Math.round(8 * context.getResources().getDisplayMetrics().density);
        this.includeEdge = includeEdge;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int leading = position == 0 ? (includeEdge ? spacing : 0) : spacing / 2;
        int trailing = spacing / 2;
        if (mode == MODE_VERTICAL) {
            outRect.set(0, leading, 0, trailing);
        } else {
            outRect.set(leading, 0, trailing, 0);
        }
    }
}
