/*
 * Holds the dynamic store entries read from the JSON "items" array.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ListDynamicStoreInfo {

    @JsonProperty("items")
    private List<DynamicStoreInfo> list;

    /**
     * Starts empty, so getList returns an empty list when "items" is missing.
     */
    public ListDynamicStoreInfo() {
        this.list = new ArrayList<>();
    }

    public List<DynamicStoreInfo> getList() {
        return list;
    }

    public void setList(List<DynamicStoreInfo> list) {
        this.list = list;
    }
}
