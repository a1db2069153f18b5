/*
 * Looks up book metadata by keyword across one fixed category. The stored item code is sent as the
 * keyword, together with the category constant, a paging window and the shared token context, and
 * the reply is decoded as MetaBookRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObMetaBookRequest extends BaseRestRequest<MetaBookRequestResult> {
    /**
     * Public so that ObSearchMetaBookInfoRequest sends the same category code; changing it affects
     * both requests.
     */
    public static final String TYPE_CATEGORYCODE = "_All";
    private int _length;
    private String _itemCode;
    private int _start;

    public ObMetaBookRequest(String url, String appCode, String itemCode, int start, int length) {
        super(url, MetaBookRequestResult.class, appCode);
        this._start = start;
        this._length = length;
        this._itemCode = itemCode;
    }

    @Override
    public MetaBookRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map params = new HashMap();
        params.put("tokenContext", dataTokenContext);
        params.put("categoryCode", TYPE_CATEGORYCODE);
        // The item code travels as the keyword field; this body has no separate item id.
        params.put("keyword", this._itemCode);
        params.put("start", this._start);
        params.put("length", this._length);
        return getCustomHeaderRest().postForObject(getUrl(), params, MetaBookRequestResult.class);
    }
}
