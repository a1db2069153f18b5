/*
 * Top-level OMISE response holding apiVersion and the data object, which getResult exposes as
 * OMISEPaymentInfo.
 */
package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OMISEPaymentCore {

    @JsonProperty("apiVersion")
    private String _apiVersion;
    @JsonProperty(value = "data")
    private OMISEPaymentInfo _result;

    public OMISEPaymentInfo getResult() {
        return _result;
    }
}
