/*
 * Mutable holder for one track's title, list position, selection flag and code, with code
 * defaulting to "0" and selected to false until set.
 */
package melnevex.libv3.model;

public class TrackInfo {

    private String code = "0";

    private String title;

    private int position;

    private boolean selected = false;

    public String getCode() {
        return code;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TrackInfo() {

    }

    /**
     * Leaves code at "0" and selected false.
     */
    public TrackInfo(String title, int position) {
        this.title = title;
        this.position = position;
    }

    /**
     * Sets all four fields; a null code passed here replaces the "0" default.
     */
    public TrackInfo(String title, int position, boolean selected, String code) {
        this.title = title;
        this.position = position;
        this.selected = selected;
        this.code = code;
    }

}
