/*
 * Response wrapper for the access-token call; the JSON "data" object is returned from getResult as
 * SmartPaymentAccessTokenInfo, and "apiVersion" is only stored.
 */
package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SmartPaymentAccessTokenCore {
  @JsonProperty("apiVersion")
  private String _apiVersion;
  @JsonProperty("data")
  private SmartPaymentAccessTokenInfo _result;

  public SmartPaymentAccessTokenInfo getResult() {
    return _result;
  }
}
