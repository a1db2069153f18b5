/*
 * Listener with paired select and deselect calls, each passed an int section.
 */
package melnevex.libv3.listener;

public interface IntActionListener {
	void onSelect(int section);
	void onDeselect(int section);
}
