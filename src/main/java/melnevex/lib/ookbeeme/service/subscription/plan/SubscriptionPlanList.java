/*
 * Holds subscription plans behind the ListWrapper interface, with the list tied to the items JSON
 * key.
 */
package melnevex.lib.ookbeeme.service.subscription.plan;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class SubscriptionPlanList implements ListWrapper<SubscriptionPlan> {
    @JsonProperty("items")
    private List<SubscriptionPlan> items;

    /**
     * Starts with an empty list so getList is not null before any data is set.
     */
    public SubscriptionPlanList() {
        this.items = new ArrayList<SubscriptionPlan>();
    }

    @Override
    public List<SubscriptionPlan> getList() {
        return this.items;
    }

    @Override
    public void setList(List<SubscriptionPlan> list) {
        // Stores the given list itself, not a copy.
        this.items = list;
    }
}
