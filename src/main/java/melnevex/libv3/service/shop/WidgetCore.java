/*
 * Holds one WidgetInfo that Jackson parses from the GetWidgetInfoResult key of a response.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WidgetCore {

    @JsonProperty(value = "GetWidgetInfoResult")
    private WidgetInfo _info;

    public WidgetInfo getInfo() {
        return _info;
    }
}
