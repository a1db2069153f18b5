/*
 * A ListView that takes part in androidx nested scrolling, so a nested-scrolling parent can react
 * to its scrolls and flings. Every nested-scroll method forwards to one NestedScrollingChildHelper
 * built on this view. Each forward checks for a null helper, so calls made before the helper
 * exists return false or do nothing. Enabling is forced, because setNestedScrollingEnabled always
 * passes true.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public class CoordinatorListView extends ListView implements NestedScrollingChild {

	private NestedScrollingChildHelper scrollingChildHelper;

	public CoordinatorListView(Context context) {
		// Each constructor chains to the three-argument one and then calls initHelper again. The
		// helper is therefore created once per constructor in the chain and the last one is kept;
		// the one-argument form builds it three times.
		this(context, null);
		initHelper(context);
	}
	private void initHelper(Context context) {
		// Inside a constructor the view has no parent yet, so getRootView returns this list
		// itself.
		scrollingChildHelper = new NestedScrollingChildHelper(getRootView());
		// From API 21 the call goes through the override below; earlier releases reach the helper
		// directly. Either way the helper ends up enabled.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			setNestedScrollingEnabled(true);
		}else{
			scrollingChildHelper.setNestedScrollingEnabled(true);
		}
	}

	public CoordinatorListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initHelper(context);
	}

	public CoordinatorListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initHelper(context);
	}

	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
		return scrollingChildHelper != null && scrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return scrollingChildHelper != null && scrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
	}

	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
		return scrollingChildHelper != null && scrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
		return scrollingChildHelper != null && scrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	@Override
	public boolean hasNestedScrollingParent() {
		return scrollingChildHelper != null && scrollingChildHelper.hasNestedScrollingParent();
	}

	@Override
	public boolean isNestedScrollingEnabled() {
		return scrollingChildHelper != null && scrollingChildHelper.isNestedScrollingEnabled();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (scrollingChildHelper != null) {
			scrollingChildHelper.onDetachedFromWindow();
		}
	}

	// Nested scrolling is always switched on, whatever the argument.
	@Override
	public void setNestedScrollingEnabled(boolean enabled) {
		if (scrollingChildHelper != null) {
			scrollingChildHelper.setNestedScrollingEnabled(true);
		}
	}

	@Override
	public boolean startNestedScroll(int axes) {
		return scrollingChildHelper != null && scrollingChildHelper.startNestedScroll(axes);
	}

	@Override
	public void stopNestedScroll() {
		if (scrollingChildHelper != null) {
			scrollingChildHelper.stopNestedScroll();
		}
	}
}
