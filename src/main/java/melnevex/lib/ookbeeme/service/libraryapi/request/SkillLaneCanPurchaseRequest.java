/*
 * Asks whether a purchase is allowed and returns the answer as a ValueBooleanCore from an
 * authorized GET. The token is read from the current session when the request is built, and no
 * token version is set.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

public class SkillLaneCanPurchaseRequest extends BaseRestRequest<ValueBooleanCore> {
    public SkillLaneCanPurchaseRequest(String TAG,String pVersionUrl) {
        super(TAG,ValueBooleanCore.class, pVersionUrl);

        setAuthorzieToken(
                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken()
        );
    }
    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        ValueBooleanCore resultObject = getCustomHeaderRest().getForObject(getUrl(),ValueBooleanCore.class);
        return resultObject;

    }
}
