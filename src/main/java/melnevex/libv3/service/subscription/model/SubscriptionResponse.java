/*
 * Top-level reply envelope holding the subscription list under data, plus the apiVersion string.
 */
package melnevex.libv3.service.subscription.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SubscriptionResponse {
    @JsonProperty("data")
    private SubscriptionList data;
    @JsonProperty("apiVersion")
    private String apiVersion;

    public SubscriptionList getData() {
        return data;
    }
}
