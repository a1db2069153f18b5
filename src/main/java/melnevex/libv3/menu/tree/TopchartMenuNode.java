/*
 * Adapts payment menu data into a menu tree node, passing URL, title and widget flag straight
 * through to that data.
 */
package melnevex.libv3.menu.tree;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.servicev4.shop.topchart.TopchartPaymentMenuData;

public class TopchartMenuNode implements MenuNode {
	private TopchartPaymentMenuData menuData;
	public TopchartMenuNode(TopchartPaymentMenuData menuData) {
		this.menuData = menuData;
	}

	@Override
	public String getUrl() {
		return menuData.getLinkUrl();
	}

	@Override
	public boolean hasWidgets() {
		return menuData.isWidgetsIncluded();
	}

	@Override
	public List<MenuNode> getSubMenus() {
		// Each call builds a new list and wraps every widget entry in a new node. The tree
		// therefore mirrors the data's nesting at any depth.
		List<MenuNode> list = new ArrayList<>();
		for (int i = 0; i < menuData.getWidgets().size(); i++) {
			TopchartPaymentMenuData widget = menuData.getWidgets().get(i);
			list.add(new TopchartMenuNode(widget));
		}
		return list;
	}

	@Override
	public String getTitle() {
		return menuData.getTitle();
	}
}
