package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Envelope for a Generic payment step response (can-purchase check, shopping cart payments); only the "data" object is exposed.
 */
public class PaymentResultCore {
  @JsonProperty("apiVersion")
  private String _apiVersion;
  @JsonProperty("data")
  private PaymentResultInfo _result;

  public PaymentResultInfo getResult() {
    return _result;
  }
}
