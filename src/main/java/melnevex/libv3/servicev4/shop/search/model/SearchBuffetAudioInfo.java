/*
 * Wraps the items array of an audio buffet search; the list starts empty, so a body without items
 * still gives a non-null list.
 */
package melnevex.libv3.servicev4.shop.search.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class SearchBuffetAudioInfo {
    @JsonProperty("items")
    private List<SearchBuffetAudioItemInfo> items = new ArrayList<>();

    public List<SearchBuffetAudioItemInfo> getItems() {
        return items;
    }
}
