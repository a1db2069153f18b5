/*
 * Holds ZoomListener instances in an insertion-ordered list that callers can append to or empty.
 */
package melnevex.lib.ui.custom;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ui.reader.issue.ZoomListener;

public class ItemList {

    private List<ZoomListener> items = new ArrayList<ZoomListener>();
	
	public void add(ZoomListener item) {
		items.add(item);
	}
	
	public void clear() {
		items.clear();
	}
	
}
