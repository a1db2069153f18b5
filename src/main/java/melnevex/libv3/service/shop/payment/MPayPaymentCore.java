/*
 * Top-level MPay response holding apiVersion and the data object, which getResult exposes as
 * MPayPaymentInfo.
 */
package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MPayPaymentCore {

    @JsonProperty("apiVersion")
    private String _apiVersion;
    @JsonProperty(value = "data")
    private MPayPaymentInfo _result;

    public MPayPaymentInfo getResult() {
        return _result;
    }
}
