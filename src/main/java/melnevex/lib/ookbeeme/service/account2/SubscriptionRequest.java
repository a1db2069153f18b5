package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply to verifying a Google Play purchase or subscription: whether the server accepted the receipt, and its message.
 * A reply without the flag counts as not accepted.
 */
public class SubscriptionRequest {
    @JsonProperty("isSuccess")
    private boolean isSuccess;
    @JsonProperty("message")
    private String message;

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getMessage() {
        return message;
    }
}
