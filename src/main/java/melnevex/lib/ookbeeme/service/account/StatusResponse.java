/*
 * Reads a status reply made of a "message" text and an "isSuccess" flag.
 */
package melnevex.lib.ookbeeme.service.account;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StatusResponse {

    @JsonProperty("message")
    private String message;
    /**
     * A boxed Boolean, so a reply without "isSuccess" leaves it null rather than false, and
     * unboxing it then throws.
     */
    @JsonProperty("isSuccess")
    private Boolean success;

    public String getMessage() {
        return message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
