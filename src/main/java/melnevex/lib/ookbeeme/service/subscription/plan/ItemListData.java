package melnevex.lib.ookbeeme.service.subscription.plan;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The item codes a subscription plan includes.
 */
public class ItemListData {
    @JsonProperty("items")
    private List<String> items;

    public List<String> getItems() {
        return items;
    }
}
