/*
 * Status-check result bound by Jackson, holding a success flag read from the isSuccess key, a
 * message and a remaining-time value, each with a matching setter.
 */
package melnevex.lib.ookbeeme.service.status.tokened;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StatusResponse {
    @JsonProperty("isSuccess")
    private boolean success;

    @JsonProperty("message")
    private  String message;

    /**
     * Left as the server's raw string; nothing here converts it to a number or duration, so
     * callers must parse it themselves.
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
