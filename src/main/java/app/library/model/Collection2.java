/*
 * Maps one named collection to the ORMLite table "collection" and to JSON through Gson, keyed by
 * an integer id.
 */
package app.library.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "collection")
public class Collection2 implements Serializable {

    @DatabaseField(id = true, columnName = "id")
    @SerializedName("id")
    protected int collectionId;

    @DatabaseField(columnName = "name")
    @SerializedName(value = "name")
    protected String name;

    public int getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * For id 7 and name "Travel" this renders as "{id:7, name:Travel}"; a null name prints as
     * "null".
     */
    @Override
    public String toString() {
        return "{id:"+ getCollectionId()+", name:"+ getName()+"}";
    }
}
