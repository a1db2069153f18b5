/*
 * Single-method listener with a no-argument tap call.
 */
package melnevex.libv3.listener;

public interface SingleActionListener {
	void onTap();
}
