/*
 * Holds the top-level "widgets" array of freemium sections.
 */
package melnevex.libv3.servicev4.shop.freemium;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class FreemiumInfoList {
    /**
     * Starts as an empty list, so getItems is non-null when the key is absent.
     */
    @JsonProperty("widgets")
    private List<FreemiumInfo> items = new ArrayList<>();

    public List<FreemiumInfo> getItems() {
        return items;
    }
}
