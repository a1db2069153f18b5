/*
 * Base activity that wires an optional pull-to-refresh layout and a toolbar that slides registered
 * views away while a list scrolls. setContentLayout inflates the layout, then looks up the
 * swipe_refresh view and the toolbar. attachScrollListener reads the scroll thresholds and feeds
 * list scroll events into applyScrollDelta, which decides toolbar visibility and moves each
 * hideable view through slideViews. The started flag is true from onCreate or onStart until
 * onStop, and it keeps error dialogs from appearing while the activity is stopped. Subclasses
 * override onRefresh to react to a pull.
 */
package com.ixvavel.gapp.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ixvavel.api.HttpResult;
import app.ixvavel.api.R2;
import app.util.Analytics;
import app.util.ViewAnimator;

import com.ixvavel.gapp.ui.widget.MultiSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class BaseSwipeActivity extends AppCompatActivity {
	private static final int ANIMATION_DURATION = 300;

	private Toolbar toolbar;
	private ListView listView;
	protected SwipeRefreshLayout swipeRefresh;

	protected boolean started;
	protected boolean toolbarShown = true;
	private boolean metricsLoaded;

	private Handler handler;

	/**
	 * maxDelta is both the largest step taken per scroll event and the accumulated upward distance
	 * that brings the toolbar back, in pixels.
	 */
	private int maxDelta;
	private int threshold;
	private int toolbarHeight;
	/**
	 * Running sum of clamped deltas in the current scroll direction; negative values mean
	 * scrolling back toward the top.
	 */
	private int scrollDelta;
	private float scrollOffset;

	private ArrayList<View> hideableViews = new ArrayList<View>();

	// =================================================
	// MARK - Errors
	// =================================================

	private void showError(HttpResult r) {
		// Shows no dialog once onStop has cleared started.
		if (!started) {
			return;
		}

		String msg = getString(R2.string.network_error);
		// A status code of -1 selects the generic network message; any other code is appended, as
		// in "... Status code 404".
		if (r.statusCode != -1) {
			msg = getString(R2.string.request_failed) + " Status code " + r.statusCode;
		}

		DialogUtils.showMessageDialog(this, "Alezaa", msg, null);
	}

	// =================================================
	// MARK - Toolbar / ActionBar
	// =================================================

	private void initMetrics() {
		// Reads the threshold and maximum delta from dimension resources each time a list is
		// attached.
		metricsLoaded = true;

		threshold = getResources().getDimensionPixelSize(R2.dimen.scroll_threshold);
		toolbarHeight = getToolbar().getHeight();
		maxDelta = getResources().getDimensionPixelSize(R2.dimen.max_scroll_delta);
	}

	/**
	 * Each delta is clamped to plus or minus maxDelta first, so the extreme values from onScroll
	 * never overflow the sum. With maxDelta 20 and scrollDelta 40, a step of Integer.MIN_VALUE
	 * becomes -20; the signs differ, so the sum resets to -20, which is <= -20 and shows the
	 * toolbar. A later Integer.MAX_VALUE step becomes 20 and resets the sum to 20, which hides the
	 * toolbar unless the list is near the top.
	 */
	private void applyScrollDelta(int firstVisiblePos, int delta) {
		if (delta > maxDelta) {
			delta = maxDelta;
		} else if (delta < -maxDelta) {
			delta = -maxDelta;
		}

		// reset scroll delta value when changing direction
		if (Math.signum(delta) * Math.signum(scrollDelta) < 0) {
			scrollDelta = delta;
		} else {
			scrollDelta += delta;
		}

		setToolbarVisible(firstVisiblePos < threshold || scrollDelta <= -maxDelta);
	}

	protected void setToolbarVisible(boolean visible) {

		// Skipping an unchanged state keeps the slide animation from restarting on every scroll
		// event.
		if (visible == toolbarShown) {
			return;
		}
		toolbarShown = visible;

		slideViews(visible);
	}

	protected void removeHideableView(View view) {
		if (hideableViews.contains(view))
			hideableViews.remove(view);
	}

	/**
	 * Clears the listener on any previously attached list, so only one list drives the toolbar.
	 */
	protected void attachScrollListener(ListView listView) {
		initMetrics();
		if (this.listView != null)
			this.listView.setOnScrollListener(null);

		this.listView = listView;
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			static final int INITIAL_POSITION = 0;
			int lastFirstVisible = INITIAL_POSITION;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// only the scroll direction is passed on, as an extreme value that gets clamped
				int pull = firstVisibleItem <= INITIAL_POSITION ? INITIAL_POSITION
						: Integer.MAX_VALUE;
				// An earlier first item gives MIN_VALUE, a later one gives MAX_VALUE, and an
				// unchanged one gives 0. pull is 0 only at the top, which lets the threshold test
				// keep the toolbar visible there.
				int delta = lastFirstVisible - firstVisibleItem > 0 ? Integer.MIN_VALUE
						: lastFirstVisible == firstVisibleItem ? 0
								: Integer.MAX_VALUE;
				applyScrollDelta(pull, delta);

				// Kept so that the next event is compared against this position.
				lastFirstVisible = firstVisibleItem;
			}
		});
	}

	protected void setRefreshEnabled(boolean enabled) {
		if (swipeRefresh != null)
			swipeRefresh.setEnabled(enabled);
	}

	/**
	 * Looked up lazily and registered as the support action bar the first time it is found; later
	 * calls return the cached view.
	 */
	protected Toolbar getToolbar() {
		if (toolbar == null) {

			toolbar = (Toolbar) findViewById(R2.id.toolbar);

			if (toolbar != null) {
				setSupportActionBar(toolbar);
			}
		}
		return toolbar;
	}

	/**
	 * Hidden views move up by the toolbar's current height, and shown views return to offset 0.
	 */
	protected void slideViews(boolean shown) {

		Iterator<View> it = hideableViews.iterator();
		while (it.hasNext()) {
			View view = it.next();
			if (shown)
				ViewAnimator.translateY(view, 0);
			else
				ViewAnimator.translateY(view, -toolbar.getHeight());
		}
	}

	public void goBack() {
		super.onBackPressed();
	}

	// =================================================
	// MARK - Lifecycle
	// =================================================

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Analytics.init(getApplicationContext());

		// Set here as well as in onStart, so the flag is already true before the first onStart.
		started = true;
		handler = new Handler();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		initSwipeRefresh();
	}

	/**
	 * Turning refresh on is skipped while it is already refreshing; turning it off is always
	 * applied.
	 */
	protected void setRefreshing(boolean isActive) {
		if (swipeRefresh != null) {
			if (isActive && !swipeRefresh.isRefreshing())
				swipeRefresh.setRefreshing(isActive);
			else if (!isActive)
				swipeRefresh.setRefreshing(isActive);

		}
	}

	protected void onStart() {
		super.onStart();
		started = true;
	}

	protected void onStop() {
		super.onStop();
		started = false;

	}

	/**
	 * MultiSwipeRefreshLayout's canChildScrollUp callback reads this field each time it asks, so
	 * changes take effect without registering the callback again.
	 */
	protected boolean canScrollUp = true;

	protected void addHideableView(View view) {
		if (!hideableViews.contains(view)) {
			hideableViews.add(view);
		}
	}

	/**
	 * Use this instead of setContentView so that the refresh layout and toolbar are picked up
	 * right after inflation.
	 */
	public void setContentLayout(int layoutResID) {
		super.setContentView(layoutResID);
		initSwipeRefresh();
		getToolbar();
	}

	/**
	 * Called from setContentLayout and again from onPostCreate. Each call looks the view up again
	 * and reapplies the colours and listener, and does nothing when the layout has no
	 * swipe_refresh view.
	 */
	protected void initSwipeRefresh() {
		swipeRefresh = (SwipeRefreshLayout) findViewById(R2.id.swipe_refresh);
		if (swipeRefresh != null) {
			swipeRefresh.setColorSchemeResources(R2.color.refresh_color_1, R2.color.refresh_color_2,
					R2.color.refresh_color_3);
			swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					BaseSwipeActivity.this.onRefresh();
				}
			});

			// just in case we are using MultiSwipeRefreshLayout, method to set
			// "can scroll" logic
			if (swipeRefresh instanceof MultiSwipeRefreshLayout) {
				((MultiSwipeRefreshLayout) swipeRefresh)
						.setCanChildScrollUpCallback(new MultiSwipeRefreshLayout.CanChildScrollUpCallback() {
							@Override
							public boolean canChildScrollUp() {
								return canScrollUp;
							}
						});
			}
		}
	}

	protected int getExtraOffset() {
		return 0;
	}

	/**
	 * Empty hook, called when the user pulls to refresh.
	 */
	protected void onRefresh() {
		
	}
}
