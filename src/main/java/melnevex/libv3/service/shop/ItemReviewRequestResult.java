/*
 * Binds the GetItemReviewResult object as the wrapper's result. The field has no default, so an
 * absent key yields null.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.ApiResultWrapper;

public class ItemReviewRequestResult extends ApiResultWrapper<ItemReviewInfo> {

    @JsonProperty("GetItemReviewResult")
    private ItemReviewInfo _result;

    @Override
    public ItemReviewInfo getResult() {
        return _result;
    }
}
