/*
 * Wraps a list of WidgetInfo parsed from the GetWidgetBackIssueMagazineResult key; the list has no
 * default, so getResult returns null when the key is absent.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import melnevex.libv3.ApiResultWrapper;

public class WidgetListRequestResult extends ApiResultWrapper<List<WidgetInfo>> {

    @JsonProperty(value = "GetWidgetBackIssueMagazineResult")
    private List<WidgetInfo> _result;

    @Override
    public List<WidgetInfo> getResult() {
        return _result;
    }
}
