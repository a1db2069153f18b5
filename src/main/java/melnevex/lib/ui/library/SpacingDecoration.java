package melnevex.lib.ui.library;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Adds spacing within item list.  */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

  private final int spacing;

  public SpacingDecoration(int spacing) {
    this.spacing = spacing;
  }

  /**
   * Only the first adapter position gets top spacing, so the gap between neighbours is a single
   * spacing wide, not two.
   */
  @Override
  public void getItemOffsets(
      Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // left + right + bottom spacing for all items
    outRect.left = spacing;
    outRect.right = spacing;
    outRect.bottom = spacing;
    // The index is read from the parent, so a view that is not bound to an adapter position gets
    // no top spacing.
    if (parent.getChildAdapterPosition(view) == 0) {
      // add top spacing for the first item
      outRect.top = spacing;
    }
  }
}
