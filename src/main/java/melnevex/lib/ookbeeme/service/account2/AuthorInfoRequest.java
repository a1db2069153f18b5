/*
 * GETs the request URL with the token-authorized template that AuthorizedRequest builds from the
 * given author, and parses an AuthorResultWrapper.
 */
package melnevex.lib.ookbeeme.service.account2;

public class AuthorInfoRequest extends AuthorizedRequest<AuthorResultWrapper> {
    public AuthorInfoRequest(String url, AuthorizeInfo author) {
        super(AuthorResultWrapper.class, url, author);
    }

    @Override
    public AuthorResultWrapper loadDataFromNetwork() throws Exception {
        return getAuthorRest().getForObject(getUrl(),AuthorResultWrapper.class);
    }
}
