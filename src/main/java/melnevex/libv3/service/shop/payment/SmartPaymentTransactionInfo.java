/*
 * Read-only transaction result filled by Jackson: a success flag, a message, and the JSON "uri"
 * value, held in _url and returned by getUri.
 */
package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SmartPaymentTransactionInfo {
  @JsonProperty("isSuccess")
  private boolean _isSuccess;
  @JsonProperty("message")
  private String _message;
  @JsonProperty("uri")
  private String _url;

  public String getMessage() {
    return _message;
  }

  public String getUri() {
    return _url;
  }

  public boolean isSuccess() {
    return _isSuccess;
  }
}
