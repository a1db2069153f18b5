/*
 * Three no-argument state calls: active, inactive and reset.
 */
package melnevex.libv3.listener;

public interface TripleStateListener {
	void onActive();
	void onInactive();
	void onReset();
}
