/*
 * Response wrapper for the transaction call; the JSON "data" object is returned from getResult as
 * SmartPaymentTransactionInfo, and "apiVersion" is only stored.
 */
package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SmartPaymentTransactionCore {
  @JsonProperty("apiVersion")
  private String _apiVersion;
  @JsonProperty("data")
  private SmartPaymentTransactionInfo _result;

  public SmartPaymentTransactionInfo getResult() {
    return _result;
  }
}
