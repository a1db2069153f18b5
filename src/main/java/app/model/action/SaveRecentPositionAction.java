/*
 * Records the last read location in a book as isbn, section and position, tagged
 * save_recent_position. Unlike BookmarkAction, it defines no key or custom equality.
 */
package app.model.action;

import com.google.gson.annotations.SerializedName;

public class SaveRecentPositionAction extends IsbnAction {

    @SerializedName("section")
    protected String section;

    @SerializedName("position")
    protected int position;

    public SaveRecentPositionAction() {
        action = SAVE_RECENT_POSITION;
    }

    public int getPosition() {
        return position;
    }

    public String getSection() {
        return section;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSection(String section) {
        this.section = section;
    }
}
