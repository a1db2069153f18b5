/*
 * Jackson-mapped payload of an OTP claim reply, holding the JSON "isSuccess" and "message" fields.
 * Only isSuccess has a setter.
 */
package melnevex.lib.ookbeeme.service.payment.otp;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OtpClaimData {

    @JsonProperty("isSuccess")
    private boolean isSuccess;

    @JsonProperty("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public boolean getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean success) {
        isSuccess = success;
    }
}
