/*
 * GETs the request URL through the base class's custom-header REST template and returns the body
 * parsed as a ProfileRest2.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class FetchStatusRequest extends BaseRestSpiceRequest<ProfileRest2> {

    public FetchStatusRequest(String url) {
        super(url, ProfileRest2.class);
    }

    @Override
    public ProfileRest2 loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), ProfileRest2.class);
    }
}
