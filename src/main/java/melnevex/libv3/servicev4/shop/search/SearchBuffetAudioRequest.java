package melnevex.libv3.servicev4.shop.search;

import java.net.URI;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetAudioResult;

/**
 * Fetches buffet audio search results with a GET on the URL given to the constructor.
 */
public class SearchBuffetAudioRequest extends BaseRestRequest<SearchBuffetAudioResult> {
    public SearchBuffetAudioRequest(String url, String requestTag,String token) {
        super(url,SearchBuffetAudioResult.class, requestTag);
        // The token and version 2 are set in the constructor, so every load of this request sends
        // the same credentials.
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public SearchBuffetAudioResult loadDataFromNetwork() throws Exception {
        // The URL is passed as a URI, so the client does not encode the already encoded search key
        // again.
        return getCustomHeaderRest().getForObject(URI.create(getUrl()), SearchBuffetAudioResult.class);
    }
}
