/*
 * Holds a success flag, bound from "isSuccess", and a message for the user. There are no setters,
 * so values come only from deserialization.
 */
package melnevex.lib.ookbeeme.service.account.response;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ResponseStatus {
    @JsonProperty("isSuccess")
    private boolean success;
    @JsonProperty("userMessage")
    private String userMessage;

    public String getUserMessage() {
        return this.userMessage;
    }

    public boolean isSuccess() {
        return this.success;
    }
}
