/*
 * A subscription plan whose dates come from the effectiveStartDate and effectiveEndDate keys; its
 * overrides make getStartDateUtc and getEndDateUtc return these instead of the parent's
 * startDateUtc and endDateUtc.
 */
package melnevex.lib.ookbeeme.service.subscription.plan;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DisneyPlan extends SubscriptionPlan
{
    @JsonProperty("effectiveStartDate")
    private String effectiveStartDate;
    @JsonProperty("effectiveEndDate")
    private String effectiveEndDate;

    public DisneyPlan() {
        super();
    }

    @Override
    public String getEndDateUtc() {
        return effectiveEndDate;
    }

    @Override
    public String getStartDateUtc() {
        return effectiveStartDate;
    }
}
