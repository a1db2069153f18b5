/*
 * Posts the shared token context with one code under the magazineIssueCode key and maps the reply
 * to BookPagesRequestResult. The code and the target URL come from the constructor, and the post
 * goes through the base class's custom-header REST client.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObBookPagesRequest extends BaseRestRequest<BookPagesRequestResult> {

    private String _itemCode;

    public ObBookPagesRequest(String tag, String url, String itemCode) {
        super(tag, BookPagesRequestResult.class, url);
        _itemCode = itemCode;
    }

    @Override
    public BookPagesRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> params = new HashMap<>();
        params.put("tokenContext", dataTokenContext);
        params.put("magazineIssueCode", _itemCode);

        return getCustomHeaderRest().postForObject(getUrl(), params, BookPagesRequestResult.class);
    }
}
