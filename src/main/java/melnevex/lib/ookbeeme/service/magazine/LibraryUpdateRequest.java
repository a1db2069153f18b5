/*
 * Sends an authorized HTTP DELETE to the request's URL and reports the outcome as a Boolean.
 */
package melnevex.lib.ookbeeme.service.magazine;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryCore;

public class LibraryUpdateRequest extends AuthorizedRequest<Boolean>
{
    public LibraryUpdateRequest(String url, AuthorizeInfo authorizeInfo) {
        super(Boolean.class, url, authorizeInfo);
    }

    @Override
    public void setRestAPIKey(String apiKey) {
        super.setRestAPIKey(apiKey);
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        // Failures of the call leave this method as exceptions, so reaching the return means the
        // delete call completed and the result is never false.
        getAuthorRest().delete(getUrl(), LibraryCore.class);
        return true;
    }
}
