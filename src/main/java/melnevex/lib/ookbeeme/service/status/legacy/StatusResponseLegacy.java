/*
 * Status-check result bound by Jackson, holding a success flag from the isSuccess key, a message
 * and a remaining-time value, each with a setter.
 */
package melnevex.lib.ookbeeme.service.status.legacy;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StatusResponseLegacy {

    @JsonProperty("isSuccess")
    private boolean success;

    @JsonProperty("message")
    private  String message;

    /**
     * Kept as the raw string the server sent; callers must parse it before doing any arithmetic on
     * the remaining time.
     */
    @JsonProperty("timeRemain")
    private  String timeRemain;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getTimeRemain() {
        return timeRemain;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTimeRemain(String timeRemain) {
        this.timeRemain = timeRemain;
    }
}
