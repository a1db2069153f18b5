/*
 * Read-only iPay result filled by Jackson: a success flag, a message and the "requestPaymentUrl"
 * value returned by getRequestPaymentUrl.
 */
package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class iPayPaymentInfo {
  @JsonProperty("isSuccess") private boolean isSuccess;
  @JsonProperty("message") private String message;
  @JsonProperty("requestPaymentUrl") private String requestPaymentUrl;

  public String getMessage() {
    return message;
  }

  public String getRequestPaymentUrl() {
    return requestPaymentUrl;
  }

  public boolean isSuccess() {
    return isSuccess;
  }
}
