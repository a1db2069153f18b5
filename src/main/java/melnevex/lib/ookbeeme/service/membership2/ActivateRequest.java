/*
 * Activates an account by sending a PUT with no body to the URL through the authorized REST
 * template, and returns true once put returns; any exception from put reaches the caller.
 */
package melnevex.lib.ookbeeme.service.membership2;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

public class ActivateRequest extends AuthorizedRequest<Boolean> {

    public ActivateRequest(String url, AuthorizeInfo authorizeInfo) {
        super(Boolean.class, url, authorizeInfo);
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        getAuthorRest().put(getUrl(), null);

        return true;
    }

}
