/*
 * Wraps the single widget returned under the GetWidgetInfoResult key of the widget info reply.
 */
package melnevex.lib.magazine.api.session;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WidgetInfoResponse {
    @JsonProperty("GetWidgetInfoResult")
    private Widget widgetInfo;

    public Widget getWidgetInfo() {
        return widgetInfo;
    }
}
