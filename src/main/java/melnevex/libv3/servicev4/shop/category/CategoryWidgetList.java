/*
 * Top-level category data inside CategoryRequestResult: a list of CategoryWidgetInfo that stays
 * empty rather than null when the widgets key is missing.
 */
package melnevex.libv3.servicev4.shop.category;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class CategoryWidgetList {

    @JsonProperty("widgets")
    private List<CategoryWidgetInfo> widgets = new ArrayList<>();

    public List<CategoryWidgetInfo> getWidgets() {
        return widgets;
    }
}
