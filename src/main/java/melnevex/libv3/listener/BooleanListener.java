/*
 * Single-method listener that is passed one boolean value.
 */
package melnevex.libv3.listener;

public interface BooleanListener {
	void onToggle(boolean value);
}
