package melnevex.lib.ui.custom;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Sets up a SwipeRefreshLayout's colours and listener and controls its refreshing indicator.
 */
public class RefreshHelper {
	private static final int REFRESH_DELAY_MS = 250;
	private SwipeRefreshLayout swipeLayout;
	private RefreshCallback callback;
	private Context context;
	private Runnable startRefreshing = new Runnable() {
		@Override
		public void run() {
			swipeLayout.setRefreshing(true);
		}
	};
	private Runnable stopRefreshing = new Runnable() {
		@Override
		public void run() {
			swipeLayout.setRefreshing(false);
		}
	};
	private boolean busy;

	/**
	 * Inits the swipe refresh layout.
	 *
	 * @param context
	 *            the context
	 * @param swipeLayout
	 *            the swipe layout
	 * @param callback
	 *            the callback
	 */
	public RefreshHelper(Context context, SwipeRefreshLayout swipeLayout, RefreshCallback callback) {
		this.context = context;
		this.swipeLayout = swipeLayout;
		this.callback = callback;
		setupSwipe();
	}

	/**
	 * Setup pull-able to refresh view.
	 */
	private void setupSwipe() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
					android.R.color.holo_green_light, android.R.color.holo_orange_light,
					android.R.color.holo_red_light);
		}
		else {
			swipeLayout.setColorSchemeResources(android.R.color.background_dark,
					android.R.color.darker_gray, android.R.color.background_dark, android.R.color.darker_gray);
		}
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (callback != null) {
					// busy stops a second pull from calling the callback again until finishRefresh
					// or the 20 s timeout clears it.
					if (busy) {
						return;
					}
					callback.onRefresh();
					busy = true;
				}

				Toast.makeText(context, "Updating...", Toast.LENGTH_SHORT).show();
				// Timeout: after 20 s busy is cleared even with no finishRefresh, and the indicator is
				// stopped if it is still shown.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						busy = false;
						if (swipeLayout.isRefreshing()) {
							// Posted so the indicator change runs on the layout's UI thread.
							swipeLayout.post(stopRefreshing);

							if (context == null) {
							}
						}
					}
				}, 20000);
			}
		});
	}

	/**
	 * Gets the swipe layout.
	 *
	 * @return the swipe layout
	 */
	public SwipeRefreshLayout getSwipeLayout() {
		return swipeLayout;
	}

	/**
	 * Finish refresh.
	 *
	 * @param userAction
	 *            unused
	 */
	public void finishRefresh(boolean userAction) {
		// Callable before the layout exists; it then does nothing.
		if (swipeLayout == null) {
			return;
		}

		// busy is cleared even when updateRefreshing has already stopped the indicator.
		busy = false;
		if (swipeLayout.isRefreshing()) {
			swipeLayout.post(stopRefreshing);
		}
	}

	/**
	 * Update refreshing.
	 *
	 * @param active
	 *            the active
	 */
	public void updateRefreshing(boolean active) {
		if (active) {
			// Stops the indicator after 60 s if it is still showing; this delayed stop is not
			// cancelled by a later call.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (swipeLayout.isRefreshing()) {
						swipeLayout.setRefreshing(false);
					}
				}
			}, 60000);
		}

		if (active) {
			swipeLayout.post(startRefreshing);
		}
		else {
			swipeLayout.post(stopRefreshing);
		}
	}
}
