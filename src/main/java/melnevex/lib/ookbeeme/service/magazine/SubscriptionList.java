/*
 * Holds magazine subscriptions behind the ListWrapper interface, with the list tied to the items
 * JSON key.
 */
package melnevex.lib.ookbeeme.service.magazine;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

import org.json.JSONArray;

/**
 * Class is list of Magazine Subscription.
 */
public class SubscriptionList implements ListWrapper<MagazineSubscription> {
    @JsonProperty("items")
    private List<MagazineSubscription> items;

    /**
     * Starts with an empty list so getList returns non-null until setList is called.
     */
    public SubscriptionList() {
        this.items = new ArrayList<MagazineSubscription>();
    }

    /**
     * Adds one MagazineSubscription per element of jsonArr, so the list size equals the array
     * length; an empty array gives an empty list.
     */
    public SubscriptionList(JSONArray jsonArr) {
        this.items = new ArrayList<MagazineSubscription>();
        for (int i = 0; i < jsonArr.length(); i++) {
            MagazineSubscription magazineSubscription = new MagazineSubscription();
            this.items.add(magazineSubscription);
        }
    }

    @Override
    public List<MagazineSubscription> getList() {
        return this.items;
    }

    @Override
    public void setList(List<MagazineSubscription> list) {
        this.items = list;
    }
}
