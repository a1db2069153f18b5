/*
 * Contract for a menu tree node: its link, title, widget flag and child nodes.
 */
package melnevex.libv3.menu.tree;

import java.util.List;

public interface MenuNode {
	String getUrl();
	boolean hasWidgets();
	List<? extends MenuNode> getSubMenus();
	String getTitle();
}
