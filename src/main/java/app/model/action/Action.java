/*
 * Base type of the user actions that are queued for sync and rebuilt from JSON. Each subclass sets
 * the action name in its constructor, and ActionParser uses that name to choose the subclass. Gson
 * writes the name with the __ts and __ref times, so whatever sets the times before serialization
 * decides what is sent.
 */
package app.model.action;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public abstract class Action implements Serializable {

    /**
     * These names are the values ActionParser compares the action field against.
     */
    public static final String ADD_BOOKMARK = "add_bookmark";
    public static final String REMOVE_BOOKMARK = "remove_bookmark";
    public static final String SAVE_RECENT_POSITION = "save_recent_position";
    public static final String CLEAR_RECENT_POSITION = "clear_recent_position";
    public static final String ADD_COLLECTION_ITEM = "add_collection_item";
    public static final String REMOVE_COLLECTION_ITEM = "remove_collection_item";

     /**
      * Set only by each subclass constructor or by setAction, and read back through getName.
      */
     @SerializedName("action")
     protected String action;

     @SerializedName("__ts")
     protected long timestamp;

     /**
      * Starts in seconds, but ActionParser.updateTimestamps later stores milliseconds here, so its
      * unit depends on which path set it last.
      */
     @SerializedName("__ref")
     protected long refTime;

     public Action() {
        // both start at the creation time in seconds
        refTime = timestamp = System.currentTimeMillis() / 1000;
     }

     public long getRefTime() {
        return refTime;
     }

     public long getTimestamp() {
        return timestamp;
     }

    public void setAction(String action) {
        this.action = action;
    }

    public void setRefTime(long refTime) {
        this.refTime = refTime;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getName() {
        return action;
    }
}
