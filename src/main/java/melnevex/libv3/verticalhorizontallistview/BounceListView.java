package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView whose overscroll distance is capped at bounceLimit pixels.
 */
public class BounceListView extends ListView implements AbsListView.OnScrollListener, View.OnTouchListener {

	/** The Constant DEFAULT_BOUNCE_DP. */
	private final static int DEFAULT_BOUNCE_DP = 100;

	/** The bounce limit. */
	private int bounceLimit;

	/** The overscroll y. */
	private int overscrollY;

	/** The context. */
	private Context context;

	/**
	 * Instantiates a new bounce list view.
	 *
	 * @param context the context
	 */
	public BounceListView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Instantiates a new bounce list view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Instantiates a new bounce list view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public BounceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Initialise the whole  bounce ListView.
	 */
	private void init() {
		float density = context.getResources().getDisplayMetrics().density;
		// The limit is 100 dp converted to pixels, e.g. 100 × 2.0 density = 200 px.
		bounceLimit = (int) (DEFAULT_BOUNCE_DP * density);
		this.setOnTouchListener(this);

		this.setOnScrollListener(this);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		/*
		 * Here reset bounce list view position by this method which will fire
		 * when user stop scrolling.
		 */
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// When scrolling stops at or above the top, the view's scroll offset is reset to 0 so
			// the bounce does not stay visible.
			if (overscrollY < 0 || overscrollY == 0) {
				setScrollY(0);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_DOWN) {
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
		}
		return false;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
			int maxOverScrollY, boolean isTouchEvent) {
		// The scroll position is recorded here so onScrollStateChanged can check it once scrolling
		// stops.
		overscrollY = scrollY;
		// Replaces the caller's maxOverScrollY with bounceLimit, so vertical overscroll is capped
		// at bounceLimit.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX, bounceLimit,
				isTouchEvent);
	}
}
