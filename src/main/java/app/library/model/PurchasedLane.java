/*
 * Lane stored in its own purchased_lane table, adding the publisher name as both a persisted
 * column and a JSON field.
 */
package app.library.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.google.gson.annotations.SerializedName;

@DatabaseTable(tableName = "purchased_lane")
public class PurchasedLane extends Lane {


    @DatabaseField(columnName = "publisher_name")
    @SerializedName("publisher_name")
    public String publisherName;


}
