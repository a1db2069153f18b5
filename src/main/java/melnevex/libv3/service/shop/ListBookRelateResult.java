/*
 * Binds the GetBookRelateResult list of WidgetInfo items. The field has no initializer, so an
 * absent key makes getResult return null.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import melnevex.libv3.ApiResultWrapper;

public class ListBookRelateResult extends ApiResultWrapper<List<WidgetInfo>> {
    @JsonProperty("GetBookRelateResult")
    private List<WidgetInfo> _result;

    @Override
    public List<WidgetInfo> getResult() {
        return _result;
    }
}
