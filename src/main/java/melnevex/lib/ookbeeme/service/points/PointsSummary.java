/*
 * Holds a user's points balance, rewarded and redeemed totals, a referral code and a transactions
 * value, all bound from JSON by Jackson through the annotated fields.
 */
package melnevex.lib.ookbeeme.service.points;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PointsSummary {
    @JsonProperty("referralCode")
    private String referralCode;

    /**
     * Int fields missing from the JSON keep Java's default of 0, so a zero here can also mean the
     * key was absent.
     */
    @JsonProperty("currentPointsBalance")
    private int currentPointsBalance;

    @JsonProperty("rewardedPoints")
    private int rewardedPoints;

    @JsonProperty("redeemedPoints")
    private int redeemedPoints;

    @JsonProperty("transactions")
    private String transactionList;

    public String getTransactions() {
        return transactionList;
    }

    public int getCurrentPointsBalance() {
        return currentPointsBalance;
    }

    public int getRedeemedPoints() {
        return redeemedPoints;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public int getRewardedPoints() {
        return rewardedPoints;
    }
}
