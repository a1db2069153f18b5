package melnevex.libv3.servicev4.shop.search;

import java.net.URI;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetSkillLaneResult;

/**
 * Fetches SkillLane buffet search results.
 */
public class SearchBuffetSkillLaneRequest extends BaseRestRequest<SearchBuffetSkillLaneResult> {
    public SearchBuffetSkillLaneRequest(String url, String requestTag,String token) {
        super(url, SearchBuffetSkillLaneResult.class, requestTag);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public SearchBuffetSkillLaneResult loadDataFromNetwork() throws Exception {
        // Uses the SkillLane-specific REST client instead of getCustomHeaderRest, unlike the other
        // search requests.
        // The URL is passed as a URI, so the client does not encode the already encoded search key
        // again.
        return getCustomHeaderRestSkillLane().getForObject(URI.create(getUrl()), SearchBuffetSkillLaneResult.class);
    }
}
