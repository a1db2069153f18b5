/*
 * Single-method listener that is passed one int, named page.
 */
package melnevex.libv3.listener;

public interface IndexListener {
	void onIndexSelected(int page);
}
