/*
 * Bookmark-add action that also carries a text field; the constructor sets its name to
 * add_bookmark.
 */
package app.model.action;

import com.google.gson.annotations.SerializedName;

public class AddBookmarkAction extends BookmarkAction {

    @SerializedName("text")
    protected String text;

    public AddBookmarkAction() {
        action = ADD_BOOKMARK;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
