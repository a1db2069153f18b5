/*
 * Item callbacks keyed by url: select with a triggered flag, select at a position, delete, and
 * move to a position.
 */
package melnevex.libv3.listener;

public interface ShopItemListener {
	void onSelectItem(String url, boolean isTriggered);
	void onSelectItemAt(String url, int position, boolean isTriggered);
	void onDeleteItem(String url);
	void onMoveItem(String url, int position);
}
