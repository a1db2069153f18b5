package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

/**
 * Posts a batch of book codes and maps the reply to BookRequestResult.
 */
public class ObBookInfoRequest extends BaseRestRequest<BookRequestResult> {

    private List<String> _itemCode;

    public ObBookInfoRequest(String tag, String url, List<String> itemCode) {
        super(tag, BookRequestResult.class, url);
        _itemCode = itemCode;
    }

    @Override
    public BookRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> map = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> map3 = new HashMap<>();
        map3.put("tokenContext", map);
        // The list is sent as an array; a null list throws NullPointerException here, before any
        // request is made.
        map3.put("bookCodes", _itemCode.toArray());

        return getCustomHeaderRest().postForObject(getUrl(), map3, BookRequestResult.class);
    }
}
