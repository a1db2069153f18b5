/*
 * Fetches a page of reviews for one book or magazine item. Construction stores the paging window
 * and the item, and loadDataFromNetwork assembles the body with the shared token context, posts it
 * and returns ItemReviewRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObItemReviewRequest extends BaseRestRequest<ItemReviewRequestResult> {
    private int _start;
    private int _length;
    private String _itemCode;
    private int _type;

    /**
     * No range check is made on start or length; both are stored and sent unchanged, including
     * zero or negative values.
     */
    public ObItemReviewRequest(String url, String appCode, String itemCode, int start, int length, int type) {
        super(url, ItemReviewRequestResult.class, appCode);
        this._start = start;
        this._length = length;
        this._itemCode = itemCode;
        this._type = type;
    }

    @Override
    public ItemReviewRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map params = new HashMap();
        params.put("tokenContext", dataTokenContext);
        // As in the chat request, MAGAZINE alone yields magazinecode_ and all other types yield
        // bookcode_. For example, "M5" with MAGAZINE becomes "magazinecode_M5".
        if (this._type == ContentType.MAGAZINE.getIntValue()) {
            params.put("itemId", "magazinecode_" + this._itemCode);
        } else {
            params.put("itemId", "bookcode_" + this._itemCode);
        }
        params.put("start", this._start);
        params.put("length", this._length);
        return getCustomHeaderRest().postForObject(getUrl(), params, ItemReviewRequestResult.class);
    }
}
