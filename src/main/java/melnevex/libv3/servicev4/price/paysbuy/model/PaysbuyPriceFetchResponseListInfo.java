/*
 * Wraps the list of priced items that the Paysbuy lookup returns under the items key.
 */
package melnevex.libv3.servicev4.price.paysbuy.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO for Paysbuy price fetching.
 */
public class PaysbuyPriceFetchResponseListInfo {

    /**
     * Starts empty, so getItems returns an empty list when the JSON lacks items.
     */
    @JsonProperty("items")
    private List<PaysbuyPriceFetchResponseInfo> items = new ArrayList<>();

    public List<PaysbuyPriceFetchResponseInfo> getItems() {
        return items;
    }
}
