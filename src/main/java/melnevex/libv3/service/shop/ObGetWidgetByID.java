/*
 * Posts the shared token context and one widget id and maps the reply to WidgetRequestResult. The
 * constructor also passes the hide-mature flag to the base class through setHideMature; how that
 * flag shapes the request is decided there.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObGetWidgetByID extends BaseRestRequest<WidgetRequestResult> {

    private String _id;

    public ObGetWidgetByID(String tag, String url, String id, boolean isHideMatureContent) {
        super(tag, WidgetRequestResult.class, url);
        _id = id;
        setHideMature(isHideMatureContent);
    }

    @Override
    public WidgetRequestResult loadDataFromNetwork() throws Exception {

        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> params = new HashMap<>();
        params.put("tokenContext", dataTokenContext);
        params.put("id", _id);
        return getCustomHeaderRest().postForObject(getUrl(), params, WidgetRequestResult.class);
    }
}
