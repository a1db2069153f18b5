/*
 * Fetches the user's magazine library as a GetMagazineLibraryCore through an authorized GET built
 * from pVersionUrl. The constructor stores the token and the token version that
 * loadDataFromNetwork relies on.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryCore;

public class GetMagazineLibraryJsonRequest extends BaseRestRequest<GetMagazineLibraryCore> {
    public GetMagazineLibraryJsonRequest(String TAG,String pVersionUrl, String mAuthorizedToken) {
        super(TAG,GetMagazineLibraryCore.class, pVersionUrl);
        setAuthorzieToken(mAuthorizedToken);
        setTokenVersion(TOKEN_VERSION_2);
    }
    @Override
    public GetMagazineLibraryCore loadDataFromNetwork() throws Exception {
        GetMagazineLibraryCore resultObject = getCustomHeaderRest().getForObject(getUrl(), GetMagazineLibraryCore.class);
        return resultObject;
    }
}
