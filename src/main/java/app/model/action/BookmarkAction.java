/*
 * Base for bookmark actions that identify a spot in a book by isbn, section and position. That
 * triple forms the key used for equality.
 */
package app.model.action;

import com.google.gson.annotations.SerializedName;

public abstract class BookmarkAction extends Action {

    @SerializedName("isbn")
    protected String isbn;

    @SerializedName("section")
    protected String section;

    @SerializedName("position")
    protected int position;


    public String getIsbn() {
        return isbn;
    }

    /**
     * Joins the three parts with slashes; for example, isbn A, section s2 and position 7 give
     * "A/s2/7". A null isbn or section appears as the text null.
     */
    public String getKey() {
        return isbn + "/" + section + "/" + position;
    }

    public int getPosition() {
        return position;
    }

    public String getSection() {
        return section;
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

    /**
     * Compares keys only, so an add and a remove for the same spot are equal, and the action kind
     * and any text are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof BookmarkAction)) {
            return false;
        }

        BookmarkAction action = (BookmarkAction)obj;

        return action.getKey().equals(getKey());
    }
}
