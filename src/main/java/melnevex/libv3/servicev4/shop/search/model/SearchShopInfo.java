/*
 * The body of a shop search response, holding the "total" count and the "widgets" list. The list
 * starts empty, so when the key is absent getWidgets returns an empty list rather than null.
 */
package melnevex.libv3.servicev4.shop.search.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class SearchShopInfo {
    @JsonProperty("total")
    private int total;
    @JsonProperty("widgets")
    private List<SearchShopWidgetInfo> widgets = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public List<SearchShopWidgetInfo> getWidgets() {
        return widgets;
    }
}
