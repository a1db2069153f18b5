/*
 * Sends a POST with no body to the given URL and parses the reply as a BooleanResponse. The
 * constructor first stores the access token and token version on the base request.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class AudioDeleteRequest extends BaseRestRequest<BooleanResponse> {

	public AudioDeleteRequest(String url, String tag, String authorizeToken, int tokenVersion) {
		super(url, BooleanResponse.class, tag);
		setAuthorzieToken(authorizeToken);
		setTokenVersion(tokenVersion);
	}

	@Override
	public BooleanResponse loadDataFromNetwork() throws Exception {
		return getCustomHeaderRest().postForObject(getUrl(), null, BooleanResponse.class);
	}

}
