/*
 * Mutable title and subtitle holder whose strings start empty rather than null.
 */
package melnevex.libv3.ui.skilllane.text;

public class TextPair {
    private String title = "";
    private String subtitle = "";

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Stores the value as given, so null can replace the empty default.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
