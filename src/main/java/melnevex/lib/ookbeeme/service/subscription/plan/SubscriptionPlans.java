/*
 * Groups a reply's plans into two lists, DisneyPlan entries from the disneyPlans key and general
 * plans from the plans key.
 */
package melnevex.lib.ookbeeme.service.subscription.plan;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionPlans
{
    @JsonProperty("disneyPlans")
    private List<DisneyPlan> disneyPlans;
    @JsonProperty("plans")
    private List<SubscriptionPlan> plans;

    /**
     * Both lists start empty, so the getters return non-null lists when the reply leaves a key
     * out.
     */
    public SubscriptionPlans() {
        this.disneyPlans = new ArrayList<DisneyPlan>();
        this.plans = new ArrayList<SubscriptionPlan>();
    }

    public List<DisneyPlan> getDisneyPlans() {
        return disneyPlans;
    }

    public List<SubscriptionPlan> getPlans() {
        return plans;
    }
}
