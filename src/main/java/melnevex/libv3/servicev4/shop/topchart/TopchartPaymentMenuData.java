/*
 * Node of a payment menu tree: each entry carries its own title, links and images, and it may nest
 * more entries of the same type under widgets.
 */
package melnevex.libv3.servicev4.shop.topchart;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TopchartPaymentMenuData {
    @JsonProperty("iconImageUrl")
    private String iconImageUrl;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("linkUrl")
    private String linkUrl;
    @JsonProperty("title")
    private String title;
    /**
     * Stays null when the key is absent, because neither the field nor the constructor presets it,
     * so any walk over child entries must handle null at each level.
     */
    @JsonProperty("widgets")
    private List<TopchartPaymentMenuData> widgets;
    @JsonProperty("widgetsIncluded")
    private boolean widgetsIncluded;

    public TopchartPaymentMenuData() {
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public List<TopchartPaymentMenuData> getWidgets() {
        return widgets;
    }

    public boolean isWidgetsIncluded() {
        return widgetsIncluded;
    }

    public void setWidgets(List<TopchartPaymentMenuData> widgets) {
        this.widgets = widgets;
    }
}
