/*
 * Unwraps the info object stored under the single key "d". Unlike the list wrappers, nothing is
 * preset, so getResult returns null when that key is missing.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.ApiResultWrapper;

public class CanPurchaseProductGooglePlayRequestResult extends ApiResultWrapper<CanPurchaseProductGooglePlayInfo> {
    @JsonProperty("d")
    private CanPurchaseProductGooglePlayInfo _result;

    @Override
    public CanPurchaseProductGooglePlayInfo getResult() {
        return _result;
    }
}
