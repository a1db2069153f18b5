/*
 * Single-method listener with a no-argument refresh call.
 */
package melnevex.libv3.listener;

public interface HomeRefreshListener {
	void onHomeRefresh();
}
