/*
 * Describes one subscription plan as the server sends it, with each field tied by @JsonProperty to
 * the JSON key of the same name. It carries two pairs of dates, startDateUtc/endDateUtc and
 * planStartDateUtc/planEndDateUtc, kept as unparsed strings. The access flags, quota day count and
 * the trial, renewal, cancellation and unlimited flags have getters but no setters. DisneyPlan
 * extends it and overrides the start and end date getters, so a SubscriptionPlan reference can
 * return values from other keys.
 */
package melnevex.lib.ookbeeme.service.subscription.plan;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SubscriptionPlan {
    @JsonProperty("subscriptionPlanCode")
    private String subscriptionPlanCode;
    @JsonProperty("subscriptionPlanDescription")
    private String subscriptionPlanDescription;
    @JsonProperty("title")
    private String title;
    /**
     * For a DisneyPlan these two fields are not what getStartDateUtc and getEndDateUtc return,
     * because that subclass overrides both getters.
     */
    @JsonProperty("startDateUtc")
    private String startDateUtc;
    @JsonProperty("endDateUtc")
    private String endDateUtc;
    /**
     * Primitive fields keep their Java defaults, false for these flags and 0 for quotaDayCount,
     * when the reply leaves their keys out.
     */
    @JsonProperty("canAccessBackIssues")
    private boolean canAccessBackIssues;
    @JsonProperty("canAccessLatestIssues")
    private boolean canAccessLatestIssues;
    @JsonProperty("canAccessNewspapers")
    private boolean canAccessNewspapers;
    @JsonProperty("quotaDayCount")
    private int quotaDayCount;
    /**
     * The annotation fixes the JSON key as isAutoRenewal, with the is prefix; isActive,
     * isCancellable, isTrial and isUnlimited follow the same pattern.
     */
    @JsonProperty("isAutoRenewal")
    private boolean isAutoRenewal;
    @JsonProperty("isActive")
    private boolean isActive;
    @JsonProperty("isCancellable")
    private boolean isCancellable;
    @JsonProperty("isTrial")
    private boolean isTrial;
    @JsonProperty("shortName")
    private String shortName;
    @JsonProperty("sourceDescription")
    private String sourceDescription;
    @JsonProperty("planStartDateUtc")
    private String planStartDateUtc;
    @JsonProperty("planEndDateUtc")
    private String planEndDateUtc;
    @JsonProperty("subscriptionId")
    private String subscriptionId;
    @JsonProperty("purchaseCode")
    private String purchaseCode;
    @JsonProperty("priceText")
    private String priceText;
    @JsonProperty("isUnlimited")
    private boolean isUnlimited;

    public SubscriptionPlan() {
        super();
    }

    public boolean getCanAccessBackIssues() {
        return canAccessBackIssues;
    }

    public boolean getCanAccessLatestIssues() {
        return canAccessLatestIssues;
    }

    public boolean getCanAccessNewspapers() {
        return canAccessNewspapers;
    }

    /**
     * DisneyPlan overrides this to return effectiveEndDate.
     */
    public String getEndDateUtc() {
        return endDateUtc;
    }

    public String getPlanEndDateUtc() {
        return planEndDateUtc;
    }

    public String getPlanStartDateUtc() {
        return planStartDateUtc;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public int getQuotaDayCount() {
        return quotaDayCount;
    }

    public String getShortName() {
        return shortName;
    }

    public String getSourceDescription() {
        return sourceDescription;
    }

    /**
     * DisneyPlan overrides this to return effectiveStartDate.
     */
    public String getStartDateUtc() {
        return startDateUtc;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getSubscriptionPlanCode() {
        return subscriptionPlanCode;
    }

    public String getSubscriptionPlanDescription() {
        return subscriptionPlanDescription;
    }

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isAutoRenewal() {
        return isAutoRenewal;
    }

    public boolean isCancellable() {
        return isCancellable;
    }

    public String getPriceText() {
        return priceText;
    }

    public boolean isUnlimited() {
        return isUnlimited;
    }

    public boolean isTrial() {
        return isTrial;
    }
}
