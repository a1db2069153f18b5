/*
 * Fetches the user's collection library as a CollectionLibraryCore with an authorized GET to the
 * URL the base request builds from pVersionUrl.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryCore;

public class CollectionLibraryGetInfoRequest extends BaseRestRequest<CollectionLibraryCore> {
    /**
     * The token is stored with version 2 so the custom-header client has it when
     * loadDataFromNetwork runs.
     */
    public CollectionLibraryGetInfoRequest(String TAG,String pVersionUrl, String mAuthorizedToken) {
        super(TAG,CollectionLibraryCore.class, pVersionUrl);
        setAuthorzieToken(mAuthorizedToken);
        setTokenVersion(TOKEN_VERSION_2);
    }
    @Override
    public CollectionLibraryCore loadDataFromNetwork() throws Exception {
        CollectionLibraryCore resultObject = getCustomHeaderRest().getForObject(getUrl(),CollectionLibraryCore.class);
        return resultObject;
    }
}
