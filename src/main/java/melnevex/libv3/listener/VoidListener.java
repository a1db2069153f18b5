/*
 * Single-method listener with a no-argument trigger call.
 */
package melnevex.libv3.listener;

public interface VoidListener {
	void onTrigger();
}
