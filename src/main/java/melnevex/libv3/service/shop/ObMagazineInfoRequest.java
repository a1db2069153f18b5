/*
 * Requests details for several magazines at once by posting the given codes as an array alongside
 * the shared token context, and returns MagazineRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObMagazineInfoRequest extends BaseRestRequest<MagazineRequestResult> {
    /**
     * Holds the caller's list by reference, so entries added before the request runs are included
     * in the body.
     */
    private List<String> _itemCode;

    public ObMagazineInfoRequest(String url, String appCode, List<String> itemCodes) {
        super(url, MagazineRequestResult.class, appCode);
        this._itemCode = itemCodes;
    }

    @Override
    public MagazineRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map params = new HashMap();
        params.put("tokenContext", dataTokenContext);
        // toArray turns the list into an Object[] for the body. An empty list sends an empty
        // array, and a null list throws NullPointerException here.
        params.put("magazineCodes", this._itemCode.toArray());
        return getCustomHeaderRest().postForObject(getUrl(), params, MagazineRequestResult.class);
    }
}
