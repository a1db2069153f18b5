package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Payload of a payment step response: whether it succeeded, the message to show and the URL to
 * continue at.
 */
public class PaymentResultInfo {
  @JsonProperty("isSuccess")
  private boolean isSuccess;
  @JsonProperty("message")
  private String message;
  @JsonProperty("url")
  private String url;

  public String getMessage() {
    return message;
  }

  public String getUrl() {
    return url;
  }

  public boolean isSuccess() {
    return isSuccess;
  }
}
