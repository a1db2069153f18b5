/*
 * Plain holder for one selectable entry, with page id, position, label, optional sub-label,
 * selected flag and priority, all set only through the constructors and read through getters.
 */
package melnevex.libv3.ui.base;

public class ItemInfo {
    private int position;
    private int pageId;
    private String label;
    private boolean selected;
    private String subLabel;
    private int priority;

    public int getPriority() {
        return priority;
    }

    public int getPageId() {
        return pageId;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getSubLabel() {
        return subLabel;
    }

    public int getPosition() {
        return position;
    }

    public String getLabel() {
        return label;
    }

    /**
     * What an ArrayAdapter of these items shows in its text view: the label.
     */
    @Override
    public String toString() {
        return label;
    }

    public ItemInfo(int pageId, int position, int priority, String label, boolean selected) {
        this.pageId = pageId;
        this.position = position;
        this.label = label;
        this.selected = selected;
        this.priority = priority;
    }

    /**
     * Priority defaults to -1 when not given, and the sub-label stays null.
     */
    public ItemInfo(int pageId, int position, String label, boolean selected) {
        this.pageId = pageId;
        this.position = position;
        this.label = label;
        this.selected = selected;
        this.priority = -1;
    }

    /**
     * Adds a sub-label; priority is again -1.
     */
    public ItemInfo(int pageId, int position, String label, String subLabel, boolean selected) {
        this.pageId = pageId;
        this.position = position;
        this.label = label;
        this.subLabel = subLabel;
        this.selected = selected;
        this.priority = -1;
    }

}
