/*
 * Sends an HTTP DELETE to the given URL after the constructor stores the access token and token
 * version on the base request. It then returns a locally built success value.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.SuccessResponse;

public class BooleanDeleteRequest extends BaseRestRequest<SuccessResponse> {
	
	public BooleanDeleteRequest(String url, String tag, String authorizeToken, int tokenVersion) {
		super(url, SuccessResponse.class, tag);
		setAuthorzieToken(authorizeToken);
		setTokenVersion(tokenVersion);
	}

	@Override
	public SuccessResponse loadDataFromNetwork() throws Exception {
		 // No body is read back, so if the delete throws, the exception propagates and no success
		 // value is returned.
		 getCustomHeaderRest().delete(getUrl(), SuccessResponse.class);
		 return SuccessResponse.createSuccess();
	}

}
