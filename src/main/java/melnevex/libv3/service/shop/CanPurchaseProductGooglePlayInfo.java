/*
 * Holds a success flag, message, result code and the "__type" value from a Google Play purchase
 * check response, all bound from JSON and exposed through getters.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CanPurchaseProductGooglePlayInfo implements Serializable {

    @JsonProperty("IsSuccess")
    private boolean IsSuccess;
    @JsonProperty("__type")
    private String __type;
    @JsonProperty("Message")
    private String Message;
    @JsonProperty("ResultCode")
    private int ResultCode;

    public String getMessage() {
        return Message;
    }

    public int getResultCode() {
        return ResultCode;
    }

    /**
     * Returns the "__type" value from the response, not a book or content type.
     */
    public String getType() {
        return __type;
    }

    public boolean isSuccess() {
        return IsSuccess;
    }
}
