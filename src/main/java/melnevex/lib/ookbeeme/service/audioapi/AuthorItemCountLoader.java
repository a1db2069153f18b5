/*
 * Fetches item counts by a GET on the stored URL through the client from getAuthorRest(); the
 * result type ItemCountListLoader is the JSON response body, not another request.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class AuthorItemCountLoader extends AuthorizedRequest<ItemCountListLoader> {
    public AuthorItemCountLoader(String url, AuthorizeInfo authorizeInfo) {
        super(ItemCountListLoader.class, url, authorizeInfo);
    }

    @Override
    public ItemCountListLoader loadDataFromNetwork() throws Exception {
        return getAuthorRest().getForObject(getUrl(), ItemCountListLoader.class);
    }

}
