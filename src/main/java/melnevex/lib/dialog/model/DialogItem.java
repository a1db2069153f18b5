/*
 * Holds the texts, image URL and type code for one dialog row; every field is set in the
 * constructor and none has a setter, so an item never changes afterwards.
 */
package melnevex.lib.dialog.model;

public class DialogItem {
    private String title;
    private String subtitle;
    private String detail;
    private String imageUrl;
    private int type;

    public DialogItem(String title, String subtitle, String detail, String imageUrl, int type) {
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.imageUrl = imageUrl;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDetail() {
        return detail;
    }

    public String getTitle() {
        return title;
    }
}
