/*
 * Holds a deserialized payment response: the JSON "data" object is exposed through getResult,
 * while "apiVersion" is only stored.
 */
package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PayplusPaymentCore {
  @JsonProperty("apiVersion")
  private String _apiVersion;
  @JsonProperty("data")
  private PayplusPaymentInfo _result;

  public PayplusPaymentInfo getResult() {
    return _result;
  }
}
