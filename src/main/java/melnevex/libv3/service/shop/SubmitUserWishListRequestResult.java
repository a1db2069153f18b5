/*
 * Same shape as the follow result: a SubmitFollowInfo read from the JSON field "d", which is null
 * when that field is absent.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.ApiResultWrapper;

public class SubmitUserWishListRequestResult extends ApiResultWrapper<SubmitFollowInfo> {
    @JsonProperty("d")
    private SubmitFollowInfo _result;

    @Override
    public SubmitFollowInfo getResult() {
        return this._result;
    }
}
