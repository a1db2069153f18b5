/*
 * Requests rating data for a single book or magazine item by posting the shared token context and
 * a prefixed item id, and returns the decoded ItemRatingRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObItemRatingRequest extends BaseRestRequest<ItemRatingRequestResult> {
    private String _itemCode;
    private int type;

    public ObItemRatingRequest(String url, String appCode, int type, String itemCode) {
        super(url, ItemRatingRequestResult.class, appCode);
        this.type = type;
        this._itemCode = itemCode;
    }

    @Override
    public ItemRatingRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map params = new HashMap();
        params.put("tokenContext", dataTokenContext);
        // This test is the reverse of the chat and review requests. Only BOOK gets bookcode_, and
        // any type whose value differs from BOOK's gets magazinecode_, so one type value can map
        // to different prefixes across these classes.
        if (this.type == ContentType.BOOK.getIntValue()) {
            params.put("itemId", "bookcode_" + this._itemCode);
        } else {
            params.put("itemId", "magazinecode_" + this._itemCode);
        }
        return getCustomHeaderRest().postForObject(getUrl(), params, ItemRatingRequestResult.class);
    }
}
