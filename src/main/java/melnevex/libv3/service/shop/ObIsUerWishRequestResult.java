/*
 * Binds two boolean flags, IsUserWishBookResult and IsUserWishmagazineResult, each false when its
 * key is absent. The second key's lowercase m must match the JSON exactly.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ObIsUerWishRequestResult {

    @JsonProperty("IsUserWishBookResult")
    private boolean _resultbook;

    @JsonProperty("IsUserWishmagazineResult")
    private boolean _resultmagazine;

    public boolean getResultBook() {
        return _resultbook;
    }

    public boolean getResultMagazine() {
        return _resultmagazine;
    }

}
