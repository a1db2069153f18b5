/*
 * Status check that sends a GET to getUrl with no body and parses the reply as StatusResponse.
 */
package melnevex.lib.shop.bookstore.account;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class StatusRequest extends BaseRestSpiceRequest<StatusResponse> {

    public StatusRequest(String key) {
        super(key, StatusResponse.class);
    }

    @Override
    public StatusResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), StatusResponse.class);
    }

}
