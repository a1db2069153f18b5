/*
 * Reads the user's synced bookmarks as a UserSyncBookMarkCore with a GET authorized by the given
 * token at token version 2, sent to the URL the base builds from pVersionUrl.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkCore;

public class SyncBookmarkGetInfoRequest extends BaseRestRequest<UserSyncBookMarkCore> {
    public SyncBookmarkGetInfoRequest(String TAG,String pVersionUrl, String mAuthorizedToken) {
        super(TAG,UserSyncBookMarkCore.class, pVersionUrl);

        setAuthorzieToken(mAuthorizedToken);
        setTokenVersion(TOKEN_VERSION_2);
    }
    @Override
    public UserSyncBookMarkCore loadDataFromNetwork() throws Exception {
        UserSyncBookMarkCore resultObject = getCustomHeaderRest().getForObject(getUrl(),UserSyncBookMarkCore.class);
        return resultObject;

    }
}
