/*
 * Holds a library's catalogue record as Gson reads it from JSON, including its nested subscription
 * and membership lists, and can load one directly from a file.
 */
package app.library.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

public class Library implements Serializable {

    public static final String TYPE_LIBRARY = "library";
    public static final String TYPE_MAGAZINE = "magazine";
    public static final String TYPE_BOOK = "book";
    public static final String TYPE_STORE = "store";
    public static final String TYPE_COLLECTION = "collection";
	
	@SerializedName("id")
	public int libraryId;
	
	@SerializedName("name")
    public String name;
	
	@SerializedName("period")
    public String period;
	
	@SerializedName("cover")
    public String cover;
	
	@SerializedName("publisher_id")
    public int publisherId;
	
	@SerializedName("subscriptions")
    public ArrayList<Subscription> subscriptions;
	
	@SerializedName("memberships")
    public ArrayList<Membership> memberships;

    /**
     * Both tag fields are kept as single strings exactly as received; nothing in this class splits
     * them.
     */
    @SerializedName("featured_tags")
    public String featuredTags;

    @SerializedName("tags")
    public String tags;

    @SerializedName("layout")
    public String layout;

    /**
     * Binds the whole file to Library in one Gson call. A missing file prints its stack trace and
     * yields null, but malformed JSON raises Gson's unchecked exception, which is not caught here.
     */
    public static Library fromFile(String path) {        
        try {
            FileInputStream fis = new FileInputStream(path);

            Gson gson = new Gson();
            JsonReader jReader = new JsonReader(new InputStreamReader(fis));

            Library library = gson.fromJson(jReader, Library.class);
            return library;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        // The int id is formatted through %s, so id 12 and name "Books" give "ID:12-Name:Books".
        return String.format("ID:%s-Name:%s", libraryId, name);
    }

}
