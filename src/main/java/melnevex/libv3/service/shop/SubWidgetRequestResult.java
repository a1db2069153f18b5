/*
 * Wraps the widget list that ObSubWidgetInfoRequest receives in the JSON field
 * "GetSubWidgetInfoResult". The list starts empty, so a response without that field yields an
 * empty list, not null.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ApiResultWrapper;

public class SubWidgetRequestResult extends ApiResultWrapper<List<WidgetInfo>> {

    @JsonProperty("GetSubWidgetInfoResult")
    private List<WidgetInfo> _result = new ArrayList<>();

    @Override
    public List<WidgetInfo> getResult() {
        return _result;
    }

}
