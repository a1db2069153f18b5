/*
 * Reads a single integer value, returned as a ValueIntegerCore, with a GET that carries the
 * current user session's access token.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueIntegerCore;

public class ContentRevisionRequest extends BaseRestRequest<ValueIntegerCore> {
    public ContentRevisionRequest(String TAG,String pVersionUrl) {
        super(TAG,
                ValueIntegerCore.class,pVersionUrl
        );
        setTokenVersion(TOKEN_VERSION_2);
        // The token is read once, here. The session must hold an account with a token when the
        // request is built, and a token refreshed later is not picked up.
        setAuthorzieToken(
                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken()
        );
    }

    @Override
    public ValueIntegerCore loadDataFromNetwork() throws Exception {
        ValueIntegerCore resultObject = getCustomHeaderRest().getForObject(getUrl(),ValueIntegerCore.class);


        return resultObject;

    }
}
