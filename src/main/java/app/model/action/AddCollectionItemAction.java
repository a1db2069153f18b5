/*
 * Collection action tagged add_collection_item so that it round-trips through ActionParser.
 */
package app.model.action;

public class AddCollectionItemAction extends CollectionAction {

    public AddCollectionItemAction() {
        action = ADD_COLLECTION_ITEM;
    }
}
