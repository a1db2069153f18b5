/*
 * GETs the request URL through the base class's custom-header REST template and parses the body as
 * a ValidityRequest, which is also this request's result type.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class FetchPermissionsRequest extends BaseRestSpiceRequest<ValidityRequest> {

    public FetchPermissionsRequest(String url) {
        super(url, ValidityRequest.class);
    }

    @Override
    public ValidityRequest loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), ValidityRequest.class);
    }
}
