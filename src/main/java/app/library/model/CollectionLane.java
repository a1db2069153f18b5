/*
 * Links a book, by ISBN, to a collection id in the ORMLite table "collection_lane", keyed by a
 * string built from both.
 */
package app.library.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "collection_lane")
public class CollectionLane implements Serializable {

    @DatabaseField(id = true, columnName = "id")
    protected String laneKey;

    @DatabaseField(columnName = "collection_id")
    protected int collectionId;

    @DatabaseField(columnName = "isbn")
    protected String isbn;

    public int getCollectionId() {
        return collectionId;
    }

    /**
     * Stores and returns the key "collectionId/isbn", so collection 3 and isbn "abc" give "3/abc".
     * The setters leave laneKey as it was, so this must run again after either field changes.
     */
    public String buildKey() {
        this.laneKey = collectionId + "/" +isbn;
        return laneKey;
    }

    public String getIsbn(){
        return isbn;
    }

    public void setCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }
}
