/*
 * Holds price entries read from the JSON "items" array.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ListPriceStoreInfo {

    @JsonProperty("items")
    private List<PriceStoreInfo> list;

    /**
     * The list is not created here, so getList returns null until it is deserialized or set.
     */
    public ListPriceStoreInfo() {
    }

    public List<PriceStoreInfo> getList() {
        return list;
    }

    public void setList(List<PriceStoreInfo> list) {
        this.list = list;
    }


}
