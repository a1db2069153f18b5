package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The user's subscription status: which packages may still be purchased.
 */
public class SubscriptionStatus {
    @JsonProperty("productMap")
    private AccessLevels productMap;

    public AccessLevels getProductMap() {
        return productMap;
    }
}
