/*
 * A horizontal list that steps itself one item at a time on a timer and after a drag. A
 * main-looper handler processes MSG_SCROLL messages. Each message picks a target position from its
 * direction (a null direction counts as rightward) and smooth-scrolls that item to an offset that
 * centers it on the screen. It then queues the next message after the normal interval or, if the
 * step followed a touch release, after the longer touch interval. Dragging cancels pending steps,
 * and releasing after a drag posts an immediate step in the drag's direction, which restarts the
 * cycle. Screen width and item width are read once, at construction.
 */
package com.ixvavel.gapp.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import app.base.core.R;
import app.util.Logger;
import it.sephiroth.android.library.widget.HListView;

public class AutoScrollHListView extends HListView {
	private static final String TAG = Logger.tagFor(AutoScrollHListView.class);
	public static final int DEFAULT_DURATION = 350;
	public static final int DEFAULT_INTERVAL = 4000;
	public static final int DEFAULT_TOUCH_INTERVAL = 7000;

	private static final int MSG_SCROLL = 1;
	private static final int DIRECTION_LEFT = 0;
	private static final int MSG_START = 1;

	private int screenWidth;
	private int itemWidth;
	private Context context;
	private long interval = DEFAULT_INTERVAL;
	private int duration = DEFAULT_DURATION;
	private boolean autoScrolling = false;
	private boolean touchResume = false;
	private long touchResumeInterval = DEFAULT_TOUCH_INTERVAL;
	private Handler handler = new ScrollHandler();

	public AutoScrollHListView(Context context) {
		super(context);
		this.context = context;
		initScrolling();
	}

	public AutoScrollHListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initScrolling();
	}

	public AutoScrollHListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initScrolling();
	}

	/**
	 * With a nonzero centering offset, the last visible item itself is brought to center. With
	 * zero offset (the item is as wide as the screen or wider), the target is the item after it.
	 */
	private int getNextRightPosition() {
		int nextPosition;
		if (getScrollDistance() > 0) {
			nextPosition = getLastVisiblePosition();
		} else {
			nextPosition = getLastVisiblePosition() + 1;
		}
		return nextPosition;
	}

	private int getScrollDistance() {

		// The gap stays in pixels before halving; for example 1080 px screen and 360 px item
		// give 720 px and an offset of 360.
		int bound = screenWidth - itemWidth;

		Logger.debug(TAG, "bound: " + bound);
		return (bound > 0) ? (bound / 2) : 0;

	}

	/**
	 * Mirror of the rightward case: the first visible item, or the one before it when the offset
	 * is zero.
	 */
	private int getNextLeftPosition() {
		int nextPosition;
		if (getScrollDistance() > 0) {
			nextPosition = getFirstVisiblePosition();
		} else {
			nextPosition = getFirstVisiblePosition() - 1;
		}
		return nextPosition;
	}

	private void initScrolling() {
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		Logger.debug(TAG, "Screen width: " + screenWidth);
		int imageSize = context.getResources().getDimensionPixelSize(
				R.dimen.image_size);
		int rightPadding = context.getResources().getDimensionPixelSize(
				R.dimen.right_padding);
		int dividerSize = context.getResources().getDimensionPixelSize(
				R.dimen.divider_size);
		// The item width used for centering is the sum of three dimension resources, not a
		// measured child width.
		itemWidth = imageSize + dividerSize + rightPadding;
		Logger.debug(TAG, "Item width: " + itemWidth);
		
		setOnTouchListener(new OnTouchListener() {
			// These fields live in the listener instance, so they persist across gestures;
			// direction starts as the non-left value.
			boolean moved = false;
			int direction = DIRECTION_LEFT + 1;
			float lastX;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
					// Only a release that ends a drag is consumed; a plain tap returns false so
					// the view's own touch handling still runs.
					case MotionEvent.ACTION_UP:
						if(moved) {
							moved = false;
							// Makes the handler wait touchResumeInterval instead of interval
							// before the next automatic step.
							touchResume = true;
							scrollInDirection(direction);
							return true;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if(autoScrolling)
							stopAutoScroll();
						moved = true;
						// A finger moving toward smaller x picks the non-left value, which the
						// handler treats as a step toward later positions.
						if(event.getX(0) < lastX)
							direction = DIRECTION_LEFT+1;
						else
							direction = DIRECTION_LEFT;
						
						lastX = event.getX(0);
						break;

				}
				return false;
			}
		});
	}

	public int pxToDp(float px) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The result is truncated; for example, 360 px at density 3.0 gives 120.
		return (int) (px / metrics.density);
	}

	class ScrollHandler extends Handler {

		public ScrollHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			int position = 0;
			// Messages from startAutoScroll and startAutoScrollDelayed carry no obj, so automatic
			// steps always go right.
			Integer direction = (Integer)msg.obj;
			if(direction != null && direction.equals(DIRECTION_LEFT)) {
				position = getNextLeftPosition();
			} else {
				position = getNextRightPosition();
			}
			int what = msg.what;
			int x = getScrollDistance();
			Logger.debug(TAG, "Scroll to position from left: " + x);
			smoothScrollToPositionFromLeft(position, x, duration);

			long nextInterval = (touchResume) ? touchResumeInterval : interval;
			startAutoScrollDelayed(nextInterval);
			// Cleared after scheduling, so only the first wait after a drag uses the longer
			// interval.
			touchResume = false;

		}

	}
	
	public void scrollInDirection(int dir) {
		// Drops the queued automatic step so that the touch-driven step replaces it rather than
		// adding a second one.
		handler.removeMessages(MSG_SCROLL);
		Message m = Message.obtain(handler, MSG_SCROLL, dir);
		m.sendToTarget();
	}

	public void startAutoScroll() {
		autoScrolling = true;
		handler.removeMessages(MSG_SCROLL);
		handler.sendEmptyMessageDelayed(MSG_SCROLL, 0);
	}
	
	/**
	 * Called by the handler after every step; that call is what keeps the cycle running.
	 */
	public void startAutoScrollDelayed(long millis) {
		autoScrolling = true;
		handler.sendEmptyMessageDelayed(MSG_SCROLL, millis);
	}


	/**
	 * Because each step is scheduled only from handleMessage, removing queued messages ends the
	 * cycle.
	 */
	public void stopAutoScroll() {
		autoScrolling = false;
		handler.removeMessages(MSG_SCROLL);
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}
}
