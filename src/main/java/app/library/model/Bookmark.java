/*
 * Describes one bookmark, a position inside a section of a book identified by ISBN and optionally
 * tied to a user. It is stored in the ORMLite table "bookmark" and read from JSON by Gson under
 * matching key names. Its identity is a string key that buildId derives from isbn, section and
 * position, and equals and toString both go through it.
 */
package app.library.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName="bookmark")
public class Bookmark implements Serializable {

    /**
     * Primary key column. None of the constructors set it, so it stays null until buildId runs.
     */
    @SerializedName(value = "id")
    @DatabaseField(id = true, columnName = "id")
    private String bookmarkKey;

    @SerializedName(value = "text")
    @DatabaseField(columnName = "text")
    protected String text;

    @SerializedName(value = "isbn")
    @DatabaseField(columnName = "isbn")
    protected String isbn;

    @SerializedName(value = "section")
    @DatabaseField(columnName = "section")
    protected String section;

    @SerializedName(value = "position")
    @DatabaseField(columnName = "position")
    protected int position;

    @SerializedName(value = "userid")
    @DatabaseField(columnName = "userid")
    protected String userId;

    /**
     * Rebuilds the key from the current fields, stores it and returns it. For example, isbn "123",
     * section "ch2" and position 40 give "123/ch2/40". A null isbn or section appears in the key
     * as the text "null".
     */
    public String buildId(){
        bookmarkKey = isbn +"/"+section+"/"+position;
        return bookmarkKey;
    }
    public String getIsbn() {
        return isbn;
    }

    public int getPosition() {
        return position;
    }
    public String getSection() {
        return section;
    }

    public String getText() {
        return text;
    }

    /**
     * Two bookmarks are equal when their rebuilt keys match, so text and userId play no part. Each
     * call also rewrites bookmarkKey on both objects.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Bookmark){
            return ( ((Bookmark) o).buildId().equals(this.buildId()) );
        }
        return false;
    }

    public String getUserId(){
        return userId;
    }
    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }
    public void setPosition(int position) {
        this.position = position;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return buildId();
    }

    public Bookmark(){
    }
    public Bookmark(String userId, String isbn, String section, int position){
        this.userId = userId;
        this.isbn = isbn;
        this.section = section;
        this.position = position;
    }
    public Bookmark(String isbn, String section, int position){
        this.isbn = isbn;
        this.section = section;
        this.position = position;
    }
}
