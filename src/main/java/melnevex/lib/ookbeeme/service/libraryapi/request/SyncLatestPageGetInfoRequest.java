/*
 * Gets the synced last-read page as a UserSyncLastPageCore through an authorized GET. The
 * constructor sets the given token with token version 2, and loadDataFromNetwork returns the
 * mapped reply as is.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncLastPageCore;

public class SyncLatestPageGetInfoRequest extends BaseRestRequest<UserSyncLastPageCore> {
    public SyncLatestPageGetInfoRequest(String TAG,String pVersionUrl, String mAuthorizedToken) {
        super(TAG,UserSyncLastPageCore.class, pVersionUrl);

        setAuthorzieToken(mAuthorizedToken);
        setTokenVersion(TOKEN_VERSION_2);

    }
    @Override
    public UserSyncLastPageCore loadDataFromNetwork() throws Exception {
        UserSyncLastPageCore resultObject = getCustomHeaderRest().getForObject(getUrl(),UserSyncLastPageCore.class);
        return resultObject;

    }
}
