/*
 * Shared base for collection add and remove actions, carrying the collection id and book isbn
 * under the collection_id and isbn keys; subclasses only set the action name.
 */
package app.model.action;

import com.google.gson.annotations.SerializedName;

public abstract class CollectionAction extends Action {

    @SerializedName("collection_id")
    protected int collectionId;

    @SerializedName("isbn")
    protected String isbn;

    public int getCollectionId() {
        return collectionId;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }
}
