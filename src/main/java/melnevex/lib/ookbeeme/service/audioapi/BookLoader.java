/*
 * Sends an authorized POST with no body to the URL. The reply body is dropped, and a success
 * result is returned once the call finishes without throwing. Any exception goes to the caller.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class BookLoader extends AuthorizedRequest<SuccessResponse> {

    public BookLoader(String url, AuthorizeInfo authorizeInfo) {
        super(SuccessResponse.class, url, authorizeInfo);
    }

    @Override
    public SuccessResponse loadDataFromNetwork() throws Exception {
        getCustomHeaderRest().postForObject(getUrl(), null, SuccessResponse.class);
        return SuccessResponse.createSuccess();
    }
}
