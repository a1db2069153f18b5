/*
 * Unwraps the promotion entries under the GetPromotionInfoResult key. The list starts empty in the
 * constructor, so a response without that key yields an empty list rather than null.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ApiResultWrapper;

public class GetPromotionRequestResult extends ApiResultWrapper<List<GetPromotionInfo>> {
    @JsonProperty("GetPromotionInfoResult")
    private List<GetPromotionInfo> _result;

    public GetPromotionRequestResult() {
        super();
        _result = new ArrayList<GetPromotionInfo>();

    }

    @Override
    public List<GetPromotionInfo> getResult() {
        return _result;
    }
}
