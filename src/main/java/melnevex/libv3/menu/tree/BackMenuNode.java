/*
 * A leaf menu entry titled "Back" that holds its own list of the menu nodes it was given in
 * getItems. It reports no submenus, an empty URL and no widgets, so it has no content of its own.
 */
package melnevex.libv3.menu.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackMenuNode implements MenuNode {
	private List<MenuNode> items = new ArrayList<>();

	public BackMenuNode(List<? extends MenuNode> menu) {
		items.clear();
		items.addAll(menu);
	}

	@Override
	public List<? extends MenuNode> getSubMenus() {
		return Collections.emptyList();
	}

	public List<MenuNode> getItems() {
		return items;
	}

	@Override
	public String getUrl() {
		return "";
	}

	@Override
	public boolean hasWidgets() {
		return false;
	}

	@Override
	public String getTitle() {
		return "Back";
	}
}
