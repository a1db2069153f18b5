/*
 * RelativeLayout that forwards each size change with a positive width to a RangeListener as
 * onRangeChanged(width, height).
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import melnevex.lib.ui.progress.RangeListener;

public class ObView extends RelativeLayout {

	private boolean listenerNotified;

	private RangeListener listener;

	public ObView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObView(Context context) {
		super(context);
	}

	public ObView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0) {
			if (listener != null) {
				listener.onRangeChanged(w, h);
				listenerNotified = true;
			}
		}
	}

	/**
	 * Only size changes after this call are reported; an earlier size is not replayed to the new
	 * listener.
	 */
	public void setObViewListener(RangeListener l) {
		listener = l;
	}
}
