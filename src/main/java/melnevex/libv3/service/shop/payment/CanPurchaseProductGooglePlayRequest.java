/*
 * Asks the server whether a Google Play product can be bought by posting its product id and a null
 * optionalParams entry, then parses the reply into CanPurchaseProductGooglePlayRequestResult. The
 * authorization token is read from the current user session when the object is built, so a session
 * with an account and token must exist before construction. Otherwise the chained getters throw.
 */
package melnevex.libv3.service.shop.payment;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.service.shop.CanPurchaseProductGooglePlayRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;

public class CanPurchaseProductGooglePlayRequest extends BaseRestRequest<CanPurchaseProductGooglePlayRequestResult> {
    private String googlePlayProductId;
    public CanPurchaseProductGooglePlayRequest(String url, String appCode, String googlePlayProductId) {
        super(url, CanPurchaseProductGooglePlayRequestResult.class, appCode);
        this.googlePlayProductId = googlePlayProductId;
        setTokenVersion(2);
        setAuthorzieToken(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getValue());
    }
    @Override
    public CanPurchaseProductGooglePlayRequestResult loadDataFromNetwork() throws Exception {

        ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> params = new HashMap<>();
        params.put("googlePlayProductId", googlePlayProductId);
        // HashMap accepts null values, so the optionalParams key is present in the body map with
        // no value.
        params.put("optionalParams", null);

        return getCustomHeaderRest().postForObject(getUrl(),params, CanPurchaseProductGooglePlayRequestResult.class);
    }
}
