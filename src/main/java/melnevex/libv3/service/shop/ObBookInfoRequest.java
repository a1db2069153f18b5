/*
 * Posts the shared token context with a list of book codes and maps the reply to
 * BookRequestResult. The constructor stores the list reference itself, and each call converts it
 * to an array. The list must therefore be non-null when the request runs, and changes made to it
 * after construction appear in the body.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObBookInfoRequest extends BaseRestRequest<BookRequestResult> {

    private List<String> _itemCode;

    public ObBookInfoRequest(String tag, String url, List<String> itemCode) {
        super(tag, BookRequestResult.class, url);
        _itemCode = itemCode;
    }

    @Override
    public BookRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> params = new HashMap<>();
        params.put("tokenContext", dataTokenContext);
        params.put("bookCodes", _itemCode.toArray());

        return getCustomHeaderRest().postForObject(getUrl(), params, BookRequestResult.class);
    }
}
