/*
 * Fetches a page of issues for one magazine by posting the magazine code, a fixed magazine type,
 * the paging window and the shared token context, and returns the decoded
 * MetaMagazineIssueRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObMetaMagazineIssueRequest extends BaseRestRequest<MetaMagazineIssueRequestResult> {
    /**
     * Sent unchanged as magazineType on every request from this class; the constructor offers no
     * way to choose another value.
     */
    public static final int TYPE_SHOP = 2;
    private int _length;
    private String _itemCode;
    private int _start;

    public ObMetaMagazineIssueRequest(String url, String appCode, String itemCode, int start, int length) {
        super(url, MetaMagazineIssueRequestResult.class, appCode);
        this._start = start;
        this._length = length;
        this._itemCode = itemCode;
    }

    @Override
    public MetaMagazineIssueRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map params = new HashMap();
        params.put("tokenContext", dataTokenContext);
        params.put("magazineType", TYPE_SHOP);
        // The stored item code is sent as the magazine code without any prefix, unlike the item-id
        // requests that add magazinecode_.
        params.put("magazineCode", this._itemCode);
        params.put("start", this._start);
        params.put("length", this._length);
        return getCustomHeaderRest().postForObject(getUrl(), params, MetaMagazineIssueRequestResult.class);
    }
}
