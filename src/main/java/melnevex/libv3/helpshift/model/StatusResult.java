/*
 * Jackson model for a status result: a success flag bound to "isSuccess" and a text bound to
 * "message".
 */
package melnevex.libv3.helpshift.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StatusResult {

    @JsonProperty("isSuccess")
    private boolean isSuccess;
    @JsonProperty("message")
    private String message;

    public String getMessage() {
        return message;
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
}
