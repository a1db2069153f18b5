/*
 * Holds the items array of NewPurchasableItemInfo. It starts as an empty ArrayList, so a reply
 * without an items key yields an empty list rather than null.
 */
package melnevex.lib.ookbeeme.service.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class PurchasableItemsResponse {

    @JsonProperty("items")
    private List<NewPurchasableItemInfo> items = new ArrayList<>();

    public List<NewPurchasableItemInfo> getItems() {
        return items;
    }

    public void setItems(List<NewPurchasableItemInfo> items) {
        this.items = items;
    }

}
