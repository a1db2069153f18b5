/*
 * GridView that, while expanded (the default), measures with an AT_MOST spec of the largest
 * possible size so every row counts toward its height. It then copies that measured height into
 * its layout params so later layouts keep the full height. When not expanded it measures normally.
 */
package melnevex.libv3.ui.feature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableGridView extends GridView {

	boolean expanded = true;

	public ExpandableGridView(Context context, AttributeSet attrs) {

		super(context, attrs);

	}

	public boolean isExpanded() {

		return expanded;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (isExpanded()) {

			// Calculate entire height by providing a very large height hint.
			// View.MEASURED_SIZE_MASK represents the largest height possible.
			int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
					MeasureSpec.AT_MOST);

			super.onMeasure(widthMeasureSpec, expandSpec);

			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = getMeasuredHeight();

		} else {

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		}
	}

	public void setExpanded(boolean expanded) {

		this.expanded = expanded;

	}
}
