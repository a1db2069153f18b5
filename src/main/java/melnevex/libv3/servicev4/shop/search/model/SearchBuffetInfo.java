/*
 * Wraps the items array of a buffet search; the list starts empty, so a body without items still
 * gives a non-null list.
 */
package melnevex.libv3.servicev4.shop.search.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class SearchBuffetInfo {
    @JsonProperty("items")
    private List<SearchBuffetItemInfo> items = new ArrayList<>();

    public List<SearchBuffetItemInfo> getItems() {
        return items;
    }
}
