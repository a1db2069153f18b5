/*
 * Wraps the response for a free-item request, carrying the API version string and the single
 * ObMeFreeInfo decoded from the "data" property.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.ApiResultWrapper;

public class ObMeFreeRequestResult extends ApiResultWrapper<ObMeFreeInfo> {
    @JsonProperty("apiVersion")
    private String _apiVersion;
    @JsonProperty("data")
    private ObMeFreeInfo _result;

    public String getApiVersion() {
        return this._apiVersion;
    }

    /**
     * Supplies the wrapper's result from the data property; it is null when the response has no
     * data field.
     */
    @Override
    public ObMeFreeInfo getResult() {
        return this._result;
    }
}
