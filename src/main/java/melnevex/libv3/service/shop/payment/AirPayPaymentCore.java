/*
 * Top-level AirPay response: Jackson fills apiVersion and the data object, and getResult exposes
 * the data as AirPayPaymentInfo.
 */
package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AirPayPaymentCore {

    @JsonProperty("apiVersion")
    private String _apiVersion;
    @JsonProperty(value = "data")
    private AirPayPaymentInfo _result;

    public AirPayPaymentInfo getResult() {
        return _result;
    }
}
