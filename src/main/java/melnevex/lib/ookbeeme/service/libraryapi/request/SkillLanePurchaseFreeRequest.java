/*
 * Calls the free-purchase endpoint with an authorized GET and returns the reply mapped to a
 * SuccessResponse. The token is read from the current session at construction, no token version is
 * set, and no body is sent.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.UserSessionManager;

public class SkillLanePurchaseFreeRequest extends BaseRestRequest<SuccessResponse> {
    public SkillLanePurchaseFreeRequest(String TAG,String pVersionUrl) {
        super(TAG, SuccessResponse.class, pVersionUrl);
        setAuthorzieToken(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
    }
    @Override
    public SuccessResponse loadDataFromNetwork() throws Exception {
        SuccessResponse resultObject = getCustomHeaderRest().getForObject(getUrl(),SuccessResponse.class);
        return resultObject;

    }
}
