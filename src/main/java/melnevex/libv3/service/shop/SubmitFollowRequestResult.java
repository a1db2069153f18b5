/*
 * Unwraps a SubmitFollowInfo from the JSON field "d". getResult returns null when that field is
 * absent.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.ApiResultWrapper;

public class SubmitFollowRequestResult extends ApiResultWrapper<SubmitFollowInfo> {

    @JsonProperty("d")
    private SubmitFollowInfo _result;

    @Override
    public SubmitFollowInfo getResult() {
        return this._result;
    }

}
