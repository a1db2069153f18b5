package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Payload of a 123 payment response, bound from JSON by Jackson; missing fields stay null or
 * false.
 */
public class Payment123Info {
  @JsonProperty("invoiceNumber")
  private String invoiceNumber;
  @JsonProperty("isSuccess")
  private boolean isSuccess;
  @JsonProperty("message")
  private String message;
  @JsonProperty("url")
  private String url;

  public String getInvoiceNumber() {
    return invoiceNumber;
  }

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
