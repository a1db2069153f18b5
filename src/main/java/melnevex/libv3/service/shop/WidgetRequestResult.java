/*
 * Wraps one WidgetInfo parsed from the GetWidgetInfoResult key; getResult returns null when that
 * key is absent.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.ApiResultWrapper;

public class WidgetRequestResult extends ApiResultWrapper<WidgetInfo> {

    @JsonProperty(value = "GetWidgetInfoResult")
    private WidgetInfo _result;

    @Override
    public WidgetInfo getResult() {
        return _result;
    }
}
