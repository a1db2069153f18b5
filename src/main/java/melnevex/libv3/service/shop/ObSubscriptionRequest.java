/*
 * Looks up subscription options for one magazine. loadDataFromNetwork posts the item code under
 * "magazineCode" together with the shared data token context and returns the parsed
 * SubscriptionOptionsRequestResult. The token context is read when the request runs, not when it
 * is built.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class ObSubscriptionRequest extends BaseRestRequest<SubscriptionOptionsRequestResult> {

    private String _itemCode;

    public ObSubscriptionRequest(String url, String appCode, String itemCode) {
        super(url, SubscriptionOptionsRequestResult.class, appCode);
        this._itemCode =itemCode;
    }

    @Override
    public SubscriptionOptionsRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> dataTokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("tokenContext", dataTokenContext);
        reqParams.put("magazineCode",_itemCode);
        return getCustomHeaderRest().postForObject(getUrl(), reqParams, SubscriptionOptionsRequestResult.class);
    }
}
