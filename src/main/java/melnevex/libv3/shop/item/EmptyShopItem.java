/*
 * Declares a class with no fields, methods or supertype.
 */
package melnevex.libv3.shop.item;

public class EmptyShopItem {
}
