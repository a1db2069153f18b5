/*
 * Binds the GetUserFollowInfoResult list and returns it as the wrapper's result. The list starts
 * empty, so an absent key yields an empty list.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ApiResultWrapper;

public class GetUserFollowRequestResult extends ApiResultWrapper<List<GetUserFollowInfo>> {

    @JsonProperty("GetUserFollowInfoResult")
    private List<GetUserFollowInfo> _result = new ArrayList<>();

    @Override
    public List<GetUserFollowInfo> getResult() {
        return _result;
    }
}
