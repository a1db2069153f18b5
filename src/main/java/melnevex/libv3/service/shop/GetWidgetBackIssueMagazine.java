package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

/**
 * Posts a back-issue query for one magazine code and maps the reply to WidgetListRequestResult.
 */
public class GetWidgetBackIssueMagazine extends BaseRestRequest<WidgetListRequestResult> {
    private String _code;

    public GetWidgetBackIssueMagazine(String tag, String url, String code) {
        super(tag, WidgetListRequestResult.class, url);
        _code = code;
    }

    @Override
    public WidgetListRequestResult loadDataFromNetwork() throws Exception {
        // The token context is nested unchanged under "tokenContext" in the request body.
        Map<String, Object> map = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> map2 = new HashMap<>();
        map2.put("tokenContext", map);
        map2.put("magazineCode", _code);
        // Sends an explicit null for "optionalParams" instead of leaving the key out.
        map2.put("optionalParams", null);
        // Fixed paging: only the first 50 entries, starting at 0, are ever requested.
        map2.put("length", 50);
        map2.put("start", 0);

        return getCustomHeaderRest().postForObject(getUrl(), map2, WidgetListRequestResult.class);
    }
}
