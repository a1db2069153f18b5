/*
 * Updates a bookmark by POSTing only its name and page index, taken from an
 * UpdateSyncBookmarkRequestInfo, and returns the server's ValueBooleanCore.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.UpdateSyncBookmarkRequestInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

public class SyncBookmarkUpdateRequest extends BaseRestRequest<ValueBooleanCore> {
    /**
     * Set in the constructor and read when loadDataFromNetwork runs; a null value makes that call
     * throw.
     */
    UpdateSyncBookmarkRequestInfo requestInfo;
    public SyncBookmarkUpdateRequest(String TAG,String pVersionUrl, String mAuthorizedToken,UpdateSyncBookmarkRequestInfo pRequestInfo) {
        super(TAG,ValueBooleanCore.class, pVersionUrl);

        setAuthorzieToken(mAuthorizedToken);
        setTokenVersion(TOKEN_VERSION_2);
        requestInfo = pRequestInfo;
    }
    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        Map<String, Object> body = new HashMap<String, Object>();
        // Only these two fields are sent; any other fields of the info object do not reach the
        // server.
        body.put("markName", requestInfo.getMarkName());
        body.put("pageIndex", requestInfo.getPageIndex());

        ValueBooleanCore resultObject = getCustomHeaderRest().postForObject(getUrl(), body,ValueBooleanCore.class);
        return resultObject;


    }
}
