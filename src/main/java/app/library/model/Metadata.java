/*
 * Holds an issue's metadata as Gson reads it from the "meta" value in Issue.fromStream, with
 * fields bound by @SerializedName.
 */
package app.library.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Metadata implements Serializable {

    /**
     * KEY_DESCRIPTION supplies the key for the description binding below; the publisher binding
     * writes its key out directly instead of using KEY_PUBLISHER.
     */
    public final static String KEY_PUBLISHED_TIME = "published_time";
    public final static String KEY_DESCRIPTION = "description";
    public final static String KEY_PUBLISHER = "publisher";
    public final static String KEY_SYNC_SIZE = "sync_size";
    public final static String KEY_FORMAT = "format";
    
    @SerializedName(value = "isbn")
    public String isbn;

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "subtitle")
    public String subtitle;

    @SerializedName(value = KEY_DESCRIPTION)
    public String description;
    
    @SerializedName(value = "publisher_id")
    public int publisherId;

    @SerializedName(value = "cover")
    public String cover;

    @SerializedName(value = "publisher")
    public String publisher;

    @SerializedName(value = "hero")
    public String hero;

}
