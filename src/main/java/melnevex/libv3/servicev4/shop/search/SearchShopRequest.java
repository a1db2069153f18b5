package melnevex.libv3.servicev4.shop.search;

import java.net.URI;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.shop.search.model.SearchShopResult;

/**
 * Fetches general shop search results with a GET on the given URL.
 */
public class SearchShopRequest extends BaseRestRequest<SearchShopResult> {
    public SearchShopRequest(String url, String requestTag, String token) {
        super(url, SearchShopResult.class, requestTag);
        // Sends the caller's token with token version 2.
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public SearchShopResult loadDataFromNetwork() throws Exception {
        // The URL is passed as a URI, so the client does not encode the already encoded search key
        // again.
        return getCustomHeaderRest().getForObject(URI.create(getUrl()), SearchShopResult.class);
    }
}
