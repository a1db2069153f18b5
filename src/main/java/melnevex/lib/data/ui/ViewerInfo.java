/*
 * Pairs a position with a full flag, both package-visible with no accessors.
 */
package melnevex.lib.data.ui;

public class ViewerInfo {
	int _position;
	boolean _isFull;

	public ViewerInfo(int position, boolean isFull) {
		_position = position;
		_isFull = isFull;
	}
}
