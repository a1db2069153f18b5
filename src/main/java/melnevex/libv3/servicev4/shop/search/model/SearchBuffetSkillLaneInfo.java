/*
 * Holds a SkillLane buffet search answer: a total count and a widgets list of item entries, both
 * read from JSON and replaceable through setters.
 */
package melnevex.libv3.servicev4.shop.search.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SearchBuffetSkillLaneInfo {
    /**
     * Defaults to 0, and widgets to null, when the JSON omits them.
     */
    @JsonProperty("total")
    private int total;
    @JsonProperty("widgets")
    private List<SearchBuffetSkillLaneItemInfo> widgets;

    public int getTotal() {
        return total;
    }

    public List<SearchBuffetSkillLaneItemInfo> getWidgets() {
        return widgets;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setWidgets(List<SearchBuffetSkillLaneItemInfo> widgets) {
        this.widgets = widgets;
    }
}
