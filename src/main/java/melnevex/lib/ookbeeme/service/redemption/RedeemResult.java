/*
 * Outcome of a redemption bound from JSON, holding the isSuccess flag, a message for the user and
 * a day count. Setters let callers change success and the day count, while userMessage can only
 * come from deserialization.
 */
package melnevex.lib.ookbeeme.service.redemption;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RedeemResult {

    @JsonProperty("isSuccess")
    private boolean success;

    @JsonProperty("userMessage")
    private String userMessage;

    @JsonProperty("dayCount")
    private int dayCount;


    public int getDayCount() {
        return dayCount;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
