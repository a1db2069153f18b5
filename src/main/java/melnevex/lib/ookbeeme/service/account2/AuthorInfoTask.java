/*
 * Fetches author information with a GET on the given URL through the author-authorized REST
 * template and maps the body to AuthorInfoResponse; the authorize info goes only to the
 * superclass.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.account.permission.AuthorInfoResponse;

public class AuthorInfoTask extends AuthorizedRequest<AuthorInfoResponse> {


    public AuthorInfoTask(String url, AuthorizeInfo authorizeInfo) {
        super(AuthorInfoResponse.class, url, authorizeInfo);
    }

    @Override
    public AuthorInfoResponse loadDataFromNetwork() throws Exception {
        String url = getUrl();
        AuthorInfoResponse authorInfo = getAuthorRest().getForObject(url, AuthorInfoResponse.class);
        return authorInfo;
    }
}
