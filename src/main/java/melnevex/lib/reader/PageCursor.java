/*
 * Holds a single page index, readable directly as a public field or through the accessors.
 */
package melnevex.lib.reader;

public class PageCursor {

	public int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void reset() {

	}
}
