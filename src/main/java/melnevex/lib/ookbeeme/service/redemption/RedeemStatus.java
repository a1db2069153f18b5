/*
 * Describes a user's redemption standing, bound by Jackson from four JSON keys, and has a setter
 * for each field so callers can also build or adjust a status locally.
 */
package melnevex.lib.ookbeeme.service.redemption;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RedeemStatus {
    public static final String STATUS_UNAVAILABLE = "unavailable";
    public static final String STATUS_AVAILABLE = "available";
    public static final String STATUS_CLAIMED = "claimed";

    /**
     * A boolean missing from the JSON keeps Java's default of false, so an absent canRedeem reads
     * as not redeemable.
     */
    @JsonProperty("hasRedeemed")
    private boolean hasRedeemed;

    @JsonProperty("canRedeem")
    private boolean canRedeem;

    @JsonProperty("cannotRedeemUserMessage")
    private String cannotRedeemUserMessage;

    /**
     * Stays 0 when the key is absent, which looks the same as a count that really is zero.
     */
    @JsonProperty("remainingRedeemableCount")
    private int remainingRedeemableCount;

    public String getCannotRedeemUserMessage() {
        return cannotRedeemUserMessage;
    }

    public int getRemainingRedeemableCount() {
        return remainingRedeemableCount;
    }

    public boolean isCanRedeem() {
        return canRedeem;
    }

    public boolean isHasRedeemed() {
        return hasRedeemed;
    }

    public void setCanRedeem(boolean canRedeem) {
        this.canRedeem = canRedeem;
    }

    public void setCannotRedeemUserMessage(String cannotRedeemUserMessage) {
        this.cannotRedeemUserMessage = cannotRedeemUserMessage;
    }

    public void setHasRedeemed(boolean hasRedeemed) {
        this.hasRedeemed = hasRedeemed;
    }

    public void setRemainingRedeemableCount(int remainingRedeemableCount) {
        this.remainingRedeemableCount = remainingRedeemableCount;
    }
}
