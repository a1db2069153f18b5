/*
 * Extends ShopItem with a selected flag read by isSelected and written by setSelected.
 */
package melnevex.libv3.shop.item;

public interface SelectableShopItem extends ShopItem {

	boolean isSelected();

	void setSelected(boolean select);
}
