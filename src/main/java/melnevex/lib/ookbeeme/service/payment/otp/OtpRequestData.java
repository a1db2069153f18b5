/*
 * Jackson-mapped payload of an OTP or transaction request reply: a success flag, a message and a
 * transaction id. It has no setters, so only Jackson fills it, through the annotated fields.
 */
package melnevex.lib.ookbeeme.service.payment.otp;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OtpRequestData {

    @JsonProperty("transactionId")
    private String transactionId;

    @JsonProperty("isSuccess")
    private boolean isSuccess;

    @JsonProperty("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public boolean getIsSuccess() {
        return isSuccess;
    }
}
