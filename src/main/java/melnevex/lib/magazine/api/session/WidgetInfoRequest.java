/*
 * Fetches one widget's details by posting the session context and the widget id, and returns the
 * decoded response.
 */
package melnevex.lib.magazine.api.session;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class WidgetInfoRequest extends BaseRestSpiceRequest<WidgetInfoResponse> {
    private static final String TOKEN_CONTEXT = "tokenContext";
    private static final String ID            = "id";

    private AuthContext authContext;
    private String widgetId;

    public WidgetInfoRequest(String url, AuthContext authContext, String widgetId) {
        super(url, WidgetInfoResponse.class);

        this.authContext = authContext;
        this.widgetId    = widgetId;
    }

    /**
     * Sends the body {tokenContext: map from AuthContext, id: widgetId}, so authContext must be
     * non-null; the reply is decoded into WidgetInfoResponse.
     */
    @Override
    public WidgetInfoResponse loadDataFromNetwork() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(TOKEN_CONTEXT, authContext.toMap());
        data.put(ID, widgetId);

        return getCustomHeaderRest().postForObject(getUrl(), data, WidgetInfoResponse.class);
    }
}
