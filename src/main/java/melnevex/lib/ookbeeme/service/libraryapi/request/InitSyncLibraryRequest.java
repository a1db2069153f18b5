/*
 * Starts a library sync by POSTing the list of removed items under "RemovedItems" and returns the
 * server's ValueBooleanCore. The token is taken from the current user session when the request is
 * constructed.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.RemovedItemInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

public class InitSyncLibraryRequest extends BaseRestRequest<ValueBooleanCore> {
    /**
     * Kept by reference and read in loadDataFromNetwork, so it must be non-null by then.
     */
    private List<RemovedItemInfo> listRemoved;
    public InitSyncLibraryRequest(String TAG,String pVersionUrl,List<RemovedItemInfo> pListRemoved) {
        super(TAG,ValueBooleanCore.class, pVersionUrl);
        listRemoved = pListRemoved;
        setTokenVersion(TOKEN_VERSION_2);
        setAuthorzieToken(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
    }
    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        Map<String, Object> body = new HashMap<String, Object>();
        // The list becomes an array of the same length; an empty list sends an empty array.
        body.put("RemovedItems", listRemoved.toArray(new RemovedItemInfo[listRemoved.size()]) );

        ValueBooleanCore resultObject = getCustomHeaderRest().postForObject(getUrl(), body,ValueBooleanCore.class);
        return resultObject;

    }
}
