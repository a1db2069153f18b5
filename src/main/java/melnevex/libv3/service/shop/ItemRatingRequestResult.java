/*
 * Binds the single GetItemRatingResult object as ItemRatingInfo; getResult returns null when that
 * key is absent.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ItemRatingRequestResult {

    @JsonProperty("GetItemRatingResult")
    private ItemRatingInfo mResult;

    public ItemRatingInfo getResult() {
        return mResult;
    }
}
