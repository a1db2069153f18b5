/*
 * Jackson model for the result of a ticket submission. It binds a success flag from "isSuccess"
 * and two separate texts, "userMessage" and "message", each by its own JSON key.
 */
package melnevex.libv3.helpshift.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserMessageResult {

    @JsonProperty("isSuccess")
    private boolean isSuccess;
    @JsonProperty("userMessage")
    private String userMessage;
    @JsonProperty("message")
    private String message;

    public String getMessage() {
        return message;
    }

    /**
     * The "userMessage" text, kept apart from the general "message" returned by getMessage.
     */
    public String getUserMessage() {
        return userMessage;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }
}
