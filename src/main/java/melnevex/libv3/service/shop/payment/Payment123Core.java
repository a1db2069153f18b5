package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Envelope for a 123 payment response; only the "data" object is exposed.
 */
public class Payment123Core {
  @JsonProperty("apiVersion")
  private String _apiVersion;
  @JsonProperty("data")
  private Payment123Info _result;

  public Payment123Info getResult() {
    return _result;
  }
}
