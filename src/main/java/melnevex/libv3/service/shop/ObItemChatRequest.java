/*
 * Fetches one page of chat entries for a single book or magazine item. The constructor only stores
 * the paging window and the item; loadDataFromNetwork builds the body at send time from those
 * fields plus the shared token context, posts it to the configured URL and returns the decoded
 * ItemChatRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObItemChatRequest extends BaseRestRequest<ItemChatRequestResult> {
    private int _start;
    private int _length;
    private String _itemCode;
    private int _type;
    private String _appCode;

    public ObItemChatRequest(String url, String appCode, String itemCode, int start, int length, int type) {
        super(url, ItemChatRequestResult.class, appCode);
        this._start = start;
        this._length = length;
        this._itemCode = itemCode;
        this._type = type;
        this._appCode = appCode;
    }

    @Override
    public ItemChatRequestResult loadDataFromNetwork() throws Exception {
        // The token context is read from the singleton on each call rather than stored at
        // construction, so a context refreshed after this object is built is still sent.
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map params = new HashMap();
        params.put("tokenContext", dataTokenContext);
        // Only MAGAZINE gets the magazine prefix and every other type falls to bookcode_. For
        // example, itemCode "A12" with a book type sends "bookcode_A12", and a null itemCode
        // becomes "bookcode_null" through string concatenation.
        if (this._type == ContentType.MAGAZINE.getIntValue()) {
            params.put("itemId", "magazinecode_" + this._itemCode);
        } else {
            params.put("itemId", "bookcode_" + this._itemCode);
        }
        params.put("length", this._length);
        params.put("start", this._start);
        return getCustomHeaderRest().postForObject(getUrl(), params, ItemChatRequestResult.class);
    }
}
