/*
 * Read-only JSON model of one subscription package: plan code and description, an auto-renewal
 * flag, start and end times kept as unparsed strings, a day quota and the subscription id. Jackson
 * fills the package-private fields directly since there are no setters, so keys missing from the
 * JSON leave null, false or 0. Any date arithmetic needs the caller to parse startDateUtc and
 * endDateUtc.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PurchasedPackageInfo {
    @JsonProperty("subscriptionPlanCode")
    String subscriptionPlanCode;

    @JsonProperty("subscriptionPlanDescription")
    String subscriptionPlanDescription;

    /**
     * Bound to the "isAutoRenewal" key; the field drops the prefix, so the getter is
     * isAutoRenewal.
     */
    @JsonProperty("isAutoRenewal")
    boolean autoRenewal;

    @JsonProperty("startDateUtc")
    String startDateUtc;

    @JsonProperty("endDateUtc")
    String endDateUtc;

    @JsonProperty("quotaDayCount")
    int quotaDayCount;

    @JsonProperty("subscriptionId")
    int subscriptionId;

    public String getEndDateUtc() {
        return endDateUtc;
    }

    public int getQuotaDayCount() {
        return quotaDayCount;
    }

    public String getStartDateUtc() {
        return startDateUtc;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public String getSubscriptionPlanCode() {
        return subscriptionPlanCode;
    }

    public String getSubscriptionPlanDescription() {
        return subscriptionPlanDescription;
    }

    public boolean isAutoRenewal() {
        return autoRenewal;
    }

    /**
     * Lists every field, under a label that differs from the class name.
     */
    @Override
    public String toString() {
        return "AudioRetrievePackagesInfo [subscriptionPlanCode="
                + subscriptionPlanCode + ", subscriptionPlanDescription="
                + subscriptionPlanDescription + ", isAutoRenewal="
                + autoRenewal + ", startDateUtc=" + startDateUtc
                + ", endDateUtc=" + endDateUtc + ", quotaDayCount="
                + quotaDayCount + ", subscriptionId=" + subscriptionId + "]";
    }

}
