package melnevex.lib.ui.custom;

/**
 * Implemented by whatever reloads content when a SwipeRefreshLayout is pulled.
 */
public interface RefreshCallback {

	/**
	 * This method will be called when user refresh a pull-able layout.
	 */
	void onRefresh();
}
