/*
 * Fetches magazine buffet search results as a SearchBuffetMagResult2. The constructor attaches the
 * given token with token version 2, so both are set before loadDataFromNetwork runs.
 */
package melnevex.libv3.servicev4.shop.search;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetMagResult2;

public class SearchBuffetMagRequest extends BaseRestRequest<SearchBuffetMagResult2> {
    public SearchBuffetMagRequest(String url, String requestTag, String token) {
        super(url, SearchBuffetMagResult2.class, requestTag);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public SearchBuffetMagResult2 loadDataFromNetwork() throws Exception {
        // Passes the URL as a plain String, whereas the sibling search requests wrap theirs in
        // URI.create.
        return getCustomHeaderRest().getForObject(getUrl(), SearchBuffetMagResult2.class);
    }
}
