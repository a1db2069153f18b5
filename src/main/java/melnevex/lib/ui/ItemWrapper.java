/*
 * Wraps a ContentFormat2 so a list or menu can show it; getIndex and getName both read from the
 * wrapped object, so it must not be null.
 */
package melnevex.lib.ui;

import melnevex.lib.content.ContentFormat2;

public class ItemWrapper {
    private String name;
    private int index;

    private ContentFormat2 itemData;

    public ItemWrapper(ContentFormat2 itemData) {
        this.name = name;
        this.index = index;
        this.itemData = itemData;
    }

    public int getIndex() {
        return itemData.getCode();
    }

    public ContentFormat2 getItemData() {
        return itemData;
    }


    public String getName() {
        return itemData.getDisplayName();
    }

}
