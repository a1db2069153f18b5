/*
 * Binds the GetUserWishMagazineInfoResult list of WidgetInfo items as the wrapper's result. The
 * list starts empty, so an absent key gives an empty list.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ApiResultWrapper;

public class GetUserWishMagazineInfoResult extends ApiResultWrapper<List<WidgetInfo>> {

    @JsonProperty("GetUserWishMagazineInfoResult")
    private List<WidgetInfo> _result = new ArrayList<>();

    @Override
    public List<WidgetInfo> getResult() {
        return _result;
    }
}
