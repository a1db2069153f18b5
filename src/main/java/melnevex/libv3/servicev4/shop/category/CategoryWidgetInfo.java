/*
 * Describes one category widget parsed by Jackson: a title, a link and icon and image URLs, plus a
 * nested list of child widgets of the same type, so the data forms a tree. CategoryWidgetList
 * holds the top level of that tree.
 */
package melnevex.libv3.servicev4.shop.category;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CategoryWidgetInfo {

    @JsonProperty("iconImageUrl")
    private String iconImageUrl;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("linkUrl")
    private String linkUrl;
    @JsonProperty("title")
    private String title;
    /**
     * Child widgets, exposed through getSubWidgets; with no initializer this stays null when the
     * key is absent, unlike the list in CategoryWidgetList.
     */
    @JsonProperty("widgets")
    private List<CategoryWidgetInfo> widgets ;
    /**
     * Read from the JSON key widgetsIncluded and false when absent; nothing here ties it to
     * whether widgets is null.
     */
    @JsonProperty("widgetsIncluded")
    private boolean widgetsIncluded;

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public List<CategoryWidgetInfo> getSubWidgets() {
        return widgets;
    }

    public String getTitle() {
        return title;
    }

    public boolean isWidgetsIncluded() {
        return widgetsIncluded;
    }
}
