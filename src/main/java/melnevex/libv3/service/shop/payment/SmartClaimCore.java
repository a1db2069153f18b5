/*
 * Response wrapper whose JSON "data" object becomes the SmartClaimInfo returned by getResult;
 * "apiVersion" is stored only.
 */
package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SmartClaimCore {
  @JsonProperty("apiVersion")
  private String _apiVersion;
  @JsonProperty("data")
  private SmartClaimInfo _result;

  public SmartClaimInfo getResult() {
    return _result;
  }
}
