/*
 * GETs the request URL and parses an AuthorResultWrapper. The caller's author token and token
 * version are applied through BaseRestRequest's setters, and extraInfo is passed to its
 * constructor.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class TokenAuthorRequest extends BaseRestRequest<AuthorResultWrapper> {
    public TokenAuthorRequest(String url, String authorToken, String extraInfo, int tokenVersion) {
        super(url,AuthorResultWrapper.class,extraInfo);
        setAuthorzieToken(authorToken);
        setTokenVersion(tokenVersion);
    }

    @Override
    public AuthorResultWrapper loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(),AuthorResultWrapper.class);
    }
}
