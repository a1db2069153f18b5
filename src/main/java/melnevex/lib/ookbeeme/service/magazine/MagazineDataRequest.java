/*
 * Fetches the request URL with an authorized GET and maps the reply body directly to a
 * ResultWrapper.
 */
package melnevex.lib.ookbeeme.service.magazine;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.account2.ResultWrapper;

public class MagazineDataRequest extends AuthorizedRequest<ResultWrapper> {
    public MagazineDataRequest(String url, AuthorizeInfo authorizeInfo) {
        super(ResultWrapper.class, url, authorizeInfo);
    }

    @Override
    public ResultWrapper loadDataFromNetwork() throws Exception {
        // Nothing is checked or adjusted here; the mapped object, or any exception from the call,
        // goes straight to the caller.
        return getAuthorRest().getForObject(getUrl(), ResultWrapper.class);
    }
}
