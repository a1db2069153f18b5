/*
 * Categories menu payload: a titled menu with an image whose widgets are TopchartPaymentMenuData
 * entries, filled by Jackson or through the setters.
 */
package melnevex.libv3.servicev4.shop.topchart;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class TopchartCategoriesMenuData {
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("title")
    private String title;
    @JsonProperty("widgets")
    private List<TopchartPaymentMenuData> widgets;

    /**
     * Starts widgets as an empty list, so a response without a widgets key gives an empty menu
     * rather than null; an explicit JSON null or setWidgets(null) still stores null.
     */
    public TopchartCategoriesMenuData() {
        widgets = new ArrayList<>();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public List<TopchartPaymentMenuData> getWidgets() {
        return widgets;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidgets(List<TopchartPaymentMenuData> widgets) {
        this.widgets = widgets;
    }
}
