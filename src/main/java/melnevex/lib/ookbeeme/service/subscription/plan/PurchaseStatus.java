/*
 * Holds the server's answer on whether the user can purchase and can use a referral code, plus a
 * message for the user, each tied to its JSON key; the class has getters but no setters.
 */
package melnevex.lib.ookbeeme.service.subscription.plan;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PurchaseStatus {
    @JsonProperty("canPurchase")
    private boolean canPurchase;
    @JsonProperty("userMessage")
    private String userMessage;
    @JsonProperty("canUseReferralCode")
    private boolean canUseReferralCode;

    public PurchaseStatus() {
        super();
    }

    public boolean getCanPurchase() {
        return canPurchase;
    }

    public boolean getCanUseReferralCode() {
        return canUseReferralCode;
    }

    public String getUserMessage() {
        return userMessage;
    }
}
