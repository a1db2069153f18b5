/*
 * Lets the user drag an inner item of a horizontal list up or down, and treats a long enough
 * upward drag as a click on that item. ACTION_DOWN records the child under the finger and starts a
 * velocity tracker. ACTION_MOVE decides whether the gesture is a vertical swipe and moves the
 * child with the finger. ACTION_UP or ACTION_CANCEL either reports the click or animates the child
 * back, then resets every per-gesture field, since those fields carry state between the events of
 * one gesture.
 */
package com.ixvavel.gapp.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import app.lib.core.R;

public class HListSwipeTouchListener implements View.OnTouchListener {
	private float downX;
	private float downY;
	private VelocityTracker velocityTracker;
	private View swipedView;
	private int listHeight = 1;
	private int swipedPosition;
	private HListView listView;
	private boolean swiping = false;
	/**
	 * Signed touch slop subtracted from the drag, so the child starts moving from zero instead of
	 * jumping by the slop once the swipe begins.
	 */
	private int slideOffset;
	private int touchSlop;
	private long animDuration;

	public HListSwipeTouchListener(HListView listView) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		touchSlop = vc.getScaledTouchSlop();
		animDuration = (long)listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.listView = listView;
	}

	/**
	 * Gives the intro text an explicit height of line height times line count and lets the swiped
	 * child draw outside its bounds, so the text is not cut off while the child moves up; the
	 * text's layout params must be LinearLayout params.
	 */
	private void adjustTextHeight() {
		TextView introText = (TextView) swipedView.findViewById(R.id.intro_text);
		if (introText != null && introText.getVisibility() == View.VISIBLE) {
			ViewGroup viewGroup = (ViewGroup) swipedView;
			viewGroup.setClipChildren(false);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) introText.getLayoutParams();
			// For example a line height of 20 px and 3 lines gives a height of 60 px.
			params.height = introText.getLineHeight() * introText.getLineCount();
			introText.setLayoutParams(params);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (listHeight < 2) {
			listHeight = listView.getHeight();
		}

		switch (MotionEventCompat.getActionMasked(event)) {
			case MotionEvent.ACTION_DOWN: {
				int childCount = listView.getChildCount();
				int[] listViewCoordinates = new int[2];
				listView.getLocationOnScreen(listViewCoordinates);
				// Hit rects are in the list's coordinates, so the raw screen position is shifted
				// by the list's on-screen origin before each child is tested.
				int x = (int) event.getRawX() - listViewCoordinates[0];
				int y = (int) event.getRawY() - listViewCoordinates[1];
				Rect rect = new Rect();
				for (int i = 0; i < childCount; i++) {
					View v = listView.getChildAt(i);
					v.getHitRect(rect);
					if (rect.contains(x, y)) {
						swipedView = v;
						break;
					}
				}

				if (swipedView != null) {
					swipedPosition = listView.getPositionForView(swipedView);
					// The first and last positions never swipe; with no velocity tracker created,
					// the later MOVE and UP events of this press are ignored.
					if (swipedPosition == 0 || swipedPosition == listView.getCount() - 1) {
						swipedView = null;
						swipedPosition = AbsHListView.INVALID_POSITION;
					} else {
						downX = event.getRawX();
						downY = event.getRawY();
						velocityTracker = VelocityTracker.obtain();
						velocityTracker.addMovement(event);
					}
				}
				// Returns false so the list still gets the press and can scroll or click normally.
				return false;
			}
			case MotionEvent.ACTION_CANCEL: {
				if (velocityTracker == null) {
					break;
				}

				if (swipedView != null && swiping) {
					ViewPropertyAnimator.animate(swipedView)
							.translationY(0)
							.setDuration(animDuration)
							.setListener(null);
				}
				velocityTracker.recycle();
				velocityTracker = null;
				downX = 0;
				downY = 0;
				swipedView = null;
				swipedPosition = AbsHListView.INVALID_POSITION;
				swiping = false;
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (velocityTracker == null) {
					break;
				}

				float deltaY = event.getRawY() - downY;
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000);
				// Only an upward swipe longer than a quarter of the list height counts: for a 400
				// px list the limit is -100, so a deltaY of -120 clicks and -80 springs back.
				boolean remove = swiping && (deltaY < -listView.getHeight() / 4);
				if (remove) {
					// Reports the swipe as an item click, with the position less one as the id, so
					// position 1 gives id 0.
					listView.performItemClick(swipedView, swipedPosition, swipedPosition - 1);
				} else {
					ViewPropertyAnimator.animate(swipedView)
							.translationY(0)
							.setDuration(animDuration)
							.setListener(null);
				}
				velocityTracker.recycle();
				velocityTracker = null;
				downX = 0;
				downY = 0;
				swipedView = null;
				swipedPosition = AbsHListView.INVALID_POSITION;
				swiping = false;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (velocityTracker == null || swipedPosition == AbsHListView.INVALID_POSITION) {
					break;
				}

				velocityTracker.addMovement(event);
				float deltaX = event.getRawX() - downX;
				float deltaY = event.getRawY() - downY;
				// With a touch slop of 16 px, dx 10 and dy -30 start a swipe because 30 > 16 and
				// 10 < 15, while dx 20 and dy -30 do not.
				if (Math.abs(deltaY) > touchSlop && Math.abs(deltaX) < Math.abs(deltaY) / 2) {
					// A mostly vertical drag starts a swipe; the list gets a cancel event instead
					swiping = true;
					slideOffset = deltaY > 0 ? touchSlop : -touchSlop;
					listView.requestDisallowInterceptTouchEvent(true);
					MotionEvent cancelEvent = MotionEvent.obtain(event);
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
							(event.getActionIndex()
									<< MotionEvent.ACTION_POINTER_INDEX_SHIFT));
					listView.onTouchEvent(cancelEvent);
					cancelEvent.recycle();
				}

				if (swiping) {
					// With slop 16 and dy -30 the offset is -16, so the child moves by -30 - (-16)
					// = -14 px.
					ViewHelper.setTranslationY(swipedView, deltaY - slideOffset);
					if (deltaY < 0) {
						adjustTextHeight();
					}
					return true;
				}
				break;
			}
		}
		return false;
	}
}
