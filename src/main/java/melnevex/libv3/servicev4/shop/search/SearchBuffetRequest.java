package melnevex.libv3.servicev4.shop.search;

import java.net.URI;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetResult;

/**
 * Fetches buffet book search results with a GET on the given URL.
 */
public class SearchBuffetRequest extends BaseRestRequest<SearchBuffetResult> {
    public SearchBuffetRequest(String url, String requestTag,String token) {
        super(url, SearchBuffetResult.class, requestTag);
        // Token and token version 2 are fixed when the request is built.
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public SearchBuffetResult loadDataFromNetwork() throws Exception {
        // The URL is passed as a URI, so the client does not encode the already encoded search key
        // again.
        return getCustomHeaderRest().getForObject(URI.create(getUrl()), SearchBuffetResult.class);
    }
}
