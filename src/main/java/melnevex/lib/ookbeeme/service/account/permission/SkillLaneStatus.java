/*
 * Holds the success flag, bound from "isSuccess", and a message from the reply.
 */
package melnevex.lib.ookbeeme.service.account.permission;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SkillLaneStatus {
    /**
     * A missing "isSuccess" key leaves this false, so an absent flag reads as failure.
     */
    @JsonProperty("isSuccess")
    private boolean success;
    @JsonProperty("message")
    private String message;

    public String getMessage() {
        return this.message;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
