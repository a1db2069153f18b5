/*
 * Posts a request for one magazine's back issues and maps the reply to WidgetListRequestResult.
 * The constructor keeps the magazine code. loadDataFromNetwork builds a body with the shared token
 * context, that code and a fixed window starting at 0 with length 50. It posts that body to the
 * URL given at construction.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class GetWidgetBackIssueMagazine extends BaseRestRequest<WidgetListRequestResult> {
    private String _code;

    public GetWidgetBackIssueMagazine(String tag, String url, String code) {
        super(tag, WidgetListRequestResult.class, url);
        _code = code;
    }

    @Override
    public WidgetListRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> params = new HashMap<>();
        params.put("tokenContext", dataTokenContext);
        params.put("magazineCode", _code);
        params.put("optionalParams", null);
        params.put("length", 50);
        params.put("start", 0);

        return getCustomHeaderRest().postForObject(getUrl(), params, WidgetListRequestResult.class);
    }
}
