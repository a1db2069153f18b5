/*
 * Issues a GET to the constructor's URL and parses the body as a BooleanValueResponse, which wraps
 * a BooleanValueModel.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class BooleanValueRequest extends BaseRestSpiceRequest<BooleanValueResponse> {

	public BooleanValueRequest(String url) {
		super(url, BooleanValueResponse.class);
	}

	@Override
	public BooleanValueResponse loadDataFromNetwork() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), BooleanValueResponse.class);
	}

}
