/*
 * Holds the items array of a subscription reply as MagazineSubscription objects.
 */
package melnevex.libv3.service.subscription.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionList {
    /**
     * Starts as an empty list, so getItems returns non-null when the reply omits items.
     */
    @JsonProperty("items")
    private List<MagazineSubscription> items = new ArrayList<>();

    public List<MagazineSubscription> getItems() {
        return items;
    }
}
