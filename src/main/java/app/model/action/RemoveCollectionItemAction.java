/*
 * Collection action tagged remove_collection_item so that it round-trips through ActionParser.
 */
package app.model.action;

public class RemoveCollectionItemAction extends CollectionAction {

    public RemoveCollectionItemAction() {
        action = REMOVE_COLLECTION_ITEM;
    }
}
